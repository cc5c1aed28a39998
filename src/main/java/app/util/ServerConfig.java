/*
 * Holds the mutable base server URL that CheckItemsRequest prepends to its endpoint path.
 */
package app.util;

public class ServerConfig {
    // 本機端 IP
    public static String url = "http://127.0.0.1/";
}
