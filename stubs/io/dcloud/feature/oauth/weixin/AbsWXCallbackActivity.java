/*
 * Stand-in for DCloud's WeChat sign-in callback screen, which is not available here. No WeChat app hands it
 * a result, so it finishes as soon as it is created.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
