/*
 * Posts the push device id and the app's device type to the backend's syncDeviceInfo endpoint
 * through AsyncHttpHelper. The request runs asynchronously, so report returns at once. The outcome
 * is only logged: a failed sync is neither retried nor passed back to the caller.
 */
package com.fendador.app.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.fendador.api.AsyncHttpHelper;
import com.fendador.api.BaoChunApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Sends the push device id to the backend, which keys its pushes to this device on it.
 */
public class DeviceReporter {
    private static final String TAG = "DeviceReporter";

    public static void report(String deviceId, Context context) throws Exception {
        // No id before push registration has finished: nothing to send.
        if (deviceId == null) {
            return;
        }
        // Sent as form parameters named deviceToken and deviceType.
        RequestParams params = new RequestParams();
        params.put("deviceToken", deviceId);
        params.put("deviceType", BaoChunApi.DEVICE_TYPE);
        // The path is appended to BaoChunApi.getApiUrl(), so it follows whatever base URL that
        // returns.
        AsyncHttpHelper.post(BaoChunApi.getApiUrl() + "/member/syncDeviceInfo", params,
                new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Both handlers run on the main thread because of the main Looper, and
                        // they only log the status code.
                        Log.d(TAG, "syncDeviceInfo done: " + statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.d(TAG, "syncDeviceInfo failed: " + statusCode, error);
                    }
                });
    }
}
