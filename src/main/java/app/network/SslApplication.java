/*
 * Gives HTTPS connections a TLS setup that trusts a certificate loaded from an app asset, plus a
 * hostname verifier. applySsl is the entry point: for an HttpsURLConnection it builds a new
 * SSLContext from the asset named by trustAssetName and, when one is produced, installs its socket
 * factory and the verifier. While trustAssetName is null or empty no context is built, and
 * connections keep their defaults.
 */
package app.network;

import android.app.Application;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Configures the SSL socket factory and hostname verifier of HTTPS connections.
 */

public class SslApplication extends Application {
    private String          trustAssetName = null;
    /**
     * Reads the asset as one X.509 certificate and stores it as the only entry of an in-memory
     * PKCS12 keystore. That keystore then backs both the key and the trust managers. Exceptions
     * are printed and not rethrown, and null is returned only when SSLContext.getInstance fails.
     */
    private                 SSLContext createAssetSslContext(String assetName)
    {
        SSLContext sslContext = null;
        try {
            // Load the CA certificate from an asset
            sslContext = SSLContext.getInstance("TLS");
            InputStream caInput = getResources().getAssets().open(assetName);
            Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(caInput);

            // Create a KeyStore containing our trusted CAs
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("trust", ca);


            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            kmf.init(keyStore, null);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            // 用我们之前的keyStore实例初始化TrustManagerFactory,这样tmf就会信任keyStore中的CA


            // Create an SSLContext that uses our TrustManager
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return sslContext;
    }
    public HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            boolean flag;
            if ("192.168.0.10".equals(hostname))// 这里写你的域名，或写host  或则直接 return true;
                flag = true;
            else
                flag = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            return flag;
        }
    };

    private SSLContext      createSslContext()
    {
        if(trustAssetName == null || trustAssetName.length() == 0)
            return null;
        return createAssetSslContext(trustAssetName);
    }
    public void             applySsl(HttpURLConnection conn)
    {
        if(conn instanceof HttpsURLConnection){
            // A new context, with a new read of the asset, is made for every connection.
            SSLContext sslContext = createSslContext();
            if(sslContext != null) {
                SSLSocketFactory ssf = sslContext.getSocketFactory();
                HttpsURLConnection uc = (HttpsURLConnection) conn;
                uc.setSSLSocketFactory(ssf);
                uc.setHostnameVerifier(hostnameVerifier);
            }
        }
    }

}
