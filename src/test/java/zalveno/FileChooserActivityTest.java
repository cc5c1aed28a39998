/*
 * Drives FileChooserActivity as a caller would. start launches the app, starts the chooser for a
 * result from TopicView with the test's extras, and builds it through AppStart.follow. Each test
 * makes files under the external storage directory, then uses find and tap to locate list rows by
 * their "name" entry and click them. The outcome is read from the activity shadow's result code
 * and intent or from the latest toast, across file, save and folder modes.
 */
package zalveno;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.soho.solvira.checkitems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import solvira.ci.view.AppStart;
import solvira.ci.view.TopicView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the folder / file / save-name chooser and the result it returns. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {
    /**
     * Every expected title and result path is built from this directory, so the assertions hold
     * wherever the environment puts it.
     */
    private final File root = Environment.getExternalStorageDirectory();

    // File mode with a type filter: open a folder, only matching files listed, a tap returns it.
    @Test
    public void selectFile() throws Exception {
        File docs = new File(root, "Docs");
        docs.mkdirs();
        // The name ends in ".TXT" while the filter is ".txt", so the listing assertion below also
        // shows the match ignores case; b.bak must be left out.
        new File(docs, "a.TXT").createNewFile();
        new File(docs, "b.bak").createNewFile();
        FileChooserActivity chooser = start(new Intent()
                .putExtra(FileChooserActivity.EXTRA_MODE, FileChooserActivity.EXTRA_SELECT_FILE)
                .putExtra(FileChooserActivity.EXTRA_FILE_TYPE, ".txt"));
        // In file mode the select button is hidden, because tapping a file row returns it
        // directly.
        assertEquals(View.GONE, chooser.findViewById(R.id.btnSelect).getVisibility());

        // Folder rows are named with a trailing slash, which tells them apart from file rows with
        // the same name.
        tap(chooser, "Docs/");
        // the folder shows in the action bar
        assertEquals(docs.getPath(), chooser.getActionBar().getTitle().toString());
        ListView list = chooser.findViewById(R.id.lsList);
        // The two rows are the parent row and a.TXT; b.bak is left out by the type filter.
        assertEquals(2, list.getAdapter().getCount());   // parent row and a.TXT
        tap(chooser, "a.TXT");

        // The tap on a file row both sets the result and finishes the chooser.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(docs.getPath(), result.getStringExtra(FileChooserActivity.EXTRA_RESULT_FOLDER));
        assertEquals("a.TXT", result.getStringExtra(FileChooserActivity.RESULT_FILE));
        // The folder and the file name are joined with a single "/".
        assertEquals(docs.getPath() + "/a.TXT", result.getStringExtra(FileChooserActivity.RESULT_FOLDER_FILE));
        // Without EXTRA_PASSWORD_INPUT the password comes back as an empty string, not null.
        assertEquals("", result.getStringExtra(FileChooserActivity.RESULT_PSWD));
    }

    // Save mode with password: empty name refused, extension added, password returned;
    // the parent row and Back climb no higher than the root.
    @Test
    public void saveFileWithPassword() {
        new File(root, "Sub").mkdirs();
        FileChooserActivity chooser = start(new Intent()
                .putExtra(FileChooserActivity.EXTRA_MODE, FileChooserActivity.EXTRA_SAVE_FILE)
                .putExtra(FileChooserActivity.EXTRA_FILE_TYPE, ".bak")
                .putExtra(FileChooserActivity.EXTRA_PASSWORD_INPUT, true));
        tap(chooser, "Sub/");
        // The parent row, labelled with R.string.paranetDir, leads from Sub back up to the root.
        tap(chooser, chooser.getString(R.string.paranetDir));
        assertEquals(root.getPath(), chooser.getTitle().toString());
        // onKeyDown is called directly rather than through key dispatch; at the root it shows the
        // atRoot toast instead of climbing higher.
        chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(chooser.getString(R.string.atRoot), ShadowToast.getTextOfLatestToast());

        // With the name field empty, the click only shows the must_input_filename toast and the
        // chooser stays open.
        chooser.findViewById(R.id.btnSelect).performClick();
        assertEquals(chooser.getString(R.string.must_input_filename), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());

        ((EditText) chooser.findViewById(R.id.etFileName)).setText("backup");
        ((EditText) chooser.findViewById(R.id.etPassword)).setText("pw");
        // "backup" has no extension, so ".bak" from EXTRA_FILE_TYPE is appended, giving backup.bak
        // in the current (root) folder.
        chooser.findViewById(R.id.btnSelect).performClick();
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("backup.bak", result.getStringExtra(FileChooserActivity.RESULT_FILE));
        assertEquals(root.getPath() + "/backup.bak", result.getStringExtra(FileChooserActivity.RESULT_FOLDER_FILE));
        assertEquals("pw", result.getStringExtra(FileChooserActivity.RESULT_PSWD));
    }

    // Folder mode (no mode extra): only folders listed, the chosen folder is returned.
    @Test
    public void selectFolder() throws Exception {
        new File(root, "Pics").mkdirs();
        new File(root, "loose.txt").createNewFile();
        // No EXTRA_MODE is given, so the chooser runs in folder mode; EXTRA_SELECT_ONLY hides the
        // file-name row checked next.
        FileChooserActivity chooser = start(new Intent().putExtra(FileChooserActivity.EXTRA_SELECT_ONLY, true));
        assertEquals(View.GONE, chooser.findViewById(R.id.llFilename).getVisibility());
        // Files are not listed in folder mode, so find returns -1 for loose.txt.
        assertEquals(-1, find(chooser, "loose.txt"));
        tap(chooser, "Pics/");
        // After Pics is opened, the select button returns the current folder.
        chooser.findViewById(R.id.btnSelect).performClick();
        Intent result = shadowOf(chooser).getResultIntent();
        String pics = new File(root, "Pics").getPath();
        assertEquals(pics, result.getStringExtra(FileChooserActivity.EXTRA_RESULT_FOLDER));
        // In folder mode RESULT_FOLDER_FILE is the folder followed by "/" and no file name.
        assertEquals(pics + "/", result.getStringExtra(FileChooserActivity.RESULT_FOLDER_FILE));
    }

    /** Starts the chooser for a result from the launched app, as a caller would. */
    private static FileChooserActivity start(Intent extras) {
        TopicView main = AppStart.launch().get();
        // Request code 1 is not checked; follow finds the intent by its target class.
        main.startActivityForResult(new Intent(main, FileChooserActivity.class).putExtras(extras), 1);
        return AppStart.follow(main, FileChooserActivity.class).get();
    }

    private static int find(FileChooserActivity chooser, String name) {
        ListView list = chooser.findViewById(R.id.lsList);
        // Adapter items are maps keyed by "name"; the first row that matches wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name")))
                return i;
        return -1;
    }

    private static void tap(FileChooserActivity chooser, String name) {
        int pos = find(chooser, name);
        // The message names the missing row when a listing does not have it.
        assertTrue(name + " listed", pos >= 0);
        ListView list = chooser.findViewById(R.id.lsList);
        // With a null view, performItemClick still calls the list's item click listener with the
        // row's position and id.
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
    }
}
