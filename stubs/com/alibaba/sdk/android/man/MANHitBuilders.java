/* Stand-in for Aliyun MAN analytics' MANHitBuilders, which is not available here: builds hits as plain maps. */
package com.alibaba.sdk.android.man;

import java.util.HashMap;
import java.util.Map;

public class MANHitBuilders {
    public static class MANHitBuilder {
        protected final Map<String, String> mHit = new HashMap<>();

        public void setProperties(Map<String, String> properties) {
            mHit.putAll(properties);
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }

    public static class MANCustomHitBuilder extends MANHitBuilder {
        public MANCustomHitBuilder(String eventLabel) {
            mHit.put("eventLabel", eventLabel);
        }

        public void setEventPage(String page) {
            mHit.put("eventPage", page);
        }

        public void setDurationOnEvent(long duration) {
            mHit.put("duration", String.valueOf(duration));
        }
    }
}
