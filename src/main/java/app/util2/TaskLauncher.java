/*
 * Runs one BooleanStringTask on a background AsyncTask as soon as it is constructed; there is no
 * separate start call. By default it shows a non-cancelable loading dialog while the task runs.
 * When the work finishes, onPostExecute runs on the UI thread, dismisses the dialog and builds a
 * Message whose what is 9999 for true and -9999 for false. That message goes to the supplied
 * Handler if there is one, and then to the result listener. Because construction starts the task,
 * it should happen on the UI thread.
 */
package app.util2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import app.StringResIds;

public class TaskLauncher {

    /**
     * Receives the result Message; it may be null.
     */
    protected Handler handler;
    private ProgressDialog progressDialog;
    private BooleanStringTask taskCallback;
    private ResultListener resultListener;
    //-----AsyncTask <Params,Progress,Result>
    //其中，Params表示引數的型別，Progress是後臺任務完成後返回的進度值的型別，Result是後臺任務返回結果的型別。
    private BackgroundTask task;

    //use default=show progress
    public TaskLauncher(Context context, BooleanStringTask taskCallback, Handler handler) {
        // Shows the progress dialog by default.
        this(context, taskCallback, handler, true);
    }

    //2個callback
    public TaskLauncher(Context context, BooleanStringTask taskCallback, Handler handler, boolean showProgress) {
        this.taskCallback = taskCallback;
        this.handler = handler;
        // ----顯示進度
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(StringResIds.loading));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        if (showProgress)
            progressDialog.show();
        // ----start the routine;
        task = new BackgroundTask();
        // execute() is called with no arguments, so the callback's params is an empty array.
        task.execute();
    }

    private void cancelTask() {
        //cancel task
        if (task != null) {
            // Called after the task has finished, so this mainly drops the reference.
            task.cancel(true);
        }
        task = null;
    }

    //-----AsyncTask三個引數各代表的意義：
    //引數1:是執行時需要的引數型別
    //引數2:後臺執行任務的進度
    //引數3:則是後臺執行任務最後返回的結果的型別。
    private class BackgroundTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Any exception thrown by the callback is swallowed, and the task then reports false.
            Boolean result = false;
            try {
                result = taskCallback.execute(params);
            }
            catch (Exception ex) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                try {
                    // The dismiss is wrapped because the window may already be gone when the task
                    // ends.
                    if (progressDialog != null) progressDialog.dismiss();
                } catch (Exception ex) {
                }
                progressDialog = null;

                // store result to message;
                Message msg = new Message();
                // 9999 marks success and -9999 marks failure; these are the only two codes sent.
                if (result) msg.what = 9999;
                else msg.what = -9999;
                // Send result to the UI thread using the Handler object we obtained above
                if (handler != null) handler.sendMessage(msg);

                if (resultListener != null) resultListener.handleMessage(msg);

                //cancel task
                cancelTask();
            } catch (Exception ex) {
            }
        }
    }

}
