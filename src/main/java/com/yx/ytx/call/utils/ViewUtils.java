/*
 * Wraps two view and window changes so that any exception is swallowed: setting a view's
 * background and leaving full-screen mode.
 */
package com.yx.ytx.call.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;

public class ViewUtils {

    @SuppressWarnings("deprecation")
    public static void setViewBackground(View view, Drawable drawable){
        try {
            view.setBackgroundDrawable(drawable);
        } catch (Exception e) {
        }
    }

    /**
     * @param activity
     * @param show 是否全屏显示，为false时退出全屏
     */
    public static void setFullScreen(Activity activity, boolean show) {
        try {
            // Only false acts. The fullscreen bit is cleared by masking with its complement, which
            // leaves the other flags intact, and the attributes are written back. Then the
            // no-limits layout flag is cleared.
            if (!show) {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
