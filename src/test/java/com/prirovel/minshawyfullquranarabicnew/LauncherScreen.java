/*
 * Starts the launcher activity under Robolectric and prints its title, the text or content
 * description of each view depth-first, and its options menu titles, asserting nothing.
 */
package com.prirovel.minshawyfullquranarabicnew;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app's launcher screen and prints what it shows: mvn test -Dtest=LauncherScreen */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreen {
    @Test
    public void show() {
        LaunchingActivity activity = Robolectric.buildActivity(LaunchingActivity.class).setup().get();
        System.out.println("Screen: " + activity.getTitle());
        // Starting at the content frame leaves out the window decor around the layout.
        print(activity.findViewById(android.R.id.content));
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            // Each child follows its parent, so the output reads in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
