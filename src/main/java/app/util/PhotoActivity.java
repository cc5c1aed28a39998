/*
 * Shows a single image file whose path arrives under "fileName", either in the launching intent's
 * extras or, after recreation, in the saved state. onCreate decodes the file into the image view
 * and shows the file name as the subtitle. An empty path or a missing file shows an error alert
 * and leaves the view blank. onSaveInstanceState writes the path back so it survives recreation.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.soho.solvira.checkitems.R;

import app.base.BaseActivity;
import app.util2.DialogUtil;
import appbar.AppBarHelper;

import java.io.File;

public class PhotoActivity extends BaseActivity {
    /**
     * 設定儲存圖檔路徑的 key
     */
    private final static String KEY_FNAME = "fileName";

    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appBar = new AppBarHelper(this, R.layout.f_imageview, false);

        super.onCreate(savedInstanceState);
        setupToolbar();

        Bundle state;
        // On first launch the path comes from the intent extras; after recreation it comes from
        // the saved bundle.
        if (savedInstanceState==null) {
            state = getIntent().getExtras();
        } else {
            state = savedInstanceState;
        }

        loadImagePath(state);

        setTitle(R.string.smPhoto);

        if (TextUtils.isEmpty(imagePath)) {
            DialogUtil.showAlert(this, R.string.error);
            return;
        } else {
            File f = new File(imagePath);
            if (!f.exists()) {
                DialogUtil.showAlert(this, R.string.error);
                return;
            }
            setSubtitle(f.getName());
            ImageView imageView = findViewById(R.id.imageView);
            Bitmap mImageBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            imageView.setImageBitmap(mImageBitmap);
        }
    }

    /**
     * A null bundle gives "". A bundle without the key gives null from getString, which
     * TextUtils.isEmpty also treats as empty.
     */
    private void loadImagePath(Bundle bundle) {
        try{
            imagePath = (bundle!=null ? bundle.getString(KEY_FNAME) : "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes under the same key that loadImagePath reads, so intent extras and saved state share
     * one format.
     */
    protected static void saveImagePath(Bundle outState, String fName) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putString(KEY_FNAME, fName);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to onCreate.
        loadImagePath(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The path is stored before super runs, so it is in the bundle that onCreate and
        // onRestoreInstanceState later receive.
        saveImagePath(outState, imagePath);
        super.onSaveInstanceState(outState);
    }

}
