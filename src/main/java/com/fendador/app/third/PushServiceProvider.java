/*
 * Gives static access to the push SDK's CloudPushService, looking it up from PushServiceFactory on
 * each call instead of caching it.
 */
package com.fendador.app.third;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

/**
 * The push service the Weex modules talk to.
 */
public class PushServiceProvider {

    public static CloudPushService getPushService() {
        return PushServiceFactory.getCloudPushService();
    }

    /**
     * @return the push device id, null until the device has registered with the push service
     */
    public static String getDeviceId() {
        // Goes through getPushService each time, so it reads the service's current id.
        return getPushService().getDeviceId();
    }
}
