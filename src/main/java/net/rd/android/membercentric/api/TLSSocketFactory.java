/*
 * Passes every SSLSocketFactory call to the default SSLContext's factory. Cipher-suite queries
 * return the delegate's answer unchanged. Each createSocket overload returns the delegate's socket
 * after enableTLS has adjusted its protocols, so all six overloads behave the same way.
 */
package net.rd.android.membercentric.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory of the platform's default SSLContext (default trust managers) that enables
 * TLSv1.1 and TLSv1.2 on every socket it creates, as far as the socket supports them.
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Only these two are enabled on a socket that supports at least one of them.
     * setEnabledProtocols replaces the whole list, so any other protocol that was enabled is
     * switched off.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public TLSSocketFactory() throws NoSuchAlgorithmException {
        // SSLContext.getDefault throws NoSuchAlgorithmException when no default context can be
        // made, which is why the constructor declares it.
        delegate = SSLContext.getDefault().getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLS(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * A socket that supports neither protocol keeps the protocols it had.
     */
    private Socket enableTLS(Socket socket) {
        // A socket that is not an SSLSocket is returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Filtering by support avoids the IllegalArgumentException that setEnabledProtocols
            // throws for an unsupported name. A socket supporting TLSv1 and TLSv1.2 ends up with
            // only TLSv1.2 enabled.
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> protocols = new ArrayList<>();
            for (String protocol : TLS_PROTOCOLS) {
                if (supported.contains(protocol)) {
                    protocols.add(protocol);
                }
            }
            if (!protocols.isEmpty()) {
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }
        }
        return socket;
    }
}
