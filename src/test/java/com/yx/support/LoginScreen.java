/*
 * Opens the SDK's login screen from a plain caller activity and launches the USDKLoginActivity it
 * asked to start. It then gathers the screen's EditTexts in view-tree order, so typing fills field
 * 0 with the phone and field 1 with the code. The two buttons are fetched through getters on the
 * activity's private loginView by reflection.
 */
package com.yx.support;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yx.activity.USDKLoginActivity;
import com.yx.api.USDKCommonManager;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The SDK's login screen as a user works it: two fields, "get code" and "log in". */
public class LoginScreen {

    public final USDKLoginActivity activity;
    private final List<EditText> fields = new ArrayList<>();

    public LoginScreen(Host host) throws Exception {
        // A set-up activity serves as the context that asks for the login screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        USDKCommonManager.startLoginByUxinSDK(caller, "");
        // launchStarted skips any other started activities until it finds the login screen.
        activity = host.launchStarted(USDKLoginActivity.class);
        // Runs after setup has inflated the layout, so the fields exist to be found.
        collect(activity.getWindow().getDecorView());
    }

    /**
     * Depth first, in child order, so the list order follows the layout; typePhone and typeCode
     * rely on the phone field coming first.
     */
    private void collect(View view) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void typePhone(String phone) {
        fields.get(0).setText(phone);
    }

    public void typeCode(String code) {
        fields.get(1).setText(code);
    }

    public void askForCode() {
        view("getNotReceivedText").performClick();
    }

    public void logIn() {
        view("getBtnLogin").performClick();
    }

    /**
     * Reads loginView from the activity and calls the named no-argument getter on it; any
     * reflection failure becomes an AssertionError, so the test fails rather than errors.
     */
    private View view(String getter) {
        try {
            // getDeclaredField sees only fields declared on USDKLoginActivity itself, not on its
            // superclasses.
            java.lang.reflect.Field field = USDKLoginActivity.class.getDeclaredField("loginView");
            field.setAccessible(true);
            Object loginView = field.get(activity);
            return (View) loginView.getClass().getMethod(getter).invoke(loginView);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
