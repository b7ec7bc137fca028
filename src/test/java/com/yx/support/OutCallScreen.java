package com.yx.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.yx.ytx.call.utils.ResourceUtils;

/** A call screen's views, found by the names the SDK looks them up by. */
public class OutCallScreen {

    public final Activity activity;

    public OutCallScreen(Activity activity) {
        this.activity = activity;
    }

    public View view(String name) {
        // Looked up by resource name as the SDK does, so a renamed resource fails here.
        View view = ResourceUtils.findViewByName(activity, name, activity.getWindow().getDecorView());
        if (view == null) {
            throw new AssertionError("no view " + name);
        }
        return view;
    }

    public String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    public void click(String name) {
        view(name).performClick();
        // The click's main-thread work runs before this returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The name of the drawable resource a view's background was made from. */
    public String background(String name) {
        // Robolectric records the resource id a drawable was made from; its entry name is
        // returned.
        int id = shadowOf(view(name).getBackground()).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(id);
    }
}
