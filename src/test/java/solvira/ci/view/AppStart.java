/*
 * Gives tests one way to reach the app's main screen and the screens it opens. launch grants the
 * runtime permissions and builds TopicView. If TopicView started PrivacyAndTermsView for a result,
 * launch builds that screen, clicks OK and hands RESULT_OK back, then pauses and resumes the main
 * screen so it carries on. started and follow take later intents off the same shadow queue, and
 * exec and count open a CachedView over the app's database for set-up and checks.
 */
package solvira.ci.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.soho.solvira.checkitems.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.AppUtils;
import app.util.CachedView;
import solvira.view.PrivacyAndTermsView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the launcher activity as the app does, with the user answering the
 * permission request and accepting the privacy terms on their own screen.
 */
public final class AppStart {
    public static ActivityController<TopicView> launch() {
        // Static state outlives a test in Robolectric's class loader; a fresh start is in check mode.
        AppUtils.inputType = 0;
        // The permissions are granted before the activity is built, so the app's permission checks
        // pass without a request being shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<TopicView> controller = Robolectric.buildActivity(TopicView.class).setup();
        TopicView main = controller.get();
        Intent privacy = started(main, PrivacyAndTermsView.class);
        if (privacy != null) {
            Activity terms = Robolectric.buildActivity(PrivacyAndTermsView.class, privacy).setup().get();
            terms.findViewById(R.id.btnOK).performClick();
            // Delivers the result to TopicView's onActivityResult as if the terms screen had
            // finished with OK.
            shadowOf(main).receiveResult(privacy, Activity.RESULT_OK, null);
        }
        // The pause and resume cycle runs the main screen's resume path after the result; idle
        // then drains what that queued.
        controller.pause().resume();
        idle();
        return controller;
    }

    /** Runs what the main looper has queued, as the device would between frames. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that the activity started for a result for the given class, or null. */
    public static Intent started(Activity from, Class<?> target) {
        // Each getNextStartedActivityForResult call removes one entry from the queue. Intents
        // ahead of the match, or for other targets, are therefore used up, and a second call for
        // the same target returns null.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult i;
             (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            // Intents with no component set are skipped.
            if (i.intent.getComponent() != null && target.getName().equals(i.intent.getComponent().getClassName()))
                return i.intent;
        }
        return null;
    }

    /** Builds and shows the screen that the activity started for a result for the given class. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> target) {
        Intent intent = started(from, target);
        // follow fails the test instead of returning null, so callers can use the controller
        // directly.
        if (intent == null)
            throw new AssertionError(target.getSimpleName() + " was not started");
        ActivityController<T> controller = Robolectric.buildActivity(target, intent).setup();
        idle();
        return controller;
    }

    /** Runs SQL on the app's database, as a test's own set-up. */
    public static void exec(Context context, String sql) {
        // Each call opens and closes its own CachedView, so nothing stays open between set-up
        // steps.
        CachedView view = new CachedView(context);
        view.getDatabase().execSQL(sql);
        view.close();
    }

    /** The number of rows that the query returns on the app's database. */
    public static int count(Context context, String sql) {
        CachedView view = new CachedView(context);
        Cursor c = view.getDatabase().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        view.close();
        return n;
    }
}
