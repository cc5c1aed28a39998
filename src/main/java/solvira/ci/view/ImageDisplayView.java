/*
 * Opens the image screen for one image path. PhotoActivity.saveImagePath stores the path in the
 * extras. The screen starts with startActivity, so no result comes back.
 */
package solvira.ci.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.PhotoActivity;

public class ImageDisplayView extends PhotoActivity {
    public static void start(Activity context, String imagePath) {
        Intent intent = new Intent(context, ImageDisplayView.class);
        Bundle bundle = new Bundle();
        PhotoActivity.saveImagePath(bundle, imagePath);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
