/*
 * Drives the group record screen end to end under Robolectric. Each test first writes any extra
 * items into the database through the app's DAOs. It then reaches the screen by tapping the first
 * topic and a group card, and triggers an item's input by tapping that row's select icon. Finally
 * it reads the stored columns back with a raw query. The helpers share the launched topic screen
 * held in main and the topic's photo folder. Items are always added before open is called, and
 * every tap or dialog button is followed by AppStart.idle so posted work runs before the asserts.
 */
package app.checkitem.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.checkitem.edit.ContentItem;
import app.checkitems.ui.GroupCardViewHolder;
import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.checklist.CheckItemListDao;
import app.data.DatabaseManager;
import app.util.CachedView;
import app.util2.TimeUtil;
import solvira.ci.view.AppStart;
import solvira.ci.view.CheckItemRecordView;
import solvira.ci.view.CheckMainView;
import solvira.ci.view.ImageDisplayView;
import solvira.ci.view.TopicView;
import solvira.view.BarcodeCaptureView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: recording the items of a group (CheckItemRecordView), reached as the app does:
 * topic list -> group cards -> group. Sample groups: A (0) dates, signature, texts, photo;
 * B (1) choices; C (2) choices and a photo item with minimum 1.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckItemActivityTest {
    /**
     * Topic screen launched fresh for each test; besides being the start of every open, its
     * context is the one addItem and stored use to reach the database.
     */
    private TopicView main;
    /**
     * Folder where the tests expect photos and signatures: a Topic01 subfolder of the app's
     * external files root.
     */
    private File photoDir;

    @Before
    public void setUp() {
        // launch returns a controller, and get hands back the created activity.
        main = AppStart.launch().get();
        photoDir = new File(main.getExternalFilesDir(""), "Topic01");
    }

    // 16a: multiple choice (20), level colour from the note's end icon, note required by an option
    @Test
    public void choiceDialogRecordsOptionsLevelAndNote() {
        // Item M20 goes into group B at index 7 with select mode 20 and three options; the
        // trailing ! makes Y require a note, and addItem stores the label without it.
        addItem("M20", "B", 7, 20, 0, "", "X", "Y!", "Z");
        // Card 1 is group B, so the new item with index 7 is expected at row 7.
        CheckItemRecordView rec = open(1);
        tap(rec, 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.alert_list);
        // Picking positions 1 and 2 selects Y and Z; the save later joins them with @@ in list
        // order.
        pick(list, 1);
        pick(list, 2);

        EditText note = dialog.findViewById(R.id.etDesc);
        // Touching the right end of the note opens the level picker, and item 1 of that alert sets
        // the colour of the level strip.
        touchEnd(note);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        View level = dialog.findViewById(R.id.llLevel);
        assertEquals(View.VISIBLE, level.getVisibility());
        // This colour is the same int later stored in resultlevel, written as a signed decimal
        // because the high bit is set.
        assertEquals(0xFFE53935, ((ColorDrawable) level.getBackground()).getColor());
        // A tap just inside the icon's touch area (its width plus 10 dp) opens the picker too.
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The x offset is 9 px left of the icon's left edge; at Robolectric's default density of
        // 1, 10 dp is 10 px, so the tap still falls in the widened area, and a new alert instance
        // shows the picker opened again.
        touchAt(note, note.getWidth() - note.getCompoundDrawables()[2].getBounds().width() - 9);
        assertNotSame(picker, ShadowAlertDialog.getLatestAlertDialog());

        // "Y" requires a note: OK is refused until one is typed
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(rec.getString(R.string.NoteRequire), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // stored returns the column as text, so an item never saved still reads as the empty value
        // addItem gave it.
        assertEquals("", stored("M20", "itemvalue"));

        note.setText("bent");
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        // Selected labels are joined with @@, the same separator the photo item uses for its list
        // of file names.
        assertEquals("Y@@Z", stored("M20", "itemvalue"));
        assertEquals("bent", stored("M20", "itemdesc"));
        // recordmode 1 marks the item as filled; the photo test expects it back at 0 once the item
        // is emptied.
        assertEquals("1", stored("M20", "recordmode"));
        assertEquals(String.valueOf(0xFFE53935), stored("M20", "resultlevel"));
        // The row shows the same choices joined with a comma and a space instead of @@.
        assertEquals("Y, Z", text(rec, 7, R.id.tvCheckMode));
    }

    // 16b: text (30) and multi-line text (40) dialogs, inline single-line text (31)
    @Test
    public void textDialogsAndInlineText() {
        // Rows follow itemInx, so indexes 10 and 11 place T40 and T31 after the ten sample rows A0
        // to A9.
        addItem("T40", "A", 10, 40, 0, "");
        addItem("T31", "A", 11, 31, 0, "");
        CheckItemRecordView rec = open(0);

        // Row 4 is the sample text item A4; the padded input checks that surrounding spaces are
        // trimmed before saving.
        tap(rec, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etData1)).setText(" 3F ");
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("3F", stored("A4", "itemvalue"));
        assertEquals("1", stored("A4", "recordmode"));

        tap(rec, 10);
        dialog = ShadowDialog.getLatestDialog();
        EditText data = dialog.findViewById(R.id.etData1);
        // The multi-line kind is told apart by the input-type flag on the same etData1 field, not
        // by a different view.
        assertTrue((data.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        data.setText("line1\nline2");
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("line1\nline2", stored("T40", "itemvalue"));

        // inline: typing while focused shows the save icon, tapping it saves
        EditText inline = row(rec, 11).findViewById(R.id.tietContent);
        // requestFocus returns false when the field cannot take focus, so this also checks the
        // inline field is focusable.
        assertTrue(inline.requestFocus());
        inline.setText("east gate");
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the save icon sits.
        assertNotNull(inline.getCompoundDrawables()[2]);
        // touchEnd lands one pixel inside the right edge, over that icon, and idles so the save
        // completes.
        touchEnd(inline);
        assertEquals("east gate", stored("T31", "itemvalue"));
        assertEquals("1", stored("T31", "recordmode"));
    }

    // 16c: date (50) and time (51) pickers, formatted by the item's pattern
    @Test
    public void dateAndTimePickers() {
        CheckItemRecordView rec = open(0);
        tap(rec, 0);
        // The date item opens a platform DatePickerDialog; the cast fails if any other dialog kind
        // appears.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 1 is stored as 02 by the item's pattern.
        date.updateDate(2024, 1, 29);
        positive(date);
        assertEquals("2024-02-29", stored("A0", "itemvalue"));

        tap(rec, 1);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The values check a 24-hour pattern and zero padding of a one-digit minute.
        time.updateTime(13, 5);
        positive(time);
        assertEquals("13:05", stored("A1", "itemvalue"));
        assertEquals("1", stored("A1", "recordmode"));
        assertEquals("13:05", text(rec, 1, R.id.tvCheckMode));
    }

    // 16d: camera through the FileProvider, compressed copy added, tap opens, long-press deletes,
    // at most 3
    @Test
    public void photoTakenOpenedDeletedAndCapped() throws Exception {
        // mkdirs creates the topic folder before the sample files are written into it.
        photoDir.mkdirs();
        // Three names joined with @@ are the stored value of a photo item holding its maximum of
        // three photos.
        String three = "p1.jpg@@p2.jpg@@p3.jpg";
        for (String name : three.split("@@"))
            jpeg(new FileOutputStream(new File(photoDir, name)));
        // Select mode 999999 is the photo kind; P3 takes row 10 and starts full.
        addItem("P3", "A", 10, 999999, 0, three);
        CheckItemRecordView rec = open(0);

        // Row 9 is the sample photo item A9, which starts empty.
        tap(rec, 9);
        // getNextStartedActivityForResult removes the request it returns, so later calls see only
        // newer starts.
        Intent camera = shadowOf(rec).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes its shot where the app asked: the FileProvider's external files root
        assertEquals(rec.getPackageName() + ".fileprovider", output.getAuthority());
        // The Uri path is the provider's name for the external files root followed by
        // Topic01/cl-temp.jpg, the file the test then writes as the camera's output.
        assertEquals("/files/Topic01/cl-temp.jpg", output.getPath());
        jpeg(new FileOutputStream(new File(photoDir, "cl-temp.jpg")));
        // The result carries no data Intent because the shot is already in the file named by
        // EXTRA_OUTPUT.
        shadowOf(rec).receiveResult(camera, Activity.RESULT_OK, null);
        // The compressed copy is saved asynchronously, so the loop polls up to 200 times with 25
        // ms sleeps, about 5 s, idling the looper between checks until a name is stored.
        for (int i = 0; i < 200 && stored("A9", "itemvalue").isEmpty(); i++) {
            Thread.sleep(25);
            AppStart.idle();
        }
        String name = stored("A9", "itemvalue");
        // The copy gets a name of fourteen digits plus .jpg, and the temporary shot must be
        // removed afterwards.
        assertTrue(name, name.matches("\\d{14}\\.jpg"));
        assertTrue(new File(photoDir, name).exists());
        assertFalse(new File(photoDir, "cl-temp.jpg").exists());

        View photo = row(rec, 9).findViewById(R.id.ivPhoto1);
        // A plain click opens ImageDisplayView with the photo's full path in the fileName extra.
        photo.performClick();
        Intent shown = shadowOf(rec).getNextStartedActivity();
        assertEquals(ImageDisplayView.class.getName(), shown.getComponent().getClassName());
        assertEquals(new File(photoDir, name).getPath(), shown.getStringExtra("fileName"));

        // A long press asks for confirmation; approving clears the value, sets recordmode back to
        // 0 and deletes the file.
        photo.performLongClick();
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", stored("A9", "itemvalue"));
        assertEquals("0", stored("A9", "recordmode"));
        assertFalse(new File(photoDir, name).exists());

        // a full item asks for a deletion first and starts no camera
        while (shadowOf(rec).getNextStartedActivityForResult() != null) ;
        // Row 10 is P3, which still holds three photos.
        tap(rec, 10);
        assertEquals(rec.getString(R.string.MustDelPhotoFile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(rec).getNextStartedActivityForResult());
        // that full row's holder, rebound to the emptied item as the list recycles it, is not full
        RecyclerView.ViewHolder full = holder(rec, 10);
        ((RecyclerView) rec.findViewById(R.id.rvList)).getAdapter().bindViewHolder(full, 9);
        full.itemView.findViewById(R.id.ivSelect).performClick();
        // A camera request now starts, so the holder kept none of the full state of the item it
        // showed before.
        assertNotNull(shadowOf(rec).getNextStartedActivityForResult());
    }

    // 16e: signature (60) saved as s<id>.jpg
    @Test
    public void signatureSavedAsFile() {
        CheckItemRecordView rec = open(0);
        tap(rec, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pad = dialog.findViewById(R.id.signatureView);
        // A down, a move and an up at different points draw one stroke, so the pad has content to
        // save.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 250, 60, 0));
        dialog.findViewById(R.id.btnOK).performClick();

        assertFalse(dialog.isShowing());
        // The file is named s followed by the item id and written into the topic's photo folder.
        assertTrue(new File(photoDir, "sA2.jpg").length() > 0);
        assertEquals("sA2.jpg", stored("A2", "itemvalue"));
        assertEquals("1", stored("A2", "recordmode"));
        // The photo strip of row 2 becomes visible to show the saved signature.
        assertEquals(View.VISIBLE, row(rec, 2).findViewById(R.id.llPhotoList).getVisibility());
    }

    // 16f: GPS (52) takes a fix at most 3 minutes old, else noGPSData
    @Test
    public void gpsNeedsFreshFix() {
        addItem("G52", "A", 10, 52, 0, "");
        LocationManager manager = main.getSystemService(LocationManager.class);
        // A last known fix four minutes old is older than the three-minute limit.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(TimeUtil.currentTimeMillis() - 4 * 60 * 1000L));
        CheckItemRecordView rec = open(0);

        tap(rec, 10);
        assertEquals(rec.getString(R.string.noGPSData), ShadowToast.getTextOfLatestToast());
        assertEquals("", stored("G52", "itemvalue"));

        // simulateLocation hands a current fix to registered listeners and updates the last known
        // location; idle lets the screen handle it.
        shadowOf(manager).simulateLocation(fix(TimeUtil.currentTimeMillis()));
        AppStart.idle();
        tap(rec, 10);
        String value = stored("G52", "itemvalue");
        // Only the presence of both coordinates from fix is checked, not the stored format.
        assertTrue(value, value.contains("121.5") && value.contains("25.03"));
        assertEquals("1", stored("G52", "recordmode"));
    }

    // 16g: barcode (53): the scanner answers BarcodeValue on request 10000
    @Test
    public void barcodeValueRecorded() {
        addItem("B53", "A", 10, 53, 0, "");
        CheckItemRecordView rec = open(0);
        tap(rec, 10);
        // The assertion below fails if the tap did not start the scanner screen.
        Intent scan = AppStart.started(rec, BarcodeCaptureView.class);
        assertNotNull(scan);
        // The result Intent carries the scanned text under the BarcodeValue key.
        shadowOf(rec).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("BarcodeValue", "4710088"));
        assertEquals("4710088", stored("B53", "itemvalue"));
        assertEquals("4710088", text(rec, 10, R.id.tvCheckMode));
    }

    // 16h and its rule: a first-select item (1) blocks the other kinds until filled; it opens itself
    // and an option without the note flag saves with no note
    @Test
    public void firstSelectItemsComeFirst() {
        // Index -1 puts F1 at row 0, ahead of the sample rows, shifting them down by one; NG
        // requires a note and OK does not.
        addItem("F1", "A", -1, 1, 0, "", "OK", "NG!");
        addItem("G52", "A", 10, 52, 0, "");
        CheckItemRecordView rec = open(0);
        // The message names the first-select item by its content, which addItem sets equal to the
        // id.
        String blocked = rec.getString(R.string.SelectCheckFirst, "F1");
        // Kept so the test can show that none of the blocked taps opened a dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int position : new int[]{1, 3, 10, 11}) { // date, signature, photo, GPS
            // Resetting toasts each round makes each check see the toast of its own tap.
            ShadowToast.reset();
            tap(rec, position);
            assertEquals(blocked, ShadowToast.getTextOfLatestToast());
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(rec).getNextStartedActivityForResult());
        assertEquals("", stored("G52", "itemvalue"));

        // a save refused for a missing note, then cancelled, leaves the item unfilled
        tap(rec, 0);
        Dialog refused = ShadowDialog.getLatestDialog();
        // Option 1 is NG, whose note flag makes OK refuse to save while the note is empty.
        pick((ListView) refused.findViewById(R.id.alert_list), 1);
        refused.findViewById(R.id.btnOK).performClick();
        refused.findViewById(R.id.btnCancel).performClick();
        // Row 1 is still blocked, so the cancelled dialog stored nothing.
        tap(rec, 1);
        assertEquals(blocked, ShadowToast.getTextOfLatestToast());

        tap(rec, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Option 0 is OK, which has no note flag, so the save succeeds with an empty note.
        pick((ListView) dialog.findViewById(R.id.alert_list), 0);
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals("OK", stored("F1", "itemvalue"));
        assertEquals("", stored("F1", "itemdesc"));

        tap(rec, 1);
        // With F1 filled, row 1 opens its date picker instead of showing the toast.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    // 16h and its rule: leaving is refused while a photo item has fewer photos than its minimum;
    // exactly the minimum lets the screen close
    @Test
    public void leavingNeedsPhotoMinimum() {
        // P2 in group A holds exactly its minimum of 2; the first back press is on group C, whose
        // sample photo item is below its minimum of 1.
        addItem("P2", "A", 10, 999999, 2, "a.jpg@@b.jpg");
        CheckItemRecordView rec = open(2);
        back(rec);
        // The toast starts with the short item's content line, then PhotoCount formatted with its
        // minimum.
        assertEquals("相片\n" + rec.getString(R.string.PhotoCount, 1), ShadowToast.getTextOfLatestToast());
        assertFalse(rec.isFinishing());

        // open starts again from the topic list in main, which stays underneath the closed
        // screens.
        rec = open(0);
        back(rec);
        assertTrue(rec.isFinishing());
        // Closing reports RESULT_OK to the group card screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
    }

    /** Adds an item (options ending in "!" require a note) through the app's DAOs. */
    private void addItem(String id, String group, int inx, int mode, int minAmount, String value, String... options) {
        // Each call opens and closes its own CachedView; options are inserted at positions 0, 1, 2
        // in argument order, with a note flag of "1" or "0".
        CheckItem item = new CheckItem();
        item.put("id", id);
        item.put("itemGroup", group);
        item.put("itemInx", inx);
        item.put("content", id);
        item.put("checkMode", "");
        item.put("selectMode", mode);
        item.put("itemValue", value);
        item.put("minAmount", minAmount);
        DatabaseManager db = new CachedView(main);
        assertTrue(CheckItemDao.insert(db.getDatabase(), item));
        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            assertTrue(CheckItemListDao.insertNote(db.getDatabase(), id, i, new ContentItem(
                    option.replace("!", ""), option.endsWith("!") ? "1" : "0")));
        }
        db.close();
    }

    /** Taps the sample topic, then the group card, and shows the record screen. */
    private CheckItemRecordView open(int card) {
        RecyclerView topics = main.findViewById(R.id.rvList);
        // Position 0 is the sample topic; clicking it starts CheckMainView, and follow is given
        // that class to obtain the new screen.
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        CheckMainView cards = AppStart.follow(main, CheckMainView.class).get();
        ((GroupCardViewHolder) holder(cards, card)).headRoot.performClick();
        return AppStart.follow(cards, CheckItemRecordView.class).get();
    }

    private static RecyclerView.ViewHolder holder(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvList);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        AppStart.idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private static View row(Activity activity, int position) {
        return holder(activity, position).itemView;
    }

    private static void tap(Activity activity, int position) {
        // Every item kind is triggered through its ivSelect icon; the idle lets the dialog or
        // activity start that the tap posts run.
        row(activity, position).findViewById(R.id.ivSelect).performClick();
        AppStart.idle();
    }

    private static String text(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    private static void pick(ListView list, int position) {
        // getView builds a detached row for the position, and performItemClick fires the list's
        // item listener with that position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the end (right) icon of an edit text. */
    private static void touchEnd(EditText edit) {
        // One pixel inside the right edge lands on the end icon.
        touchAt(edit, edit.getWidth() - 1);
    }

    /** Taps an edit text x pixels from its left edge. */
    private static void touchAt(EditText edit, float x) {
        int[] at = new int[2];
        edit.getLocationOnScreen(at);
        // Only an ACTION_UP is sent, at the field's on-screen origin plus the given x and one
        // pixel down.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + x, at[1] + 1, 0));
        AppStart.idle();
    }

    private static void positive(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly so the screen's own back handling runs without a window
        // dispatching the key.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void jpeg(OutputStream out) throws Exception {
        // A one-colour 40 by 30 bitmap compressed at quality 90 gives a real JPEG for the code
        // that reads and copies photos.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static Location fix(long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // These coordinates are what gpsNeedsFreshFix looks for in the stored value.
        location.setLatitude(25.03);
        location.setLongitude(121.5);
        location.setTime(time);
        return location;
    }

    private String stored(String id, String column) {
        DatabaseManager db = new CachedView(main);
        // The column name is pasted into the SQL while the id is bound as an argument; callers
        // pass only fixed column names.
        Cursor cursor = db.getDatabase().rawQuery("select " + column + " from checkitem where id=?", new String[]{id});
        // The row must exist: with no match moveToFirst returns false and getString throws.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }
}
