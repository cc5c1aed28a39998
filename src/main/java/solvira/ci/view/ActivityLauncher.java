package solvira.ci.view;

import android.app.Activity;

import app.util2.FileUtil;

public class ActivityLauncher {
    public static void startOpenDocument(Activity activity, String mimeType) {
        // Request code 5010 marks an open-document launch; 5000 marks the create-document launch below.
        activity.startActivityForResult(FileUtil.createIntent(mimeType), 5010);
    }

    public static void startCreateDocument(Activity activity, String mimeType, String fileName) {
        activity.startActivityForResult(FileUtil.createIntent(mimeType, fileName), 5000);
    }
}
