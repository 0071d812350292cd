/*
 * Launches the activity the manifest marks as launcher, after AppTestCase's @Before has started
 * the backend. It then prints the backend URL, the activity class and the visible text of its view
 * tree to standard output.
 */
package com.dorrivik.mptcstore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): runs the backend stand-in, launches the manifest's launcher activity under
 * Robolectric and prints what its screen shows. Run: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The class is loaded by the name in the launch intent and narrowed to Activity, so
        // Robolectric can build whichever screen the manifest names.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("Backend stand-in: " + server.baseUrl());
        System.out.println("Screen: " + type.getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with all its children, because this return
        // comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a TextView subclass: fields print as
        // [hint] text even when empty, while other text views print only when they hold text.
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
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
