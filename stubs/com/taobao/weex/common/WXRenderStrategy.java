/* Stand-in for the Weex SDK's WXRenderStrategy, which is not available here. */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    /**
     * Only APPEND_ASYNC exists here; Weex also has APPEND_ONCE.
     */
    APPEND_ASYNC
}
