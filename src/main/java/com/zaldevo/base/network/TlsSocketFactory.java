/*
 * Provides HTTPS socket creation for Apache HttpClient whose trust comes from a supplied KeyStore
 * instead of the platform default. The constructor initializes a TLS SSLContext with trust
 * managers built from that store, and both createSocket overloads open sockets from it, so server
 * chains are checked against the store's certificates. loadCertificate turns one X.509 certificate
 * stream into such a store, createHttpClient registers the factory for https on port 443, and
 * installAsDefault applies the same context to HttpsURLConnection.
 */
package com.zaldevo.base.network;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class TlsSocketFactory extends SSLSocketFactory {
	/**
	 * Created when the field is initialized and usable only after the constructor's init call
	 * below.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TlsSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// trust only the certificates of the given key store
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(truststore);

		// No key managers are passed, so no client certificate is offered; null selects the
		// default random source.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket, the form used when a connection goes
		// through a proxy tunnel.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);

	}

	public void installAsDefault() {
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
				.getSocketFactory());
	}

	public static SSLSocketFactory createDefault() {
		SSLSocketFactory factory = null;
		try {
			new TlsSocketFactory(createEmptyKeyStore()).setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		} catch (Throwable e) {
			e.printStackTrace();
			factory = SSLSocketFactory.getSocketFactory();
		}
		return factory;
	}

	/**
	 * Loading with null stream and password initializes an empty store of the platform default
	 * type; returns null if that fails.
	 */
	public static KeyStore createEmptyKeyStore() {
		try {
			KeyStore localTrustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			localTrustStore.load(null, null);
			return localTrustStore;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Parses a single X.509 certificate and stores it under alias "ca" in a new store. Returns
     * null if parsing or store setup throws.
     */
    public static KeyStore loadCertificate(InputStream inputStream) {
        KeyStore localTrustStore = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            Certificate ca = cf.generateCertificate(bis);
            if (localTrustStore == null) {
                String keyStoreType = KeyStore.getDefaultType();
                try {
                    localTrustStore = KeyStore.getInstance(keyStoreType);
                    localTrustStore.load(null, null);
                    localTrustStore.setCertificateEntry("ca", ca);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localTrustStore;
	}

	/**
	 * Plain http goes to port 80 and https to port 443 through a TlsSocketFactory built from the
	 * given store; only the protocol version and charset are set. If building the factory throws,
	 * a DefaultHttpClient with default settings and default trust is returned instead.
	 */
	public static DefaultHttpClient createHttpClient(KeyStore localTrustStore) {
		try {
			TlsSocketFactory sf = new TlsSocketFactory(localTrustStore);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			BasicHttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			return new DefaultHttpClient(new ThreadSafeClientConnManager(
					params, registry), params);

		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}
}
