/* Stand-in for the Weex SDK's WXVContainer, which is not available here: a component's parent (type only). */
package com.taobao.weex.ui.component;

public class WXVContainer {
}
