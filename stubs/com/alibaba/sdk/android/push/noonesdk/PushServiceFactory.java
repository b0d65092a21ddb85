/* Stand-in for Aliyun push's PushServiceFactory, which is not available here: hands out the one push service. */
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.impl.CloudPushServiceImpl;

public class PushServiceFactory {
    private static final CloudPushService sService = new CloudPushServiceImpl();

    public static CloudPushService getCloudPushService() {
        return sService;
    }
}
