/*
 * Runs HTTP requests on a background polling thread and reports each outcome to a Handler as
 * Message codes offset by messageBase. Callers hand over a ConnectionProvider with setProvider.
 * The loop, started by start or ensureRunning, picks it up on its next 100 ms pass and, while
 * enabled, sends a request once the interval has passed or a send was triggered. The provider, the
 * message base and the flags are shared between caller threads and the loop thread, and only the
 * provider handoff is synchronized.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.util2.ValidationUtil;

import java.net.HttpURLConnection;

public class HttpRequestManager {
    private int                     messageBase = 0;
    private Handler	                handler;
    /**
     * Static, so one dialog is shown at a time across every manager, and showing another first
     * dismisses the current one.
     */
    private static ProgressDialog   progressDialog;
    private int                     intervalMs = 1000;
    private boolean                 autoStart = false;
    /**
     * -1 means no pending change. Otherwise the loop adopts this value as messageBase when it
     * takes the next pending provider.
     */
    private int                     pendingMessageBase = -1;
    private boolean                 sendNow = false;
    private boolean                 running = false,enabled = false;
    ConnectionProvider              activeProvider = null;
    ConnectionProvider              pendingProvider = null;
    boolean                         cancelRequested = false;
    private volatile Thread         loopThread = null;
    public HttpRequestManager(Handler handler,int messageBase){
        this.handler = handler;
        this.messageBase = messageBase;
    }
    public static void showProgressById(Context context, int titleId, int messageId)
    {
        showProgressDialog(context, context.getString(titleId), context.getString(messageId));
    }
    public static void showProgressDialog(Context context, String title, String message)
    {
        if (progressDialog != null)
            dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Sends messageBase + 2 with the response text in obj for HTTP 200, + 3 for any other status,
     * and + 4 when no connection was made or an exception was thrown. obj is an empty string in
     * every case except + 2.
     */
    private void            executeRequest(final String data) {
        Message msg = new Message();
        String result = "";
        HttpURLConnection  conn = null;
        try {

            conn = activeProvider.createConnection();
            if(conn != null) {
                int h = conn.getResponseCode();
                if (h == HttpURLConnection.HTTP_OK) {
                    //得到服务端的返回码是否连接成功
                    msg.what = 2;
                    result = HttpRequest.readResponse(conn);

                } else {
                    msg.what = 3;
                    ValidationUtil.logDebug("Http code:" + h);
                }
            }
            else
                msg.what = 4;

        } catch (Exception ex) {
            msg.what = 4;
            ex.printStackTrace();
        }
        if(conn != null){

            try {
                conn.disconnect();
            }catch (Exception ignored){}

        }

        msg.what += messageBase;
        msg.obj = result;
        handler.sendMessage(msg);

        // Unless autoStart is set, the provider is cleared after one request, so each setProvider
        // call yields a single request.
        if(! autoStart)
            activeProvider = null;
    }
    public static void      dismissProgress()
    {
        try {
            if (progressDialog != null)
                progressDialog.cancel();
        }catch (Exception ignored){

        }
        progressDialog = null;

    }
    private void            startLoop()
    {
        running = true;
        loopThread = new Thread(new Runnable(){
            @Override
            public void run() {
                // Starts far above intervalMs so the first request goes out on the first enabled
                // pass.
                int sinceSend = 9999999;
                // A loop replaced by a newer one ends, even when running was set again.
                while(running && loopThread == Thread.currentThread()) {
                    try {
                        if (cancelRequested) {
                            cancelRequested = false;
                            activeProvider = null;
                        } else {
                            if (pendingProvider != null) {
                                synchronized (HttpRequestManager.this) {
                                    activeProvider = pendingProvider;
                                    pendingProvider = null;
                                }
                                if (pendingMessageBase != -1) {
                                    messageBase = pendingMessageBase;
                                    pendingMessageBase = -1;
                                }
                            }
                            if (activeProvider != null&&enabled)
                            {
                                // sinceSend grows by 100 per pass, so with intervalMs 1000 a
                                // provider that stays active is sent about every ten passes, plus
                                // the time the request takes.
                                if (sinceSend >= intervalMs || sendNow) {
                                    sendNow = false;
                                    Message msg = new Message();
                                    // messageBase + 1 announces a request before it runs.
                                    msg.what = messageBase + 1;
                                    handler.sendMessage(msg);
                                    executeRequest("");
                                    sinceSend = 0;
                                }
                            }
                        }

                        Thread.sleep(100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    sinceSend += 100;
                }

            }
        });
        loopThread.start();
    }
    public void             triggerSend()
    {
        sendNow = true;
    }
    public void             setProvider(ConnectionProvider _provider)
    {
        synchronized (this) {
            pendingProvider = _provider;
        }

        // Without autoStart, the new provider is sent on the loop's next pass instead of waiting
        // for the interval.
        if(! autoStart)
            triggerSend();
    }
    public void             stop()
    {
        dismissProgress();
        enabled = false;
        // The loop thread exits after it finishes its current pass. A request that is already
        // running is not interrupted.
        running = false;
    }
    public void start(){
        ensureRunning();
        enabled = true;
    }
    public void             ensureRunning()
    {
        if(! running)
            startLoop();
    }

}
