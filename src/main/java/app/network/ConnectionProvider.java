/*
 * Supplies the HTTP connection that HttpRequestManager uses for each request it sends.
 */
package app.network;

import java.net.HttpURLConnection;

public interface ConnectionProvider
{
    HttpURLConnection createConnection();
}
