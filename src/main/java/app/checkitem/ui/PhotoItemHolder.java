/*
 * Shows up to three photos stored for a check item and lets the user open or delete them. bind
 * stores the context, item, adapter and position that the click handlers need later. showPhotos
 * then splits the stored value on "@@" and loads each file found in the photo directory. A
 * confirmed delete removes the file, compacts the names and writes the rest back to the item and
 * database before the adapter redraws the row.
 */
package app.checkitem.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soho.solvira.checkitems.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.util.CachedView;
import app.data.DatabaseManager;
import app.util2.DialogUtil;
import app.util2.ValidationUtil;
import solvira.ci.view.ImageDisplayView;

public class PhotoItemHolder extends BaseItemHolder {
    public ImageView selectIcon;
    public ImageView photo1;
    public ImageView photo2;
    public ImageView photo3;
    public LinearLayout photoList;

    protected Context context;
    protected CheckItem checkItem;
    protected int position = 0;
    protected String photoDir;
    protected CheckItemAdapter adapter;
    protected boolean photoEditable = true;
    private List<ImageView> photoViews = new ArrayList<>();
    private int maxPhotos = 3;
    /**
     * File names of the shown photos, filled from index 0 up to photoCount; slots past photoCount
     * hold empty strings.
     */
    private String[] photoNames = {"", "", ""};
    /**
     * Number of photos actually loaded, which can be fewer than the names stored when a file is
     * missing.
     */
    private int photoCount = 0;

    public boolean isFull() {
        return photoCount >= maxPhotos;
    }

    public PhotoItemHolder(View itemView) {
        super(itemView);
        selectIcon = itemView.findViewById(R.id.ivSelect);
        photo1 = itemView.findViewById(R.id.ivPhoto1);
        // Each image view opens its own slot on tap and offers deletion on long press while
        // photoEditable holds. The long-press handlers return true, so the long press is consumed.
        photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhoto(0);
            }
        });
        photo1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (photoEditable) {
                    confirmDelete(0);
                }
                return true;
            }
        });
        photoViews.add(photo1);

        photo2 = itemView.findViewById(R.id.ivPhoto2);
        photo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhoto(1);
            }
        });
        photo2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (photoEditable) {
                    confirmDelete(1);
                }
                return true;
            }
        });
        photoViews.add(photo2);

        photo3 = itemView.findViewById(R.id.ivPhoto3);
        photo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhoto(2);
            }
        });
        photo3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (photoEditable) {
                    confirmDelete(2);
                }
                return true;
            }
        });
        photoViews.add(photo3);

        photoList = itemView.findViewById(R.id.llPhotoList);
    }

    private void savePhotos() {
        final String id = checkItem.getString("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String value = "";
        String separator = "";
        for (int i = 0; i < photoCount; i++) {
            value += separator + photoNames[i];
            separator = "@@";
        }
        checkItem.put("itemValue", value);
        checkItem.put("recordMode", photoCount > 0 ? 1 : 0);
        DatabaseManager databaseHelper = new CachedView(context);
        CheckItemDao.updateRecord(databaseHelper.getDatabase(), checkItem);
        databaseHelper.close();
        adapter.notifyItemChanged(position);
    }

    private boolean loadPhoto(ImageView imageView, String fileName){
        File imgFile = new  File(photoDir, fileName);
        if(!imgFile.exists()){
            return false;
        }
        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        imageView.setImageBitmap(myBitmap);
        return true;
    }

    /**
     * Keeps the slot chosen for deletion, so the dialog callback, which runs later, removes that
     * slot.
     */
    private int pendingDeletePos = 0;
    private void confirmDelete(final int position) {
        if (photoCount == 0 || photoCount <= position) {
            return;
        }
        pendingDeletePos = position;

        DialogUtil.createConfirmDialog(
                context,
                context.getString(R.string.DelData),
                context.getString(R.string.AreYouSure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                removePhoto(pendingDeletePos);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Shifts later names down one slot and blanks the last used one. With three photos and
     * position 0, names [a, b, c] become [b, c, ""] and photoCount drops to 2. The file is deleted
     * from disk before the shorter list is saved.
     */
    private void removePhoto(int position) {
        photoCount--;
        String oldFileName = photoNames[position];
        for (int i = position + 1; i <= photoCount; i++) {
            photoNames[i - 1] = photoNames[i];
        }
        photoNames[photoCount] = "";
        File oldFile = new File(photoDir, oldFileName);
        if (oldFile.exists()) {
            oldFile.delete();
        }
        savePhotos();
    }

    private void openPhoto(int position) {
        if (photoCount == 0 || photoCount <= position) {
            return;
        }
        // The context is cast to Activity, so this holder must be bound with an Activity context
        // for the viewer to start.
        ImageDisplayView.start((Activity) context, photoDir + "/" + photoNames[position]);
    }

    /**
     * Must run before any click, since the handlers rely on the context, item, adapter and photo
     * directory stored here. The check-mode text colour marks whether a value has been recorded.
     */
    public void bind(Context context, CheckItem checkItem, int position, CheckItemAdapter adapter) {
        this.context = context;
        this.checkItem = checkItem;
        this.adapter = adapter;
        this.photoDir = adapter.photoDirectory;
        this.position = position;
        bindContent(this.checkItem);
        if (this.checkItem.getInt("recordMode") == 1) {
            checkModeView.setTextColor(ValidationUtil.getColor(this.context, R.color.itemRecordTextColor));
        } else {
            checkModeView.setTextColor(ValidationUtil.getColor(this.context, R.color.itemCheckModeTextColor));
        }
        showPhotos(this.checkItem.getString("itemValue"));
    }

    protected void showPhotos(String valueString) {
        // An empty value hides the photo strip and resets the count; old bitmaps stay in the views
        // but are not visible.
        if (TextUtils.isEmpty(valueString)) {
            photoList.setVisibility(LinearLayout.GONE);
            photoCount = 0;
            return;
        }
        photoList.setVisibility(LinearLayout.VISIBLE);
        // Clearing all three views first keeps bitmaps from an earlier item from showing when this
        // holder is rebound to an item with fewer photos.
        for (int i = 0; i < this.photoViews.size(); i++) {
            photoViews.get(i).setImageBitmap(null);
        }
        photoCount = 0;
        String[] photos = valueString.trim().split("@@");

        // Only loadable files advance photoCount, so a missing file is dropped: value "a@@b@@c"
        // with b absent leaves names [a, c] and a count of 2.
        for (int i = 0; i < photos.length; i++) {
            if (loadPhoto(this.photoViews.get(photoCount), photos[i])) {
                this.photoNames[photoCount] = photos[i];
                photoCount++;
            }
        }
    }

}
