/* Stand-in for the Weex SDK's BasicComponentData, which is not available here (type only). */
package com.taobao.weex.ui.action;

/**
 * Holds nothing, unlike Weex's, which carries the component's ref, type, styles and attributes.
 */
public class BasicComponentData {
}
