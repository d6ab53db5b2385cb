/*
 * Plugs TLS into Apache HttpClient's socket-factory interfaces. Sockets come from a lazily built
 * TLS context that uses the provider's default key and trust managers, not the bundled CA that
 * ManagementClient installs. connectSocket binds if asked, connects with the timeouts taken from
 * HttpParams and completes the handshake. It then checks the host name with HttpsURLConnection's
 * process-wide default verifier, which ManagementClient.callService replaces. All instances
 * compare equal.
 */
package com.honeywell.his.ha.dc.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory that creates sockets from a TLS context.
 */
public class TlsSocketFactory implements SocketFactory, LayeredSocketFactory {
    // Get a TLS context
    private SSLContext sslContext = null;

    private static SSLContext createTlsContext() throws IOException {
        try {
            SSLContext t = SSLContext.getInstance("TLS");
            // Null arguments make the provider fall back to its default key managers, trust
            // managers and random source.
            t.init(null, null, null);
            return t;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private SSLContext getSslContext() throws IOException {
        // Built once per factory instance on first use and reused afterwards.
        if (sslContext == null) {
            sslContext = createTlsContext();
        }
        return sslContext;
    }

    /**
     * Implement {@link SocketFactory#connectSocket(Socket, String, int, InetAddress, int, HttpParams)}
     */
    @SuppressWarnings("deprecation")
    public Socket connectSocket(Socket socket,
                                String host, int port,
                                InetAddress localAddress,
                                int localPort,
                                HttpParams params)
        throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A caller-supplied socket must already be an SSLSocket or the cast throws; otherwise a
        // fresh unconnected socket comes from the TLS context.
        SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binding happens only when a local address or a positive port is requested. A negative
        // port becomes 0 so the system picks an ephemeral port, and a null address means any local
        // interface.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa =
                new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }

        // As in java.net.Socket, a connection timeout of 0 waits indefinitely; the read timeout is
        // set only after connecting.
        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        // The handshake is forced here so that the session exists for the hostname check. On a
        // mismatch the socket is closed before the SSLException is thrown.
        sslSocket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
            sslSocket.close();
            throw new SSLException("Certificate does not match host name " + host);
        }
        return sslSocket;
    }

    /**
     * Implement {@link SocketFactory#createSocket()}
     */
    public Socket createSocket()
        throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    /**
     * Implement {@link Object#equals(Object)}
     */
    @Override
    public boolean equals(Object obj) {
        // Any two instances of this exact class are equal, and hashCode below matches that by
        // returning the class hash.
        return ((obj != null) && obj.getClass().equals(TlsSocketFactory.class));
    }

    /**
     * Implement {@link Object#hashCode()}
     */
    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

    /**
     * Implement {@link LayeredSocketFactory#createSocket(Socket, String, int, boolean)}
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
        throws IOException {
        return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    public boolean isSecure(Socket sock)
        throws IllegalArgumentException {
        // Every socket from this factory is reported as secure, whatever is passed.
        return true;
    }
}
