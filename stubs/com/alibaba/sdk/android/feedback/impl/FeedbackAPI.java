/*
 * Stand-in for Aliyun's FeedbackAPI, which is not available here. Its feedback screen lives in the SDK and
 * it is given no context to start one, so it only counts how often the screen was asked for.
 */
package com.alibaba.sdk.android.feedback.impl;

public class FeedbackAPI {
    private static int sOpenCount;

    public static void openFeedbackActivity() {
        sOpenCount++;
    }

    public static int getOpenCount() {
        return sOpenCount;
    }
}
