/*
 * Handles push callbacks from the Aliyun push SDK in an intent service. Opened or action-less
 * notification clicks turn the JSON extras into a map for the app, while each arriving
 * notification is rebuilt into a Bundle and displayed by NotificationHelper. Message, in-app and
 * removal callbacks do nothing.
 */
package com.fendador.app.third;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.fendador.app.AppContext;
import com.fendador.app.util.NotificationHelper;
import com.fendador.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Push intent service. Both an opened notification and a click with no action send the extras to
 * AppContext.handlePushData.
 */
public class AliMsgService extends AliyunMessageIntentService {
    private static final String LOG_TAG = "--AliPushService";

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Map<String, Object> params = new HashMap<>();
        // Extras in extraMap are merged only when extraMap is valid JSON. Otherwise handlePushData
        // receives an empty map.
        if(JSON.isValid(extraMap)){
            Map<String,Object> data = JSON.parseObject(extraMap).getInnerMap();
            params.putAll(data);
        }
        AppContext.getInstance().handlePushData(params);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // Delegating keeps a plain click and an opened notification on one path.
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
        // The Bundle starts with title and summary; extras copied afterwards overwrite them if
        // they use the same keys.
        Bundle params = new Bundle();
        params.putString("title",title);
        params.putString("summary",summary);
        // Id 11 is used when extraMap is null or carries no _ALIYUN_NOTIFICATION_ID_; a
        // non-numeric id makes parseInt throw NumberFormatException and no notification is shown.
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
            // title and summary are added to the caller's map after the copy, so the JSON stored
            // under extraMap carries them too; with a null extraMap the Bundle holds only title
            // and summary.
            extraMap.put("title",title);
            extraMap.put("summary",summary);
            params.putString("extraMap", JSON.toJSONString(extraMap));
        }
        NotificationHelper helper = new NotificationHelper(context);
        helper.showNotification(notiId,title,summary,params);
    }
}
