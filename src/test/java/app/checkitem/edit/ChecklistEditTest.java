/*
 * Robolectric tests that drive the maintain-mode editors through their UI and then check the
 * database. Each test starts from AppStart.launch, switches mode from the drawer and follows each
 * started activity with AppStart.follow. Dialogs are answered through ShadowDialog, and drags are
 * replayed on the ItemTouchHelper callback. Results are read back with the DAO classes on a
 * CachedView connection that each helper opens and closes. The expected titles, ids and counts
 * rely on the seed data of topic Topic01 with its four groups.
 */
package app.checkitem.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.soho.solvira.checkitems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.checklist.CheckMain;
import app.checklist.CheckMainDao;
import app.data.DatabaseManager;
import app.util.AppUtils;
import app.util.CachedView;
import solvira.ci.view.AppStart;
import solvira.ci.view.CheckItemContentEditView;
import solvira.ci.view.CheckItemEditView;
import solvira.ci.view.CheckMainEditView;
import solvira.ci.view.TopicView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12-14: the maintain-mode editors for groups, items and item contents. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistEditTest {

    // Job 12: list, add, rename, delete (items and photo files too), reorder by drag.
    @Test
    public void groupsEditor() throws Exception {
        // Opens the group list of the first topic in maintain mode; the seed data has four groups
        // in saved order.
        CheckMainEditView groups = openGroups();
        RecyclerView rv = groups.findViewById(R.id.rvList);
        assertEquals("[基本資料, 吊索, 吊鏈, 吊鉤、釣環]", groupTitles(rv).toString());

        // add through the menu and the group dialog
        shadowOf(groups).clickMenuItem(R.id.action_add);
        // The title dialog is the latest dialog; idling afterwards lets the insert and the list
        // refresh finish before the database is read.
        answerTitleDialog("新群組");
        AppStart.idle();
        assertEquals("[基本資料, 吊索, 吊鏈, 吊鉤、釣環, 新群組]", dbGroups(groups).toString());

        // rename the first group with its edit icon
        row(rv, 0).findViewById(R.id.ivEdit).performClick();
        answerTitleDialog("表頭");
        assertEquals("表頭", dbGroups(groups).get(0));

        // delete group C with its items, options and photo file
        File photo = new File(AppUtils.filesDir + "/Topic01", "c4.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());
        AppStart.exec(groups, "update checkitem set itemvalue='c4.jpg' where id='C4'");
        // Position 2 is group C; confirm presses the positive button of the delete prompt.
        row(rv, 2).findViewById(R.id.ivDel).performClick();
        confirm();
        assertEquals("[表頭, 吊索, 吊鉤、釣環, 新群組]", dbGroups(groups).toString());
        // The group's items must be gone from checkitem, not only from the list.
        assertEquals(0, AppStart.count(groups, "select id from checkitem where itemgroup='C'"));
        assertFalse(photo.exists());

        // drag the last group to the top; the order is saved on release
        drag(rv, 3, 0);
        assertEquals("[新群組, 表頭, 吊索, 吊鉤、釣環]", dbGroups(groups).toString());
        assertEquals("[新群組, 表頭, 吊索, 吊鉤、釣環]", groupTitles(rv).toString());
    }

    // An empty group title is refused and nothing is stored.
    @Test
    public void emptyGroupTitleRefused() {
        CheckMainEditView groups = openGroups();
        shadowOf(groups).clickMenuItem(R.id.action_add);
        // A title of only spaces counts as empty, so OK leaves the dialog open and the count stays
        // at the four seeded groups.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tietTitle)).setText("  ");
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(4, dbGroups(groups).size());
    }

    // Job 13: list with type label and icon, add each of the 13 types from the popup, delete, drag.
    @Test
    public void itemsEditor() throws Exception {
        // Group 1 has seven items; the controller is kept so the screen can be paused and resumed
        // later.
        ActivityController<CheckItemEditView> shown = openItems(1);
        CheckItemEditView items = shown.get();
        RecyclerView rv = items.findViewById(R.id.rvList);
        assertEquals(7, rv.getAdapter().getItemCount());
        assertEquals(items.getString(R.string.smSingleSelect),
                ((TextView) row(rv, 0).findViewById(R.id.tvItemMode)).getText().toString());
        android.widget.ImageView icon = row(rv, 0).findViewById(R.id.ivIcon);
        // getCreatedFromResId proves the row icon came from ic_radio, the icon of item 0's
        // single-select type.
        assertEquals(R.drawable.ic_radio, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // every row of the type popup adds one item of its type at the end
        for (int i = 0; i < 13; i++) {
            shadowOf(items).clickMenuItem(R.id.action_add);
            ListView list = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .getLatestPopupWindow().getContentView();
            // performItemClick with position i and id i acts as a tap on popup row i.
            list.performItemClick(null, i, i);
            AppStart.idle();
        }
        List<CheckItem> stored = dbItems(items, "B");
        List<Integer> modes = new ArrayList<>();
        for (CheckItem it : stored.subList(7, 20)) modes.add(it.getInt("selectMode"));
        // The selectMode values follow the popup row order, so reordering the popup changes this
        // list.
        assertEquals("[0, 1, 10, 20, 30, 31, 40, 50, 51, 999999, 60, 52, 53]", modes.toString());
        // itemInx counts from 0, so the twentieth item has index 19.
        assertEquals(19, stored.get(19).getInt("itemInx").intValue());
        // Item 15 came from popup row 8 (mode 51), and its default checkMode is the time pattern
        // kk:mm.
        assertEquals("kk:mm", stored.get(15).getString("checkMode"));
        // the content editor is titled with the type of a signature (60) and a barcode (53) item
        row(rv, 17).performClick();
        assertEquals(items.getString(R.string.smSignature), AppStart.follow(items, CheckItemContentEditView.class).get().getTitle().toString());
        row(rv, 19).performClick();
        assertEquals(items.getString(R.string.smBarcode), AppStart.follow(items, CheckItemContentEditView.class).get().getTitle().toString());
        // back from the editor, the rebuilt list has one drag helper, not one more each resume
        shown.pause().resume();
        assertEquals(1, rv.getItemDecorationCount());

        // delete the first item with its options and job links
        AppStart.exec(items, "insert into jobcheckitem (jobid,itemid,itemvalue) values('J1','B0','0')");
        row(rv, 0).findViewById(R.id.ivDel).performClick();
        confirm();
        // Twenty items less the deleted one.
        assertEquals(19, rv.getAdapter().getItemCount());
        assertEquals("B1", dbItems(items, "B").get(0).getString("id"));
        assertEquals(0, AppStart.count(items, "select * from checkitemlist where checkitemid='B0'"));
        assertEquals(0, AppStart.count(items, "select * from jobcheckitem where itemid='B0'"));

        // drag the third item to the top; the order is saved on release
        drag(rv, 2, 0);
        List<CheckItem> after = dbItems(items, "B");
        assertEquals("B3 B1 B2", after.get(0).getString("id") + " " + after.get(1).getString("id")
                + " " + after.get(2).getString("id"));
    }

    // Job 14: content, description and the options of a choice item, saved to the database.
    @Test
    public void choiceContentEditor() throws Exception {
        // Item 0 of group 1 is a choice item with two options, and the second option already
        // requires a note.
        ActivityController<CheckItemContentEditView> shown = openContent(1, 0);
        CheckItemContentEditView edit = shown.get();
        RecyclerView rv = edit.findViewById(R.id.rvList);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertTrue(((android.widget.Switch) row(rv, 1).findViewById(R.id.swRequire)).isChecked());

        ((EditText) edit.findViewById(R.id.tietCheckContent)).setText("索線");
        ((EditText) edit.findViewById(R.id.tietCheckDescription)).setText("量測");
        edit.findViewById(R.id.ivAdd).performClick();                // option "name"
        row(rv, 2).performClick();                                   // rename it
        answerTitleDialog("待修");
        ((android.widget.Switch) row(rv, 2).findViewById(R.id.swRequire)).setChecked(true);
        ((android.widget.Switch) row(rv, 1).findViewById(R.id.swRequire)).setChecked(false);
        row(rv, 0).findViewById(R.id.ivDel).performClick();          // delete 正常
        confirm();
        // After the delete the options are 異常 then 待修; this drag swaps them.
        drag(rv, 1, 0);                                              // 待修 above 異常
        shown.pause().resume();                                      // keeps the unsaved options
        edit.findViewById(R.id.btnOK).performClick();
        // isFinishing shows that OK passed validation and the screen closed after saving.
        assertTrue(edit.isFinishing());

        // Options are stored joined by @@ in list order, with the require flags as 1 or 0 in the
        // same order: 待修 required, 異常 not.
        CheckItem b0 = dbItems(edit, "B").get(0);
        // checkMode holds the description typed into tietCheckDescription.
        assertEquals("索線/量測", b0.getString("content") + "/" + b0.getString("checkMode"));
        assertEquals("待修@@異常", b0.getString("contentList"));
        assertEquals("1@@0", b0.getString("noteRequirelist"));
    }

    // Job 14: empty content is refused with require_input; a photo item picks its minimum 0-3.
    @Test
    public void photoContentEditor() {
        // Item 4 of group 2 is a photo item, which shows the minimum-amount field.
        CheckItemContentEditView edit = openContent(2, 4).get();
        EditText content = edit.findViewById(R.id.tietCheckContent);
        content.setText(" ");
        edit.findViewById(R.id.btnOK).performClick();
        assertFalse(edit.isFinishing());
        com.google.android.material.textfield.TextInputLayout til =
                (com.google.android.material.textfield.TextInputLayout) content.getParent().getParent();
        assertEquals(edit.getString(R.string.require_input), String.valueOf(til.getError()));

        assertEquals(View.VISIBLE, edit.findViewById(R.id.tilPhotoAmount).getVisibility());
        edit.findViewById(R.id.tietPhotoAmount).performClick();
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The picker rows run from 0 to 3, so row 3 picks a minimum of 3.
        shadowOf(pick).clickOnItem(3);
        content.setText("相片");
        edit.findViewById(R.id.btnOK).performClick();
        assertTrue(edit.isFinishing());
        // The saved minimum is read back as minAmount of the fifth item of group C.
        assertEquals(3, dbItems(edit, "C").get(4).getInt("minAmount").intValue());
    }

    /**
     * Opens the groups editor, taps the given group row and returns the controller of the items
     * editor that it started.
     */
    private ActivityController<CheckItemEditView> openItems(int group) {
        CheckMainEditView groups = openGroups();
        row((RecyclerView) groups.findViewById(R.id.rvList), group).performClick();
        return AppStart.follow(groups, CheckItemEditView.class);
    }

    private ActivityController<CheckItemContentEditView> openContent(int group, int item) {
        CheckItemEditView items = openItems(group).get();
        row((RecyclerView) items.findViewById(R.id.rvList), item).performClick();
        return AppStart.follow(items, CheckItemContentEditView.class);
    }

    private static List<CheckItem> dbItems(Activity activity, String group) {
        // Each call opens and closes its own connection, so no connection stays open between test
        // steps.
        DatabaseManager db = new CachedView(activity);
        List<CheckItem> list = new ArrayList<>();
        Cursor c = CheckItemDao.queryCheckItems(db.getDatabase(), "Topic01", group);
        CheckItemDao.fillItems(list, c);
        c.close();
        db.close();
        return list;
    }

    private CheckMainEditView openGroups() {
        TopicView main = AppStart.launch().get();
        NavigationView nav = main.findViewById(R.id.navigationView);
        // mModeChange in the drawer switches the topic list to maintain mode; tapping topic 0 then
        // opens its groups editor.
        nav.getMenu().performIdentifierAction(R.id.mModeChange, 0);
        AppStart.idle();
        RecyclerView topics = main.findViewById(R.id.rvList);
        row(topics, 0).performClick();
        return AppStart.follow(main, CheckMainEditView.class).get();
    }

    private static View row(RecyclerView rv, int position) {
        // A fixed 1080 by 20000 layout is tall enough to bind every row these tests use; without a
        // layout, findViewHolderForAdapterPosition returns null for rows that were never laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> groupTitles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            titles.add(((TextView) row(rv, i).findViewById(R.id.tvGroup)).getText().toString());
        return titles;
    }

    /** Moves a row step by step through the touch helper's callback, as a drag does. */
    private static void drag(RecyclerView rv, int from, int to) throws Exception {
        // the helper attached last is the one the adapter starts drags with
        ItemTouchHelper helper = (ItemTouchHelper) rv.getItemDecorationAt(rv.getItemDecorationCount() - 1);
        // mCallback is a private field of ItemTouchHelper and is read by reflection, so the drag
        // can be driven without touch events.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback cb = (ItemTouchHelper.Callback) f.get(helper);
        row(rv, from);
        RecyclerView.ViewHolder held = rv.findViewHolderForAdapterPosition(from);
        // Entering drag state, then one onMove per neighbour, mirrors how a real drag reports each
        // swap; the layout after each move rebinds positions so the next target can be found.
        cb.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        for (int p = from; p != to; p += (to > from ? 1 : -1)) {
            RecyclerView.ViewHolder target = rv.findViewHolderForAdapterPosition(p + (to > from ? 1 : -1));
            cb.onMove(rv, held, target);
            row(rv, 0);
        }
        // Going idle is the release, which is when the editors save the new order.
        cb.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        AppStart.idle();
    }

    private static void answerTitleDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tietTitle)).setText(title);
        dialog.findViewById(R.id.btnOK).performClick();
        // The dialog closing proves that the title was accepted.
        assertFalse(dialog.isShowing());
    }

    private static void confirm() {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs pending main-looper work, so the delete has finished before the caller
        // asserts.
        AppStart.idle();
    }

    private static List<String> dbGroups(Activity activity) {
        DatabaseManager db = new CachedView(activity);
        List<CheckMain> list = new ArrayList<>();
        Cursor c = CheckMainDao.queryAllItems(db.getDatabase(), "Topic01");
        // readRows fills the list in the order queryAllItems returns, which these tests treat as
        // the saved group order.
        CheckMainDao.readRows(list, c);
        c.close();
        db.close();
        List<String> titles = new ArrayList<>();
        for (CheckMain m : list) titles.add(m.getString("content"));
        return titles;
    }

}
