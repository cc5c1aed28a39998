package solvira.ci.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.checklist.CheckMain;
import app.checklist.edit.CheckMainEditActivity;

public class CheckItemEditView extends CheckMainEditActivity {
    public static int requestCode = 1100;

    public static void start(Activity context, CheckMain main) {
        Intent intent = new Intent(context, CheckItemEditView.class);
        Bundle bundle = new Bundle();
        CheckMainEditActivity.saveCheckMain(bundle, main);
        intent.putExtras(bundle);
        // Shares request code 1100 with the other item screens, so the code alone does not tell
        // these launches apart.
        context.startActivityForResult(intent, requestCode);
    }
}
