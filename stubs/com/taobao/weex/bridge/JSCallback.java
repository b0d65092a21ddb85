/* Stand-in for the Weex SDK's JSCallback, which is not available here: a result handed back to JS. */
package com.taobao.weex.bridge;

public interface JSCallback {
    /**
     * Weex's JSCallback also has invokeAndKeepAlive; this stub has only invoke.
     */
    void invoke(Object data);
}
