/* Stand-in for the Weex SDK's WXResourceUtils, which is not available here: parses #rgb and #rrggbb colours. */
package com.taobao.weex.utils;

import android.graphics.Color;

public class WXResourceUtils {
    public static int getColor(String color) {
        // Color.parseColor throws on text it can't read, while Weex's getColor also reads rgb()
        // and rgba() forms.
        return Color.parseColor(color.replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3"));
    }
}
