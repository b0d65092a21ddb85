/* Stand-in for Aliyun push's CPushMessage, which is not available here: a pushed message (type only). */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
}
