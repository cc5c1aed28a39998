/*
 * Exercises the topic screen that shows one group per card: cards render recorded values, and the
 * menu exports, clears, saves and loads job records, while the job record list restores or deletes
 * them. Each test launches the app fresh, writes state directly through the app's DAOs or raw SQL
 * (record, saveJob, photo, AppStart.exec), opens the screen from the first topic and checks the
 * database with query. RecyclerView holders exist only after a measure and layout pass, so list,
 * card and layout force a fixed 720 by 1200 layout before any holder is looked up. Dialog buttons
 * go through approve, which idles the main looper so the handling posted by a click runs before
 * the asserts.
 */
package app.checkitems.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.checklist.JobCheckItemDao;
import app.checklist.JobRecord;
import app.checklist.JobRecordDao;
import app.data.DatabaseManager;
import app.util.AppUtils;
import app.util.CachedView;
import solvira.ci.view.AppStart;
import solvira.ci.view.CheckMainView;
import solvira.ci.view.JobRecordView;
import solvira.ci.view.TopicView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Check mode, topic screen (CheckMainView): group cards, export, clear, save and load job records. */
@RunWith(RobolectricTestRunner.class)
public class CheckItemActivityTest {
    /**
     * Id of the sample topic, and also the name of its photo folder under AppUtils.filesDir.
     */
    private static final String TOPIC = "Topic01";
    /**
     * Level colour passed to record and expected back on the row's level strip.
     */
    private static final int RED = 0xFFFF0000;

    // Job 15: cards show the recorded value, note and level colour and scroll a long group; the subtitle
    // follows a snap.
    @Test
    public void groupCards() {
        TopicView main = AppStart.launch().get();
        // B0 gets a value, a note and RED before the screen opens, so the first build of the cards
        // shows them.
        record(main, "B0", "異常", "斷絲", RED);
        for (int i = 0; i < 20; i++)
            AppStart.exec(main, "insert into checkitem (id,itemgroup,iteminx,content,selectmode) values ('X" + i + "','B'," + (10 + i) + ",'x',10)");
        CheckMainView view = open(main).get();
        RecyclerView rv = list(view);
        // The adapter count of 4 is also the total shown in the subtitle later.
        assertEquals(4, rv.getAdapter().getItemCount());
        // String.valueOf turns a null subtitle into the text null, so this asserts an empty but
        // non-null subtitle.
        assertEquals("", String.valueOf(view.getSupportActionBar().getSubtitle()));

        // Card 1 is group B, and its first row is B0.
        View card = card(rv, 1);
        assertEquals("吊索", ((TextView) card.findViewById(R.id.tvGroup)).getText().toString());
        View row = ((ViewGroup) card.findViewById(R.id.llRoot)).getChildAt(0);
        // The record text is the content line, then the value and the note, each on its own line
        // indented by a full-width space.
        assertEquals("▓ 鋼絲索的一燃間有百分之十以上的素線截斷者\n　 異常\n　 斷絲",
                ((TextView) row.findViewById(R.id.tvCheckRecord)).getText().toString());
        assertEquals(RED, ((ColorDrawable) row.findViewById(R.id.llLevel).getBackground()).getColor());

        // A long card keeps its rows' height in the screen's card list; the last row scrolls into view.
        rv.requestLayout();
        AppStart.idle();
        ViewGroup rows = rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llRoot);
        ScrollView scroll = (ScrollView) rows.getParent();
        View lastRow = rows.getChildAt(rows.getChildCount() - 1);
        scroll.fullScroll(View.FOCUS_DOWN);
        assertTrue(scroll.getScrollY() > 0);
        // Row 7 is one of the added X rows, so the last row must be as tall as its siblings rather
        // than squeezed.
        assertEquals(rows.getChildAt(7).getHeight(), lastRow.getHeight());
        // The last row's bottom, shifted by the scroll, falls within the scroll view's height.
        assertTrue(lastRow.getBottom() - scroll.getScrollY() <= scroll.getHeight());

        // The subtitle is set when the carousel settles on a card after a scroll.
        rv.scrollToPosition(0);
        layout(rv);
        // The smooth scroll lets the snap run; two seconds of looper time finish the animation and
        // the settle callback.
        rv.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
        assertTrue(last > 0);
        // The subtitle counts from one: a last visible index of 1 gives 2/4.
        assertEquals("檢查大綱:" + (last + 1) + "/4", view.getSupportActionBar().getSubtitle().toString());

        // Tapping a card's head opens the record screen of that group.
        card(rv, 1).findViewById(R.id.llHeadRoot).performClick();
        assertEquals("solvira.ci.view.CheckItemRecordView",
                shadowOf(view).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // Job 18: export warns about unfilled items, then writes data.txt + photo.zip into the chosen document.
    @Test
    public void exportResults() throws IOException {
        TopicView main = AppStart.launch().get();
        record(main, "B0", "異常", "斷絲", RED);
        // A group without items and a photo item without a value are written too.
        AppStart.exec(main, "insert into checkmain (topicid,itemgroup,iteminx,content) values ('Topic01','E',9,'e')");
        // Clearing the photo item's value leaves an item unfilled, which the export warning
        // reports.
        AppStart.exec(main, "update checkitem set itemvalue=null where selectmode=999999");
        CheckMainView view = open(main).get();
        // Written after the screen opened, the photo is in the topic folder when export zips it.
        photo("p1.jpg");

        // Menu id 1 is export; it asks for confirmation first.
        shadowOf(view).clickMenuItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(view.getString(R.string.NotFillItem) + "\n" + view.getString(R.string.AreYouSure),
                shadowOf(confirm).getMessage().toString());
        approve(confirm);

        ShadowActivity.IntentForResult request = shadowOf(view).getNextStartedActivityForResult();
        // Request code 5000 marks the create-document request whose answer carries the chosen Uri.
        assertEquals(5000, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertTrue(request.intent.getStringExtra(Intent.EXTRA_TITLE).startsWith("範例:吊掛用具檢點表-"));
        // The picker answers with a document Uri; its content goes to a stream.
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(view.getContentResolver()).registerOutputStream(document, out);
        shadowOf(view).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(document));

        Map<String, byte[]> zip = unzip(new ByteArrayInputStream(out.toByteArray()));
        // Exactly two entries: the text report and a nested photo archive.
        assertEquals(2, zip.size());
        String data = new String(zip.get("data.txt"), "UTF-8");
        // Labels come from string resources, so the expected text swaps them in; the item is
        // numbered by card 2, row 1.
        assertTrue(data, data.contains("2.1: 鋼絲索的一燃間有百分之十以上的素線截斷者\n\u3000結果: 異常\n\u3000備註: 斷絲"
                .replace("結果", view.getString(R.string.Result)).replace("備註", view.getString(R.string.note))));
        // photo.zip is itself a zip and is unpacked the same way to find the photo.
        assertTrue(unzip(new ByteArrayInputStream(zip.get("photo.zip"))).containsKey("p1.jpg"));
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The final message is exportOK formatted with the external cache directory and the
        // document Uri.
        assertEquals(String.format(view.getString(R.string.exportOK), view.getExternalCacheDir().getAbsolutePath(),
                document.toString()), message);
    }

    // Job 19: clearing resets the topic's values and deletes its photos.
    @Test
    public void clearResults() {
        TopicView main = AppStart.launch().get();
        record(main, "B0", "異常", "斷絲", RED);
        CheckMainView view = open(main).get();
        File photo = photo("p1.jpg");

        // Menu id 10 is clear; the next dialog confirms it.
        shadowOf(view).clickMenuItem(10);
        approve(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(view.getString(R.string.processFinish), ShadowToast.getTextOfLatestToast());
        // Concatenating the three columns and dropping zeros gives the empty string only when
        // value and note are empty and recordmode holds just zeros.
        assertEquals("", query(view, "select itemvalue||itemdesc||recordmode from checkitem where id='B0'").replace("0", ""));
        assertFalse(photo.exists());
        RecyclerView rv = list(view);
        // The card rebuilt after clearing no longer shows the note.
        assertFalse(cardText(card(rv, 1)).contains("斷絲"));
    }

    // Job 20: save as a new record with a title, then overwrite that record.
    @Test
    public void saveJobRecord() {
        TopicView main = AppStart.launch().get();
        record(main, "B0", "異常", "斷絲", RED);
        CheckMainView view = open(main).get();
        photo("p1.jpg");

        // Menu id 20 with no current record goes straight to the title prompt.
        shadowOf(view).clickMenuItem(20);
        input("第一次");
        // The new job's id is read back from the topic row, which now points at it.
        String jobId = query(view, "select jobid from topic where id=?", TOPIC);
        assertEquals("第一次", query(view, "select title from jobrecord where id=? and topicid=?", jobId, TOPIC));
        assertEquals("異常", query(view, "select itemvalue from jobcheckitem where jobid=? and itemid='B0'", jobId));
        // Photos are copied into a folder named after the job id.
        assertTrue(new File(AppUtils.filesDir, jobId + "/p1.jpg").exists());
        assertEquals("紀錄:第一次", view.getSupportActionBar().getSubtitle().toString());

        // With a current record, choice 0 overwrites it.
        record(view, "B0", "正常", "", 0);
        shadowOf(view).clickMenuItem(20);
        // With a current record the menu offers a list of choices, and item 0 overwrites.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Still one row, so the overwrite replaced the record's items instead of adding a second
        // record.
        assertEquals("1", query(view, "select count(*) from jobrecord"));
        assertEquals("正常", query(view, "select itemvalue from jobcheckitem where jobid=? and itemid='B0'", jobId));
    }

    // Job 21: the record list restores a record's values and photos into the topic.
    @Test
    public void loadJobRecord() {
        TopicView main = AppStart.launch().get();
        record(main, "B0", "異常", "斷絲", RED);
        ActivityController<CheckMainView> screen = open(main);
        CheckMainView view = screen.get();
        // saveJob leaves the topic's values cleared, so loading is allowed.
        String jobId = saveJob(view, "早班");

        // Menu id 21 opens the job record list.
        shadowOf(view).clickMenuItem(21);
        JobRecordView records = AppStart.follow(view, JobRecordView.class).get();
        RecyclerView rv = list(records);
        assertEquals(1, rv.getAdapter().getItemCount());
        View cell = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("早班", ((TextView) cell.findViewById(R.id.tvTitle)).getText().toString());
        // Tapping the cell restores that record and closes the list with RESULT_OK.
        cell.performClick();
        assertTrue(records.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(records).getResultCode());

        // jobcheckitem keeps no level: the restored item gets level 0, not the -9999 of a missing value.
        assertEquals("異常|斷絲|1|0", query(view,
                "select itemvalue||'|'||itemdesc||'|'||recordmode||'|'||resultlevel from checkitem where id='B0'"));
        assertEquals(jobId, query(view, "select jobid from topic where id=?", TOPIC));
        assertTrue(new File(AppUtils.filesDir, TOPIC + "/p1.jpg").exists());

        // Back on the topic screen the record's title and the restored value show; no level strip.
        shadowOf(view).receiveResult(new Intent(view, JobRecordView.class), Activity.RESULT_OK, null);
        screen.pause().resume();
        assertEquals("紀錄:早班", view.getSupportActionBar().getSubtitle().toString());
        View row = ((ViewGroup) card(list(view), 1).findViewById(R.id.llRoot)).getChildAt(0);
        assertTrue(cardText(card(list(view), 1)).contains("斷絲"));
        // Level 0 is a fully transparent colour, so the strip shows nothing.
        assertEquals(0, ((ColorDrawable) row.findViewById(R.id.llLevel).getBackground()).getColor());
    }

    // Rules: no warning once every required item is filled; nothing to save, or an empty title, saves
    // nothing; loading is refused while values are recorded.
    @Test
    public void exportSaveAndLoadRules() {
        TopicView main = AppStart.launch().get();
        CheckMainView view = open(main).get();

        // With no recorded values, saving shows emptyRecord instead of the title prompt.
        shadowOf(view).clickMenuItem(20);
        assertEquals(view.getString(R.string.emptyRecord), alertMessage());

        record(view, "B0", "異常", "", 0);
        shadowOf(view).clickMenuItem(20);
        // A title of only spaces is refused.
        input("  ");
        assertEquals(view.getString(R.string.must_input_data), ShadowToast.getTextOfLatestToast());
        assertEquals("0", query(view, "select count(*) from jobrecord"));
        // The topic keeps an empty jobid when nothing was saved.
        assertEquals("", query(view, "select jobid from topic where id=?", TOPIC));

        // A value is recorded, so loading is refused with mustClearData and no list starts.
        shadowOf(view).clickMenuItem(21);
        assertEquals(view.getString(R.string.mustClearData), alertMessage());
        assertNull(shadowOf(view).getNextStartedActivityForResult());

        DatabaseManager db = new CachedView(view);
        Cursor c = db.getDatabase().rawQuery("select id from checkitem", null);
        // Filling every item removes the unfilled warning, leaving only AreYouSure.
        while (c.moveToNext())
            record(view, c.getString(0), "v", "", 0);
        c.close();
        db.close();
        shadowOf(view).clickMenuItem(1);
        assertEquals(view.getString(R.string.AreYouSure), alertMessage());
    }

    // Rule: deleting a record removes its row, its items and its photo directory.
    @Test
    public void deleteJobRecord() {
        TopicView main = AppStart.launch().get();
        CheckMainView view = open(main).get();
        record(view, "B0", "異常", "", 0);
        String jobId = saveJob(view, "早班");
        File dir = new File(AppUtils.filesDir, jobId);
        assertTrue(dir.isDirectory());

        shadowOf(view).clickMenuItem(21);
        JobRecordView records = AppStart.follow(view, JobRecordView.class).get();
        RecyclerView rv = list(records);
        // ivDel on the first cell asks for confirmation before anything is deleted.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDel).performClick();
        approve(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("0", query(view, "select count(*) from jobrecord"));
        assertEquals("0", query(view, "select count(*) from jobcheckitem"));
        assertFalse(dir.exists());
        // A layout pass applies the adapter change before the count is read.
        layout(rv);
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    private static ActivityController<CheckMainView> open(TopicView main) {
        // Clicking the first topic starts CheckMainView; its controller is returned so a test can
        // drive the lifecycle, as loadJobRecord does.
        list(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        return AppStart.follow(main, CheckMainView.class);
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvList);
        AppStart.idle();
        layout(rv);
        return rv;
    }

    private static void layout(RecyclerView rv) {
        // Exact measure specs give a fixed 720 by 1200 size because the test has no window to size
        // the list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1200);
    }

    /** The carousel shows one card at a time: scrolls to it first. */
    private static View card(RecyclerView rv, int position) {
        // Scrolling and then laying out attaches the card, so its holder can be found.
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String cardText(View card) {
        ViewGroup rows = card.findViewById(R.id.llRoot);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++)
            sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.tvCheckRecord)).getText()).append('\n');
        return sb.toString();
    }

    /** Records a value as the record screen does: the item bean with recordMode 1, saved by updateRecord. */
    private static void record(Context context, String id, String value, String desc, int level) {
        CheckItem item = new CheckItem(id, "", 0, "", "", value, desc, 1, 10, 0, "", "", level);
        // A fixed update time keeps repeated runs identical.
        item.put("updateTime", "2024-01-02 03:04");
        DatabaseManager db = new CachedView(context);
        assertTrue(CheckItemDao.updateRecord(db.getDatabase(), item));
        db.close();
    }

    /** A job record of the current values and photos, made with the app's DAOs; the values are then cleared. */
    private static String saveJob(Context context, String title) {
        File photo = photo("p1.jpg");
        JobRecord job = new JobRecord("-1", title, TOPIC, "2024-01-02 03:04");
        DatabaseManager db = new CachedView(context);
        assertTrue(JobRecordDao.saveRecord(db.getDatabase(), job));
        // After saveRecord the bean's id field is read as the new job's id.
        String jobId = job.getString("id");
        // The job's items are copied from the topic's current values before those values are
        // reset.
        assertTrue(JobCheckItemDao.addItemsForJob(db.getDatabase(), TOPIC, jobId));
        assertTrue(CheckItemDao.resetTopicValues(db.getDatabase(), TOPIC));
        db.close();
        // The topic's photo folder is copied under the job id, then the photo is deleted so the
        // topic looks cleared.
        AppUtils.copyDirectory(photo.getParentFile(), new File(AppUtils.filesDir, jobId));
        assertTrue(photo.delete());
        return jobId;
    }

    /** A photo file in the topic's folder, as the camera item leaves it. */
    private static File photo(String name) {
        File f = new File(AppUtils.filesDir, TOPIC + "/" + name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A few bytes are enough because these tests only copy, zip and delete the file.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        } catch (IOException e) {
            // An IOException becomes an AssertionError so callers need no throws clause.
            throw new AssertionError(e);
        }
        return f;
    }

    private static void input(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etInput)).setText(text);
        approve(dialog);
    }

    /** Taps the dialog's approve button; the dialog hands the click on through the looper. */
    private static void approve(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Map<String, byte[]> unzip(InputStream in) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // Each entry is read to its end; read returns -1 there, which ends the inner loop.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                for (int n; (n = zip.read(buf)) > 0; )
                    bytes.write(buf, 0, n);
                entries.put(e.getName(), bytes.toByteArray());
            }
        }
        return entries;
    }

    private static String query(Context context, String sql, String... args) {
        DatabaseManager db = new CachedView(context);
        // Arguments bind to the ? placeholders in order; an empty varargs array binds none.
        Cursor c = db.getDatabase().rawQuery(sql, args);
        // null is returned when no row matches, instead of throwing.
        String result = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return result;
    }
}
