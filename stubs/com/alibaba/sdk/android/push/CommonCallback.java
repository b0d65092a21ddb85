/* Stand-in for Aliyun push's CommonCallback, which is not available here: the answer to a push call. */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
