/* Stand-in for the Weex SDK's RenderContainer, which is not available here: the frame a page renders into. */
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
