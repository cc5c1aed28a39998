/*
 * Drives the topic list screen through Robolectric. It covers the first-run terms request, check
 * and maintain modes, the topic add, edit and delete dialogs, the drawer's copy, delete-all and
 * exit items, and the activity stack when screens end out of order. Most tests start from
 * AppStart.launch, change rows with AppStart.exec and read them back with AppStart.count, then
 * compare the database with the cells the list shows. The list helper forces a layout pass before
 * every cell lookup, so view holders exist and carry the latest adapter data. Mode state is read
 * from the static AppUtils.inputType.
 */
package app.topic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.soho.solvira.checkitems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.base.ActivityStack;
import app.privacy.PrivacyChecker;
import app.util.AppUtils;
import app.util.CachedView;
import solvira.ci.view.AppStart;
import solvira.ci.view.CheckMainView;
import solvira.ci.view.TopicView;
import solvira.view.PrivacyAndTermsView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The topic list screen: start, modes, topic add/edit/delete, copy, delete all, exit (jobs 1-5, 7, 8, 11). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Job 1: the first run asks for the privacy terms on request 9000; declining ends the app.
    @Test
    public void firstRunDecliningTermsEndsApp() {
        // Built directly with Robolectric so the first-run terms request can be observed before
        // anything answers it.
        TopicView main = Robolectric.buildActivity(TopicView.class).setup().get();
        ShadowActivity.IntentForResult terms;
        do terms = shadowOf(main).getNextStartedActivityForResult();
        while (terms.intent.getComponent() == null);
        assertEquals(PrivacyAndTermsView.class.getName(), terms.intent.getComponent().getClassName());
        assertEquals(9000, terms.requestCode);
        Activity view = Robolectric.buildActivity(PrivacyAndTermsView.class, terms.intent).setup().get();
        // Cancelling in the terms view finishes that view without accepting the terms.
        view.findViewById(R.id.btnCancel).performClick();
        assertTrue(view.isFinishing());
        // Even a RESULT_OK result leaves the terms unaccepted after the cancel, and the list
        // screen finishes as well.
        shadowOf(main).receiveResult(terms.intent, Activity.RESULT_OK, null);
        assertFalse(PrivacyChecker.isAccepted(main));
        assertTrue(main.isFinishing());
    }

    // Job 1: after accepting, the list shows the seeded topic and its progress n/m.
    @Test
    public void startShowsTopicsWithProgress() {
        ActivityController<TopicView> controller = AppStart.launch();
        TopicView main = controller.get();
        assertTrue(PrivacyChecker.isAccepted(main));
        assertEquals(main.getString(R.string.check_mode), main.getSupportActionBar().getSubtitle());
        View cell = cell(main, 0);
        assertEquals("範例:吊掛用具檢點表", text(cell, R.id.tvTitle));
        // The progress line stays hidden while no value is recorded.
        assertEquals(View.GONE, cell.findViewById(R.id.tvInfo).getVisibility());
        // Record two values; the count covers items that take input (photo items only with a minimum),
        // and a group without items adds none.
        AppStart.exec(main, "update checkitem set recordmode=1 where id in ('A0','B0')");
        // Adds a group row with no check items; it must leave the total unchanged.
        AppStart.exec(main, "insert into checkmain (topicid,itemgroup,iteminx,content) values ('Topic01','E',9,'e')");
        // Pause and resume reload the list, so the new progress gets bound to the cell.
        controller.pause().resume();
        AppStart.idle();
        assertEquals("2/24", text(cell(main, 0), R.id.tvInfo));
    }

    // Job 2: the drawer switches to maintain mode and the close icon switches back.
    @Test
    public void modeSwitch() {
        TopicView main = AppStart.launch().get();
        Toolbar bar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertNull(bar.getMenu().findItem(R.id.action_add));
        drawer(main, R.id.mModeChange);
        // The shared AppUtils.inputType is 1 in maintain mode and 0 in check mode.
        assertEquals(1, AppUtils.inputType);
        assertEquals(main.getString(R.string.maintain_mode), main.getSupportActionBar().getSubtitle());
        assertEquals(main.getColor(R.color.maintainPrimaryColor), ((ColorDrawable) bar.getBackground()).getColor());
        // The drawer is locked closed in maintain mode, so the close icon is the only way back.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals(R.drawable.ic_close_black, shadowOf(bar.getNavigationIcon()).getCreatedFromResId());
        assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.ivEdit).getVisibility());
        assertEquals(View.VISIBLE, cell(main, 0).findViewById(R.id.ivDel).getVisibility());
        assertNotNull(bar.getMenu().findItem(R.id.action_add));
        // A long press starts a drag of the cell; lifting the finger drops it.
        View dragged = cell(main, 0);
        // Starting the drag lifts the cell by scaling it to 0.8.
        dragged.performLongClick();
        assertEquals(0.8f, dragged.getScaleX(), 0f);
        // An ACTION_UP dispatched to the list ends the drag and restores full scale.
        list(main).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1f, dragged.getScaleX(), 0f);

        // The close icon returns to check mode.
        navigationButton(bar).performClick();
        AppStart.idle();
        assertEquals(0, AppUtils.inputType);
        assertEquals(main.getString(R.string.check_mode), main.getSupportActionBar().getSubtitle());
        assertEquals(main.getColor(R.color.colorPrimary), ((ColorDrawable) bar.getBackground()).getColor());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals(View.GONE, cell(main, 0).findViewById(R.id.ivDel).getVisibility());
        assertNull(bar.getMenu().findItem(R.id.action_add));
    }

    // Job 3: add a topic in maintain mode; an empty title is refused with DataErr.
    @Test
    public void addTopic() {
        TopicView main = AppStart.launch().get();
        drawer(main, R.id.mModeChange);
        shadowOf(main).clickMenuItem(R.id.action_add);
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.tietTitle)).setText("  ");
        dlg.findViewById(R.id.btnOK).performClick();
        assertEquals(main.getString(R.string.DataErr), ShadowToast.getTextOfLatestToast());
        // The refused dialog stays open for another try, and no row is added.
        assertTrue(dlg.isShowing());
        assertEquals(1, AppStart.count(main, "select * from topic"));

        ((EditText) dlg.findViewById(R.id.tietTitle)).setText("New topic");
        ((EditText) dlg.findViewById(R.id.tietNote)).setText("note");
        dlg.findViewById(R.id.btnOK).performClick();
        AppStart.idle();
        assertFalse(dlg.isShowing());
        assertEquals(1, AppStart.count(main, "select * from topic where title='New topic' and subtitle='note'"));
        // The new topic is appended after the seeded one, at position 1.
        assertEquals("New topic", text(cell(main, 1), R.id.tvTitle));
    }

    // Job 4: edit a topic's title and note.
    @Test
    public void editTopic() {
        TopicView main = AppStart.launch().get();
        drawer(main, R.id.mModeChange);
        cell(main, 0).findViewById(R.id.ivEdit).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // The edit dialog opens filled with the stored title.
        assertEquals("範例:吊掛用具檢點表", ((EditText) dlg.findViewById(R.id.tietTitle)).getText().toString());
        ((EditText) dlg.findViewById(R.id.tietTitle)).setText("Hooks");
        ((EditText) dlg.findViewById(R.id.tietNote)).setText("monthly");
        dlg.findViewById(R.id.btnOK).performClick();
        AppStart.idle();
        // The edit updates the row with the same id instead of adding one.
        assertEquals(1, AppStart.count(main, "select * from topic where id='Topic01' and title='Hooks' and subtitle='monthly'"));
        assertEquals("Hooks", text(cell(main, 0), R.id.tvTitle));
        assertEquals("monthly", text(cell(main, 0), R.id.tvSubTitle));
    }

    // Job 5: a topic whose groups hold items (recorded or not) is kept; one without is deleted.
    @Test
    public void deleteTopic() {
        TopicView main = AppStart.launch().get();
        drawer(main, R.id.mModeChange);
        cell(main, 0).findViewById(R.id.ivDel).performClick();
        // The seeded topic's groups still hold check items, so the delete is refused with
        // delTopicErr.
        assertEquals(main.getString(R.string.delTopicErr), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppStart.count(main, "select * from topic where id='Topic01'"));

        // Without items in its groups the topic goes, with its files.
        AppStart.exec(main, "delete from checkitem");
        // The topic's folder under the files directory is named after its id and must be removed
        // with the topic.
        File dir = new File(AppUtils.filesDir, "Topic01");
        cell(main, 0).findViewById(R.id.ivDel).performClick();
        AppStart.idle();
        assertEquals(0, AppStart.count(main, "select * from topic"));
        assertFalse(dir.exists());
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    // Job 7: the database file is copied into the app's files directory.
    @Test
    public void copyDatabase() {
        TopicView main = AppStart.launch().get();
        drawer(main, R.id.mCopyDB);
        File copy = new File(AppUtils.filesDir, "CI1.db");
        assertTrue(copy.exists());
        // Equal lengths show that the whole database file was copied.
        assertEquals(main.getDatabasePath("CI1.db").length(), copy.length());
        // Reading the path leaves open the database that a holder took from the same manager.
        CachedView view = new CachedView(main);
        // The holder takes its database before the path is read, so the check shows that
        // getDirectoryPath does not close it.
        SQLiteDatabase db = view.getDatabase();
        view.getDirectoryPath();
        assertTrue(db.isOpen());
        view.close();
    }

    // Job 8: delete all data asks first (buttons readable); cancel keeps, confirm empties tables and files.
    @Test
    public void deleteAllData() throws Exception {
        TopicView main = AppStart.launch().get();
        File file = new File(AppUtils.filesDir, "x.txt");
        assertTrue(file.createNewFile());
        drawer(main, R.id.mDelData);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        // the buttons' text shows on the dialog's background
        android.util.TypedValue background = new android.util.TypedValue();
        // Resolves the dialog theme's background colour so it can be compared with the button
        // text.
        dlg.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // The positive button's text colour must differ from the background, or the label would be
        // invisible.
        assertNotEquals(background.data, dlg.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        // Cancel must keep both the rows and the extra file.
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle();
        assertEquals(1, AppStart.count(main, "select * from topic"));
        assertTrue(file.exists());

        drawer(main, R.id.mDelData);
        // Confirming empties the topic and check item tables and removes files from the files
        // directory.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(0, AppStart.count(main, "select * from topic"));
        assertEquals(0, AppStart.count(main, "select * from checkitem"));
        assertFalse(file.exists());
        assertEquals(0, list(main).getAdapter().getItemCount());
    }

    // Job 11: the drawer exits; Back asks exit_app first, cancel keeps the app, approve ends it.
    @Test
    public void exit() {
        TopicView main = AppStart.launch().get();
        // Back is answered with an exit_app confirmation instead of finishing at once.
        back(main);
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_app), shadowOf(dlg).getMessage().toString());
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStart.idle();
        assertFalse(main.isFinishing());
        back(main);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertTrue(main.isFinishing());

        // On a fresh screen, the drawer's exit item finishes the screen with no confirmation.
        TopicView other = AppStart.launch().get();
        drawer(other, R.id.mExit);
        assertTrue(other.isFinishing());
    }

    // A screen ended below the top one drops its own entry, so the top one still starts the
    // background watchdog when it stops.
    @Test
    public void lowerScreenEndedFirst() {
        ActivityController<TopicView> controller = AppStart.launch();
        // Opening the first topic starts a CheckMainView screen above the list.
        list(controller.get()).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<CheckMainView> top = AppStart.follow(controller.get(), CheckMainView.class);
        // The lower screen is destroyed while the upper one is still resumed.
        controller.pause().stop().destroy();
        top.pause().stop();
        // The upper screen's stop still sets the watchdog running, which shows the lower screen's
        // end removed only its own entry.
        assertTrue(ActivityStack.running);
        top.destroy();
    }

    private static void back(Activity main) {
        // Sends a full press, key down then key up, as a device would.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Runs the looper so that any dialog or finish caused by the key is done before the caller
        // checks.
        AppStart.idle();
    }

    private static void drawer(Activity main, int id) {
        NavigationView nav = main.findViewById(R.id.navigationView);
        // Fires the menu item directly, without opening the drawer.
        nav.getMenu().performIdentifierAction(id, 0);
        AppStart.idle();
    }

    private static RecyclerView list(Activity main) {
        RecyclerView rv = main.findViewById(R.id.rvList);
        // Without a measure and layout pass the recycler view binds no holders, and
        // findViewHolderForAdapterPosition returns null. Repeating the pass on every call picks up
        // adapter changes.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static View cell(Activity main, int position) {
        // The position must fall inside the 1080 by 1920 layout, or no holder exists for it.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static View navigationButton(Toolbar bar) {
        // The toolbar's navigation icon lives in an ImageButton child, and the first such child is
        // returned.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof android.widget.ImageButton)
                return bar.getChildAt(i);
        // Fails the test when the toolbar shows no navigation icon.
        throw new AssertionError("no navigation button");
    }

}
