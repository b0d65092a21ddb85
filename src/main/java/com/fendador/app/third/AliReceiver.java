/*
 * Handles the same push callbacks through the SDK's MessageReceiver. A click, with or without an
 * action, parses the JSON extras and passes them to the app; an arriving notification is
 * redisplayed through NotificationHelper with its extras in a Bundle. Message, in-app and removal
 * callbacks are ignored.
 */
package com.fendador.app.third;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.fendador.app.AppContext;
import com.fendador.app.util.NotificationHelper;
import com.fendador.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Push receiver. Opened notifications and clicks with no action both pass the extras to
 * AppContext.handlePushData.
 */
public class AliReceiver extends MessageReceiver {
    public static final String LOG_TAG = "--alireceiver--";


    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Map<String, Object> params = new HashMap<>();
        // extraMap is merged only if it parses as JSON. An invalid or empty extraMap gives
        // handlePushData an empty map.
        if(JSON.isValid(extraMap)){
            Map<String,Object> data = JSON.parseObject(extraMap).getInnerMap();
            params.putAll(data);
        }
        AppContext.getInstance().handlePushData(params);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // Routing both click kinds through onNotificationOpened gives them identical handling.
        onNotificationOpened(context, title, summary, extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Title and summary go in first, so an extra with the key title or summary replaces them
        // in the loop below.
        Bundle params = new Bundle();
        params.putString("title",title);
        params.putString("summary",summary);
        // Falls back to id 11 without a usable _ALIYUN_NOTIFICATION_ID_ extra; a value that is not
        // an integer throws NumberFormatException before anything is shown.
        int notiId = 11;
        if(null!=extraMap){
            String _tmpId = extraMap.get("_ALIYUN_NOTIFICATION_ID_");
            if(!StringUtils.isEmpty(_tmpId)){
                notiId = Integer.parseInt(_tmpId);
            }
            Set<String> keys = extraMap.keySet();
            for(String key : keys){
                String msg = extraMap.get(key);
                params.putString(key,msg);
            }
            // Adding title and summary after copying mutates the caller's map so the JSON under
            // the extraMap key includes them; a null extraMap leaves the Bundle with just those
            // two entries.
            extraMap.put("title",title);
            extraMap.put("summary",summary);
            params.putString("extraMap", JSON.toJSONString(extraMap));
        }
        NotificationHelper helper = new NotificationHelper(context);
        helper.showNotification(notiId,title,summary,params);

    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
    }
}
