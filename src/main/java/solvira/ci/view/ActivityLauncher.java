package solvira.ci.view;

import android.app.Activity;

import app.util2.FileUtil;

public class ActivityLauncher {
    public static void startSingle(Activity activity, String imagePath) {
        // Request code 5010 marks a single-image launch; 5000 marks the pair launch below.
        activity.startActivityForResult(FileUtil.createIntent(imagePath), 5010);
    }

    public static void startPair(Activity activity, String another, String main) {
        activity.startActivityForResult(FileUtil.createIntent(another, main), 5000);
    }
}
