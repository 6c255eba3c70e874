package com.melretia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app in its host, Robolectric, against the stand-in server: the launcher
 * (DataChargesActivity) opens the screen the session calls for, and this prints that screen's texts.
 * Not part of the test suite; run it with `mvn -B test -Dtest=StartApp`.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        Activity launcher = launch();
        String screen = org.robolectric.Shadows.shadowOf(launcher).peekNextStartedActivity().getComponent().getClassName();
        Activity shown = next(launcher, activityClass(screen));
        System.out.println("Started " + launcher.getClass().getSimpleName() + ", which opened " + shown.getClass().getSimpleName() + ":");
        print(shown.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + "[" + text.getClass().getSimpleName() + "] " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
