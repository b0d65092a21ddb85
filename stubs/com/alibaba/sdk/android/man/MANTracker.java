/* Stand-in for Aliyun MAN analytics' tracker, which is not available here: keeps every hit sent, in order. */
package com.alibaba.sdk.android.man;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MANTracker {
    private final List<Map<String, String>> mSentHits = new ArrayList<>();

    public void send(Map<String, String> hit) {
        mSentHits.add(hit);
    }

    public List<Map<String, String>> getSentHits() {
        return mSentHits;
    }
}
