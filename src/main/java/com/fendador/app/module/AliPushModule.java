/*
 * Exposes the Alibaba push SDK to Weex JavaScript as a module, and also returns a per-device
 * serial number and opens the feedback screen. Most methods forward their arguments to the shared
 * service from PushServiceProvider.getPushService() and pass the SDK's asynchronous answer back
 * through a CommonCallback. That answer becomes a small map with the keys "result" and "msg",
 * which goes to the JS callback when one was given. getDeviceSN gives a stored serial number when
 * one exists. Otherwise it falls back to the push device id, then stores and reports that id.
 */
package com.fendador.app.module;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.push.CommonCallback;
import com.fendador.app.util.DeviceReporter;
import com.fendador.app.util.DeviceSnStore;
import com.fendador.utils.StringUtils;
import com.fendador.app.third.PushServiceProvider;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own, so each call runs on its own and can be made in any order. Methods
 * marked uiThread = false run off the main thread, and their SDK callbacks may arrive on another
 * thread later.
 */
public class AliPushModule extends WXModule {

    @JSMethod(uiThread = false)
    public void addAlias(String alias, final JSCallback jsCallback){
        // A fresh map is built for each call and filled only inside the callback, so JS gets one
        // map per SDK answer. On failure "msg" holds the SDK error code, and the error message is
        // dropped.
        final Map result = new HashMap();
        PushServiceProvider.getPushService().addAlias(alias,new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);

                // The JS side may leave out the callback. A null here skips the reply, but the
                // alias is still added.
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });

    }

    @JSMethod(uiThread = false)
    public void bindAccount(String  account, final JSCallback jsCallback){
        final Map result = new HashMap();
        // Same reply pattern as addAlias: "msg" carries the SDK response on success and the error
        // code on failure.
        PushServiceProvider.getPushService().bindAccount(account,new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public void bindTag(int target, String[] tags, String alias, final JSCallback jsCallback) {
        final Map result = new HashMap();
        // target, tags and alias go to the SDK unchanged. No range or null check is done here, so
        // any invalid value is reported back only through onFailed.
        PushServiceProvider.getPushService().bindTag(target,tags,alias,new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public void checkPushChannelStatus(final JSCallback jsCallback){
        final Map result = new HashMap();
        // The channel status comes back as the SDK's response string in "msg". This method does
        // not read or interpret it.
        PushServiceProvider.getPushService().checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public void closeDoNotDisturbMode() {
        // Fire-and-forget: the SDK method takes no callback, so JS gets no confirmation or error.
        PushServiceProvider.getPushService().closeDoNotDisturbMode();
    }

    @JSMethod(uiThread = false)
    public void getDeviceID(JSCallback callback) {
        // callback is used without a null check, so JS must always pass one. It receives the bare
        // device id string, not a result map.
        callback.invoke(PushServiceProvider.getDeviceId());
    }

    /**
     * 获得序列号
     */
    @JSMethod(uiThread = false)
    public void getDeviceSN(final JSCallback callback) {
        // The push device id is both the lookup key for the stored serial and the fallback value
        // returned when nothing is stored.
        String deviceId = PushServiceProvider.getDeviceId();

        String sn = DeviceSnStore.getInstance(mWXSDKInstance.getContext()).getSn(deviceId);
        // A non-empty stored serial is returned as is and nothing else happens, so saving and
        // reporting occur only on the first call or after the store is cleared.
        if (!StringUtils.isEmpty(sn)) {
            callback.invoke(sn);
        } else {
           // The callback fires before the save and report. JS therefore gets the device id even
           // if either later step throws.
           callback.invoke(deviceId);
           try{
                // Storing first means the next call finds a non-empty serial and takes the early
                // branch, so the report runs once per stored value. An exception from either call
                // is only printed. If the save fails, the next call repeats both steps.
                DeviceSnStore.getInstance(mWXSDKInstance.getContext()).saveSn(deviceId);
                DeviceReporter.report(deviceId, mWXSDKInstance.getContext());
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread because it opens an activity. The callback is never invoked.
     */
    @JSMethod(uiThread = true)
    public void openFeadback(JSCallback callback) {
        FeedbackAPI.openFeedbackActivity();
    }

    @JSMethod(uiThread = false)
    public void removeAlias(String  alias, final JSCallback jsCallback){
        final Map result = new HashMap();
        // Same reply pattern as addAlias. A failure puts only the error code in "msg".
        PushServiceProvider.getPushService().removeAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });

    }

    @JSMethod(uiThread = false)
    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, final JSCallback jsCallback){
        final Map result = new HashMap();
        // The four values go to the SDK as given, with no range check here. Whether a window that
        // crosses midnight is accepted is up to the SDK, and a rejection comes back through
        // onFailed.
        PushServiceProvider.getPushService().setDoNotDisturb(startHour,startMinute,endHour,endMinute,new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public void turnOffPushChannel(final JSCallback jsCallback){
        final Map result = new HashMap();
        // Reply arrives asynchronously. JS should wait for "result" before assuming pushes have
        // stopped.
        PushServiceProvider.getPushService().turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });

    }
    @JSMethod(uiThread = false)
    public void turnOnPushChannel(final JSCallback jsCallback){
        final Map result = new HashMap();
        // Counterpart of turnOffPushChannel, with the same result map shape.
        PushServiceProvider.getPushService().turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public void unbindAccount(final JSCallback jsCallback){
        final Map result = new HashMap();
        // Takes no account argument. The SDK unbinds whatever account is currently bound.
        PushServiceProvider.getPushService().unbindAccount( new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                result.put("result", "false");
                result.put("msg", errorCode);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });
    }

    @JSMethod(uiThread = false)
    public void unbindTag(int target, String[] tags, String  alias, final JSCallback jsCallback){
        final Map result = new HashMap();
        // Mirrors bindTag with the same argument order, so a tag set bound with one target and
        // alias must be unbound with the same values.
        PushServiceProvider.getPushService().unbindTag(target,tags,alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                result.put("result", "ture");
                result.put("msg", response);

                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Failure fills the same two keys as every other push method, so the JS side can
                // handle all replies the same way.
                result .put("result", "false");
                result.put("msg", errorCode);
                if (jsCallback != null) {
                    jsCallback.invoke(result);
                }
            }
        });

    }

}
