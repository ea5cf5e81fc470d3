/*
 * Wraps the default socket factory of a fresh SSLContext and limits each SSLSocket it creates to
 * TLSv1 and TLSv1.2. Every createSocket variant delegates first, then applies the limit. ApiClient
 * installs it on its TLS clients on API level 19 and below.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Delegating socket factory that enables only TLS 1.0 and 1.2 on the
 * sockets it creates.
 */
public final class TlsSocketFactory extends SSLSocketFactory {
	private SSLSocketFactory delegate;

	public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sc = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and random source make the context use the installed
		// providers' defaults.
		sc.init(null, null, null);
		delegate = sc.getSocketFactory();
	}

	private static void enableTls(Socket socket) {
		// setEnabledProtocols replaces the socket's whole protocol list, so TLSv1.1 and any other
		// protocol the platform enables by default are turned off; a socket that is not an
		// SSLSocket passes through unchanged.
		if (socket != null && socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1", "TLSv1.2"});
		}
	}

	/**
	 * The unconnected socket is configured before it is connected, so the limit already holds for
	 * the handshake.
	 */
	@Override
	public final Socket createSocket() throws IOException {
		Socket socket = delegate.createSocket();
		enableTls(socket);
		return socket;
	}

	@Override
	public final String[] getDefaultCipherSuites() {
		// Cipher suites are not filtered; both lists come straight from the delegate.
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public final String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public final Socket createSocket(Socket paramSocket,
									 String paramString, int paramInt, boolean paramBoolean)
			throws IOException {
		// This variant layers TLS over an already connected socket; the boolean tells the delegate
		// to close that socket when the new one closes.
		Socket socket = this.delegate.createSocket(paramSocket, paramString,
				paramInt, paramBoolean);
		enableTls(socket);
		return socket;
	}

	@Override
	public final Socket createSocket(String paramString, int paramInt)
			throws IOException {
		Socket socket = this.delegate.createSocket(paramString, paramInt);
		enableTls(socket);
		return socket;
	}

	@Override
	public final Socket createSocket(String paramString, int paramInt1,
									 InetAddress paramInetAddress, int paramInt2) throws IOException {
		Socket socket = delegate.createSocket(paramString, paramInt1,
				paramInetAddress, paramInt2);
		enableTls(socket);
		return socket;
	}

	@Override
	public final Socket createSocket(InetAddress paramInetAddress, int paramInt)
			throws IOException {
		Socket socket = this.delegate.createSocket(paramInetAddress, paramInt);
		enableTls(socket);
		return socket;
	}

	@Override
	public final Socket createSocket(InetAddress paramInetAddress1,
									 int paramInt1, InetAddress paramInetAddress2, int paramInt2)
			throws IOException {
		Socket socket = this.delegate.createSocket(paramInetAddress1,
				paramInt1, paramInetAddress2, paramInt2);
		enableTls(socket);
		return socket;
	}
}
