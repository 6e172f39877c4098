package com.p7091583.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.p7091583.android.activity.LoginActivity;
import com.p7091583.android.activity.MainClickActivity;
import com.p7091583.android.host.ContactsStubProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, from the launcher activity and prints the texts of the
 * screen shown. With -Dapp.phone and -Dapp.password it logs in on the login screen first; with
 * -Dapp.open=<text>[,<text>...] it then taps the views showing those texts in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ContactsStubProvider.register();
        AppTestBase.sign();
        Activity screen = follow(Robolectric.buildActivity(MainClickActivity.class).setup().get());
        String phone = System.getProperty("app.phone");
        if (screen instanceof LoginActivity && phone != null) {
            ((EditText) screen.findViewById(R.id.edtPhone)).setText(phone);
            ((EditText) screen.findViewById(R.id.edtPassword)).setText(System.getProperty("app.password", ""));
            screen.findViewById(R.id.txtbtnLogin).performClick();
            screen = follow(screen);
        }
        for (String text : System.getProperty("app.open", "").split(",")) {
            screen = text.isEmpty() ? screen : tap(screen, text);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Lets the app's network replies arrive, then moves to the screen it started, if it left. */
    private static Activity follow(Activity activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null || !activity.isFinishing() && !(activity instanceof LoginActivity)) {
            return activity;
        }
        return open(next);
    }

    /** Starts the screen that next names and follows it. */
    private static Activity open(Intent next) throws Exception {
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return follow(Robolectric.buildActivity(cls, next).setup().get());
    }

    /** Taps the view that shows text (or its nearest clickable parent) and moves to the screen it starts. */
    private static Activity tap(Activity screen, String text) throws Exception {
        View view = find(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalArgumentException(screen.getClass().getSimpleName() + " shows no \"" + text + "\"");
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? follow(screen) : open(next);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
