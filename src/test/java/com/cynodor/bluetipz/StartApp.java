/*
 * Starts the app inside Robolectric and prints what the home screen shows, for a person to read
 * rather than for assertions. It takes the launcher activity from the manifest's launch intent. It
 * creates that activity first so that the activity requests its service, starts that service by
 * hand, and only then starts, resumes and shows the activity. It idles the main looper so that
 * posted work runs. It then prints the title, a tree of the visible views and any alert that is
 * showing.
 */
package com.cynodor.bluetipz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynodor.bluetipz.service.SweetToothServiceV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host, Robolectric, as a device would: the launcher activity from the
 * manifest, and the service it starts (the host's part that Robolectric leaves out). Prints what
 * the home screen shows. Not part of the test suite: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest, and asSubclass fails at once if it is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).create();
        // The service intent is read after create(), because the activity requests the service
        // during creation.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SweetToothServiceV2.class, service).create().startCommand(0, 1);
        Activity activity = controller.start().resume().visible().get();
        // Idling runs the work the activity and service posted, so the printed screen is complete.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert may already have been dismissed, so it is printed only while it is
        // still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== alert: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        }
    }

    /**
     * Walks the view tree depth-first and indents by two more spaces per level. A view that is not
     * VISIBLE is skipped together with all of its children. A TextView prints its text, and any
     * other view that has a content description prints it in brackets as on or off, following its
     * selected state.
     */
    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + (view.isSelected() ? ": on]" : ": off]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
