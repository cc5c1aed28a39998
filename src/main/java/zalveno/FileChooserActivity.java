/*
 * Lets the user browse external storage, starting at its root and never going above it, to pick a
 * folder, an existing file or a name to save under, and returns the choice to the calling
 * activity. onCreate reads the intent extras into the mode, the extension filter and the
 * auto-confirm flag, lays out the views, then opens the root. Each tap goes through onItemClick to
 * open, which either relists a folder via fillList or puts a file name in the input box and may
 * confirm at once. confirmSelection checks the name, builds the full path and finishes with
 * folder, name, path and password in the result intent.
 */
package zalveno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.DrawableResIds;
import app.IdRes;
import app.LayoutRes;
import app.StringResIds;
import app.util2.DialogUtil;
import app.util2.ValidationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ファイルやフォルダの選択UI。およびファイルの存在チェックを行う。
 */
public class FileChooserActivity extends Activity implements OnItemClickListener {
    public static String RESULT_FILE = "resultFile"; // ファイル名
    public static String RESULT_PSWD = "resultPswd"; // パスワード
    public static String RESULT_FOLDER_FILE = "resultFolderFile"; // フォルダ名を含めたファイル名
    public static String EXTRA_MODE = "setMode"; // 動作モード
    public static String EXTRA_FILE_TYPE = "setFileType"; // ファイルの種類
    public static String EXTRA_SELECT_FILE = "selectFile"; // ファイル選択
    public static String EXTRA_SELECT_ONLY = "selectOnly"; // 単純な選択
    public static String EXTRA_USE_ENTER = "useEnter"; // 決定ボタン
    public static String EXTRA_FNAME_CAPTION = "fnameCaption"; // 入力ボックスの見出し
    public static String EXTRA_SAVE_FILE = "saveFile"; // 保存
    public static String EXTRA_PASSWORD_INPUT = "passwordInput"; // パスワード入力もあるか

    // 抜き出されたフォルダ
    public static String EXTRA_RESULT_FOLDER = "resultFolder";

    /**
     * Folder lists only directories and returns the current folder; File lists filtered files and
     * requires the chosen file to exist; SaveFile lists them too but accepts a new name.
     */
    private enum FileMode {
        File, Folder, SaveFile
    }

    /**
     * Both currentDir and rootDir start here, and goUp compares against rootDir to stop at this
     * level.
     */
    private final String rootPath = Environment.getExternalStorageDirectory().toString(); // ルートフォルダ
    /**
     * Rows backing the list adapter; onItemClick indexes it by the tapped position, so it must
     * keep the order fillList builds.
     */
    private ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private File currentDir = new File(rootPath); // 現在のフォルダ
    private File rootDir = new File(rootPath); // ルートフォルダ
    private String currentPath = ""; // 現在のパス
    private ListView fileList; // バインドするリスト
    private String parentLabel; // 親フォルダを示すラベル
    private String fileName = ""; // ファイル名
    private String extFilter = ""; // 拡張子フィルタ。空文字列または".*"の場合はすべてのファイルを示す
    private EditText fileNameInput; // 動作がファイルまたは保存の場合の、ファイル名入力欄
    private EditText passwordInput; // パスワード欄
    private String nameKey = "name"; // マップの項目名
    private String iconKey = "img"; // マップの項目名
    /**
     * Recomputed in onCreate; when true, a tapped file is returned at once and the select button
     * is hidden.
     */
    private boolean autoConfirm = true; // 自動的に選択するか否か
    private boolean hasPassword = false; // パスワードを扱うか否か
    private FileMode mode = FileMode.Folder; // 動作モード

    // 最初に開く
    private void openRoot() {
        open(rootDir);
    }

    // パスを指定して開く
    // フォルダの場合はファイルリストを更新
    // ファイルの場合は、フォルダとファイルを取得して、確定する
    private void open(File path) {
        // A folder replaces the listing and clears any chosen name; anything else is treated as a
        // file whose name goes into the input box, and confirmSelection reads it back from there.
        if (path.isDirectory()) {
            currentDir = path;
            fillList(path.listFiles());
            currentPath = path.getPath();
            fileName = "";
            setTitle(currentPath);
        } else {
            fileName = path.getName();
            fileNameInput.setText(fileName);
            if (autoConfirm) {
                confirmSelection();
            }
        }
    }

    // ファイルリストを更新
    private void fillList(File[] files) {
        ValidationUtil.logDebug("fill: " + files);
        items.clear();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // カレントフォルダがルートでない場合、親フォルダの項目を最上位に加える
        if (!currentDir.equals(rootDir)) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put(nameKey, parentLabel);
            item.put(iconKey, DrawableResIds.file_paranet);
            items.add(item);
        }

        // listFiles gives null when the folder can't be read, which leaves only the parent row.
        if (files != null) {
            NameComparator comparator = new NameComparator(nameKey);
            ArrayList<Map<String, Object>> entries = new ArrayList<Map<String, Object>>();
            // Folders are gathered and sorted first, then files in a second pass, so every folder
            // row comes before every file row.
            for (File file : files) {
                if (file.isDirectory()) {
                    entries.add(createItem(file));
                }
            }
            if (!entries.isEmpty()) {
                Collections.sort(entries, comparator);
            }
            for (Map<String, Object> d : entries) {
                items.add(d);
            }
            entries.clear();

            // Folder mode shows no files at all.
            if (mode != FileMode.Folder) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        String lowerName = file.getName().toLowerCase(Locale.getDefault());
                        ValidationUtil.logDebug("file: " + lowerName);
                        // extFilter was lowercased in onCreate, so the match ignores case:
                        // "Notes.TXT" becomes "notes.txt" and passes a ".txt" filter.
                        if (extFilter.length() == 0 || extFilter.equals(".*") || lowerName.endsWith(extFilter)) {
                            entries.add(createItem(file));
                        }
                    }
                }
                if (!entries.isEmpty()) {
                    Collections.sort(entries, comparator);
                }
                for (Map<String, Object> d : entries) {
                    items.add(d);
                }
                entries.clear();
            }
        }

        // A fresh adapter over the same items list is set on every refresh.
        SimpleAdapter adapter = new SimpleAdapter(this, items, LayoutRes.file_row, new String[] { nameKey, iconKey },
                new int[] { IdRes.name, IdRes.img });
        fileList.setAdapter(adapter);
    }

    // アイテムの作成
    private Map<String, Object> createItem(File file) {
        Map<String, Object> item = new HashMap<String, Object>();
        if (file.isDirectory()) {
            item.put(iconKey, DrawableResIds.directory);
            // The trailing slash marks folders in the list; onItemClick passes the name with it to
            // new File, which drops a trailing separator.
            item.put(nameKey, file.getName() + "/");
        } else {
            item.put(iconKey, DrawableResIds.file_doc);
            item.put(nameKey, file.getName());
        }
        return item;
    }

    // 確定ボタンを押したときの処理
    private void confirmSelection() {
        // In Folder mode fileName is empty after open, so the result is the current folder itself,
        // with the path being currentPath plus a slash.
        if (mode != FileMode.Folder) {
            // ファイルが選択された場合
            fileName = fileNameInput.getText().toString().trim();
            if (fileName.length() == 0) {
                DialogUtil.showShortToast(this, getString(StringResIds.must_input_filename));
                return;
            }
            // The extension is added only when the name lacks it in any case, for example "memo"
            // with ".txt" becomes "memo.txt" and "A.TXT" stays.
            if (!extFilter.equals(".*")) {
                if (!fileName.toLowerCase(Locale.getDefault()).endsWith(extFilter)) {
                    fileName += extFilter;
                }
            }
        }
        // Joins folder and name with exactly one slash: "/sdcard" and "a.txt" give
        // "/sdcard/a.txt", while a current path of "/" gives "/a.txt".
        String folderFilePath = currentPath + fileName;
        if (!currentPath.endsWith("/")) {
            folderFilePath = currentPath + "/" + fileName;
        }
        // Only File mode requires an existing file; SaveFile may name a new one.
        if (mode == FileMode.File && !new File(folderFilePath).exists()) {
            DialogUtil.showShortToast(this, getString(StringResIds.fileNoFound));
            return;
        }
        // 上位の画面に、フォルダ、ファイル名、フルパスファイル名、パスワード文字列を渡す
        Intent it = new Intent();
        it.putExtra(EXTRA_RESULT_FOLDER, currentPath);
        it.putExtra(RESULT_FILE, fileName);
        it.putExtra(RESULT_FOLDER_FILE, folderFilePath);
        // The password field is read even when its row is hidden.
        it.putExtra(RESULT_PSWD, passwordInput.getText().toString());
        setResult(Activity.RESULT_OK, it);
        finish();
    }

    // 親パスに移動
    private void goUp() {
        // Going up stops at the storage root, which keeps browsing inside it.
        if (currentDir.equals(rootDir)) {
            Toast.makeText(this, getString(StringResIds.atRoot), Toast.LENGTH_SHORT).show();
            return;
        }
        // getParent is null only for a filesystem root, so this guards the call below.
        if (currentDir.getParent() != null) {
            open(currentDir.getParentFile());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.file_listshow);
        // Must be set before openRoot, because fillList labels the parent row with it and
        // onItemClick matches taps against it.
        parentLabel = getString(StringResIds.paranetDir);
        Bundle arguments = getIntent().getExtras();
        fileNameInput = findViewById(IdRes.etFileName);
        TextView selectCaption = findViewById(IdRes.selectCaption);
        hasPassword = arguments.getBoolean(EXTRA_PASSWORD_INPUT);
        passwordInput = findViewById(IdRes.etPassword);
        String modeExtra = arguments.getString(EXTRA_MODE);
        selectCaption.setText(getString(StringResIds.folderSelectCaption));
        // Without a mode extra the screen stays in Folder mode with an empty filter; an
        // unrecognised mode string also keeps Folder but still reads the filter.
        if (modeExtra != null) {
            if (modeExtra.equals(EXTRA_SAVE_FILE)) {
                mode = FileMode.SaveFile;
                selectCaption.setText(getString(StringResIds.saveFileCaption));
            } else if (modeExtra.equals(EXTRA_SELECT_FILE)) {
                mode = FileMode.File;
                selectCaption.setText(getString(StringResIds.fileSelectCaption));
            }
            extFilter = arguments.getString(EXTRA_FILE_TYPE);
            // A missing or empty type means all files and is shown as ".*"; since confirmSelection
            // skips ".*", no extension is appended then.
            if (extFilter == null || extFilter.equals("")) {
                extFilter = ".*";
            }
            ((TextView) findViewById(IdRes.tvExtName)).setText(extFilter);
            if (extFilter == null) {
                extFilter = "";
            }
            // Lowercasing here lets fillList and confirmSelection compare it against lowercased
            // names.
            extFilter = extFilter.toLowerCase(Locale.getDefault());
        }
        // The list and its listener are set up before openRoot fills it.
        fileList = findViewById(IdRes.lsList);
        fileList.setOnItemClickListener(this);
        findViewById(IdRes.btnBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        final Button selectButton = findViewById(IdRes.btnSelect);
        selectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        // Instant confirm applies only to File mode without a password; EXTRA_USE_ENTER turns it
        // off so the select button is used instead.
        autoConfirm = mode == FileMode.File && !hasPassword;
        if (arguments.getBoolean(EXTRA_USE_ENTER)) {
            autoConfirm = false;
        }
        if (autoConfirm == true) {
            selectButton.setVisibility(View.GONE);
        }
        // Select-only hides both the name and password rows; otherwise the password row shows only
        // when it was asked for.
        if (arguments.getBoolean(EXTRA_SELECT_ONLY)) {
            findViewById(IdRes.llPassword).setVisibility(View.GONE);
            findViewById(IdRes.llFilename).setVisibility(View.GONE);
        } else if (!hasPassword) {
            findViewById(IdRes.llPassword).setVisibility(View.GONE);
        }
        String fnameCaption = arguments.getString(EXTRA_FNAME_CAPTION);
        if (fnameCaption != null) {
            ((TextView) findViewById(IdRes.tvFileName)).setText(fnameCaption);
        }
        openRoot();
    }

    // 終了時
    @Override
    protected void onDestroy() {
        items.clear();
        super.onDestroy();
    }

    // リストの選択時
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // SimpleAdapter uses the position as the item id, so this is the row index into items.
        int position = (int) fileList.getItemIdAtPosition(pos);
        String fileName = items.get(position).get(nameKey).toString();
        // The parent row is recognised by its label text rather than by its position.
        if (fileName.equals(parentLabel)) {
            goUp();
        } else {
            open(new File(currentDir, fileName));
        }
    }

    // キーのフック
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back climbs one folder instead of leaving, and is consumed even at the root, where goUp
        // only shows a toast; menu cancels the chooser.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goUp();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ソートのためのコアクラス
    public class NameComparator implements Comparator<Map<String, Object>> {
        private String key;

        public NameComparator(String key) {
            this.key = key;
        }

        // ソートの本体処理
        @Override
        public int compare(final Map<String, Object> map1, final Map<String, Object> map2) {
            // Compares lowercased names so sorting ignores case, for example "b/" sorts before
            // "C/".
            return map1.get(key).toString().toLowerCase(Locale.getDefault())
                    .compareTo(map2.get(key).toString().toLowerCase(Locale.getDefault()));
        }
    }

}
