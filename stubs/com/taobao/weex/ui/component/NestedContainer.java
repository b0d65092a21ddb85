/* Stand-in for the Weex SDK's NestedContainer, which is not available here (type only). */
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
