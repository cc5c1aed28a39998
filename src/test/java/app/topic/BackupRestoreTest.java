/*
 * Drives the topic screen's drawer backup and restore items under Robolectric and checks the
 * archive and database they leave. Each flow goes through pick and then answer. pick fires a
 * drawer item and finds the document request it started. answer serves a file through a content
 * Uri and waits for the task's toast. backup returns the written file so the restore tests can
 * feed it back, and the ZIP checks read it with zip4j directly. The toast text is the only outcome
 * signal, so each helper returns the latest toast for the caller to compare with a string
 * resource.
 */
package app.topic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.soho.solvira.checkitems.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import solvira.ci.view.AppStart;
import solvira.ci.view.TopicView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Backup into a chosen document and restore from one (jobs 9, 10). */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    // Job 9: the database goes AES-encrypted into the chosen document.
    @Test
    public void backup() throws Exception {
        TopicView main = AppStart.launch().get();
        File bak = backup(main);
        ZipFile zip = new ZipFile(bak);
        assertTrue(zip.isEncrypted());
        assertNotNull(zip.getFileHeader("CI1.db"));
        File out = new File(main.getCacheDir(), "check");
        // The archive is opened with a password built from the package name, so extraction below
        // only works if the backup used that same password.
        zip.setPassword(main.getPackageName() + "-");
        zip.extractFile("CI1.db", out.getPath());
        // Equal byte lengths of the extracted copy and the live database file show that the whole
        // file was stored.
        assertEquals(main.getDatabasePath("CI1.db").length(), new File(out, "CI1.db").length());
    }

    // Job 10: after a change, restoring the backup brings the old data back into the list; an
    // unreadable document keeps the data.
    @Test
    public void restore() throws Exception {
        ActivityController<TopicView> controller = AppStart.launch();
        TopicView main = controller.get();
        File bak = backup(main);
        AppStart.exec(main, "update topic set title='changed'");
        // Pausing and resuming makes the screen reload its list, so the adapter shows the changed
        // title before the restore runs.
        controller.pause().resume();
        RecyclerView rv = main.findViewById(R.id.rvList);
        assertEquals("changed", ((TopicAdapter) rv.getAdapter()).getItem(0).getString("title"));
        assertEquals(main.getString(R.string.process_ok), restore(main, bak));
        // Lets the refresh posted after the restore run before the table and the list are read.
        AppStart.idle();
        assertEquals(1, AppStart.count(main, "select * from topic where title='範例:吊掛用具檢點表'"));
        assertEquals("範例:吊掛用具檢點表", ((TopicAdapter) rv.getAdapter()).getItem(0).getString("title"));

        // A document that cannot be read restores nothing, not the previous restore's copy.
        AppStart.exec(main, "update topic set title='new'");
        // This file is never created, so opening it for reading throws and the task answers with
        // fileNoFound instead of restoring anything.
        assertEquals(main.getString(R.string.fileNoFound), restore(main, new File(main.getCacheDir(), "missing.bak")));
        assertEquals(1, AppStart.count(main, "select * from topic where title='new'"));
    }

    // A backup with an entry outside the database folder is refused before anything is written.
    @Test
    public void restoreRefusesEntriesOutsideDatabaseFolder() throws Exception {
        TopicView main = AppStart.launch().get();
        File bad = new File(main.getCacheDir(), "bad.zip");
        ZipFile zip = new ZipFile(bad);
        for (String name : new String[]{"CI1.db", "../outside.txt"}) {
            ZipParameters p = new ZipParameters();
            p.setSourceExternalStream(true);
            p.setFileNameInZip(name);
            // setSourceExternalStream lets zip4j add an entry from a stream under a name the test
            // chooses, with no file on disk behind it.
            zip.addStream(new ByteArrayInputStream("junk".getBytes()), p);
        }
        // Confirms that zip4j stored the parent-relative name exactly as written; otherwise the
        // refusal checked below would prove nothing.
        assertEquals("../outside.txt", ((FileHeader) zip.getFileHeaders().get(1)).getFileName());
        AppStart.exec(main, "update topic set title='kept'");
        assertEquals(main.getString(R.string.process_error), restore(main, bad));
        // The database file's grandparent is where "../outside.txt" would land if the entry were
        // resolved against the database folder.
        assertFalse(new File(main.getDatabasePath("CI1.db").getParentFile().getParentFile(), "outside.txt").exists());
        // The first entry was not written over the database either.
        assertEquals(1, AppStart.count(main, "select * from topic where title='kept'"));
    }

    /** Backs up through the drawer into a file the test picks as the document. */
    private static File backup(Activity main) throws InterruptedException {
        File bak = new File(main.getCacheDir(), "ckDB.bak");
        // The backup item is matched in pick by request code 5000; restore uses 5010.
        Intent intent = pick(main, R.id.mBackup, 5000);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.getAction());
        assertEquals("ckDB.bak", intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(main.getString(R.string.process_ok), answer(main, intent, bak));
        return bak;
    }

    private static String restore(Activity main, File doc) throws InterruptedException {
        Intent intent = pick(main, R.id.mRestore, 5010);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        return answer(main, intent, doc);
    }

    private static Intent pick(Activity main, int item, int requestCode) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        AppStart.idle();
        ShadowActivity.IntentForResult started;
        do started = shadowOf(main).getNextStartedActivityForResult();
        while (started.requestCode != requestCode);
        return started.intent;
    }

    /** Answers the document picker with the file, then waits (bounded) for the task's toast. */
    private static String answer(Activity main, Intent intent, File doc) throws InterruptedException {
        // Counting toasts first lets the wait below detect a new toast even when its text equals
        // the previous one.
        int shown = ShadowToast.shownToastCount();
        // The picker answers with a document Uri backed by the file.
        Uri uri = Uri.parse("content://docs/" + doc.getName());
        // The suppliers run only when the app opens the Uri, so a missing file fails at that
        // moment and not during registration.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> open(doc, false));
        shadowOf(main.getContentResolver()).registerOutputStreamSupplier(uri, () -> open(doc, true));
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Polls at most 300 times at 50 ms, about 15 s, and idles the main looper each round so
        // the task's result can post its toast. On timeout the older toast is returned and the
        // caller's assertion fails.
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T> T open(File file, boolean write) {
        try {
            // FileOutputStream truncates an existing file, so a later backup overwrites the
            // earlier one. A FileNotFoundException for a missing file is wrapped in
            // UncheckedIOException because the supplier cannot throw checked exceptions. The
            // unchecked cast lets one method serve both supplier types.
            return (T) (write ? new FileOutputStream(file) : new FileInputStream(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
