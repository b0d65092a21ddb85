/* Stand-in for Aliyun MAN analytics' MANServiceProvider, which is not available here: hands out the one service. */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService sService = new MANService();

    public static MANService getService() {
        return sService;
    }
}
