/*
 * Starts the app's launcher activity under Robolectric and prints the visible text on its screen
 * as an indented tree. start finds the activity declared for MAIN and LAUNCHER in the app's own
 * package and builds it with that intent. print then walks the decor view depth first.
 */
package com.landevio.mppolicybay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: resolves the MAIN/LAUNCHER activity from the manifest, starts it under Robolectric and
 * prints what the screen shows. Not named *Test, so the normal run skips it; run it with
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when the manifest declares no launcher activity, and the
        // next line then throws NullPointerException.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        main.setClassName(context, launcher.activityInfo.name);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before the tree is printed.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        System.out.println("Started " + type.getName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so a child's text prints two spaces further in than
                // its parent's.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
