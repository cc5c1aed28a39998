package app.util2;

import android.os.Message;

/**
 * Message codes follow TaskLauncher: what is 9999 on success and -9999 otherwise.
 */
public interface ResultListener
{
    //ui handler routine
    void handleMessage(Message msg);

}
