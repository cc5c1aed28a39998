/*
 * Builds POST connections for one stored URL and request body, and reads responses back as text.
 * createConnection, the ConnectionProvider entry point, joins the base URL and path, sets timeouts
 * and optional custom TLS through the inherited applySsl, and writes the body. It then hands back
 * the connection so the caller can read the status and response.
 */
package app.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest extends SslApplication implements ConnectionProvider {

    protected String        path = null;
    protected String        body = "";
    private String          baseUrl = "";
    private boolean         jsonBody = true;

    public                  HttpRequest(String baseUrl, String _path, String _body)
    {
        path = _path;
        body = _body;
        this.baseUrl = baseUrl;
    }
    @Override
    public  HttpURLConnection createConnection(){
        return openPostConnection();
    }
    /**
     * Each call opens a new connection. With jsBody true the data argument is ignored and the body
     * field is written instead.
     */
    private HttpURLConnection   httpPostConnection(String dataPath, String data, boolean jsBody)  throws IOException
    {
        URL url = new URL(dataPath);
        HttpURLConnection     conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        applySsl(conn);
        //读取超时
        conn.setReadTimeout(10000);
        //连接超时
        conn.setConnectTimeout(10000);
        //post请求方法时必须配置
        conn.setDoOutput(true);

        conn.setUseCaches(false);
        if(jsBody)
            writeJsonBody(conn);
        else
        {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            // The fixed length is the byte count of data in the default charset, which matches the
            // bytes the PrintWriter writes for it.
            conn.setFixedLengthStreamingMode(data.getBytes().length);
            PrintWriter os = new PrintWriter(conn.getOutputStream());
            os.print(data);
            os.flush();
            os.close();
        }

        return conn;
    }
    protected void          writeJsonBody(HttpURLConnection conn)  throws IOException
    {
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("Content-type", "application/json");
        OutputStream outputStream = conn.getOutputStream();

        outputStream.write(body.getBytes());
        outputStream.flush();
        outputStream.close();
    }
    public static String    readResponse(HttpURLConnection conn) throws IOException
    {

        // Lines are joined without their line terminators, so a body of "a\nb" is returned as
        // "ab".
        InputStream is   =  conn.getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer sb=new StringBuffer();
        String aline;
        while((aline = br.readLine())!=null) {
            sb.append(aline);
        }
        br.close();
        is.close();

        return sb.toString();
    }
    public HttpURLConnection openPostConnection(String dataPath, String data)  throws IOException
    {
        return httpPostConnection(dataPath, data, jsonBody);
    }
    public HttpURLConnection openPostConnection()
    {
        HttpURLConnection conn = null;
        // Any failure while opening or writing is swallowed and null is returned, which
        // HttpRequestManager reports as message code messageBase + 4.
        try {
            conn = openPostConnection(baseUrl + path, getBody());
        } catch (Exception ignored) {

        }
        return conn;
    }
    public String           getBody()
    {
        return body;
    }
}
