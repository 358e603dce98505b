/*
 * Sends one HTTP or HTTPS request and turns the reply into an IpmsResponse holding the headers,
 * body bytes, status code and reason phrase. execute checks the URL and method, then picks a path
 * by Android API level: HttpURLConnection on releases newer than FROYO, Apache DefaultHttpClient
 * on FROYO and older. Both paths check the URL scheme against the connection options and turn 504
 * and 408 replies into a timeout ServiceException. TLS trust comes from getTrustManager, which
 * uses the constructor's manager first, then the platform default, then a manager whose checks
 * accept any chain when self-signed certificates are allowed. Cipher suites are read on each
 * request, so setCipherSuites must run before execute for them to apply.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public final class HttpConnector {
	private static final String logTag = "IPMS."
			+ HttpConnector.class.getSimpleName();

	/**
	 * Only these methods can be built on the HttpClient path; the HttpURLConnection path passes
	 * any method straight to setRequestMethod.
	 */
	private static final String[] writeMethods = { "POST", "PUT" };
	/**
	 * Schemes are matched exactly and case-sensitively by containsIgnoreCaseFree, so "HTTP" is
	 * rejected. URL.getProtocol normally returns lower case.
	 */
	private static final String[] schemes = { "http", "https" };
	private static final String[] secureSchemes = { "https" };

	/**
	 * Supplies the timeout, hostname-mismatch, self-signed and insecure-connection choices read on
	 * every request.
	 */
	private final ConnectionOptions settings;
	/**
	 * Stays null until setCipherSuites is called. It is passed as is to CipherSuiteSocketFactory
	 * and HttpClientFactory.
	 */
	private List<String> cipherSuites;
	/**
	 * Returned by getTrustManager only when no manager was injected and self-signed certificates
	 * are allowed. Its check methods return without throwing for any chain.
	 */
	private X509TrustManager trustAllManager = new X509TrustManager() {
		public final X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		public final void checkClientTrusted(X509Certificate[] chain,
				String authType) {
		}

		public final void checkServerTrusted(X509Certificate[] chain,
				String authType) {
		}
	};

	/**
	 * When non-null, this is used for every TLS setup and overrides both the platform default and
	 * trustAllManager.
	 */
	private final X509TrustManager trustManager;

	/**
	 * Stores both references without checking them. A null manager makes getTrustManager fall back
	 * according to settings.
	 */
	public HttpConnector(ConnectionOptions options, X509TrustManager manager)
			throws ServiceException {
		trustManager = manager;
		settings = options;
	}

	/**
	 * The list is stored by reference, not copied, and later requests see any change made to it
	 * afterwards.
	 */
	public final void setCipherSuites(List<String> suites) {
		cipherSuites = suites;
	}

	/**
	 * Executes an HTTP request with the given URL, data payload, method and
	 * headers.
	 * 
	 * @param urlString
	 *            the HTTP request URL
	 * @param data
	 *            the data to POST to the given URL or <code>null</code> if no
	 *            data should be posted
	 * @param method
	 *            the HTTP request method
	 * @param headers
	 *            the headers with which to call the URL
	 * @return the HTTP response including the response headers and body (if
	 *         present)
	 * @throws ServiceException
	 *             if an I/O error occurs or if HTTP connection cannot be
	 *             established (SSL/TLS exceptions are wrapped into this
	 *             exception)
	 */
	public final IpmsResponse execute(String urlString, byte[] data,
			String method, Map<String, byte[]> headers) throws ServiceException {
		// An empty or null URL is rejected here, before any parsing. A null method would fail on
		// the next check with a NullPointerException, not a ServiceException.
		if (urlString == null || urlString.length() == 0) {
			throw new ServiceException(
					"URL cannot be empty or Url Syntax exception");
		}
		if (method.length() == 0) {
			throw new ServiceException("Http Method cannot be empty");
		}

		IpmsResponse out = null;

		// An SDK_INT above FROYO takes the HttpURLConnection path. FROYO or lower takes the
		// HttpClient path, which also requires non-empty headers and POST or PUT.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			out = executeUrlConnection(urlString, data, method, headers);
		} else {
			out = executeHttpClient(urlString, data, method, headers);
		}

		return out;
	}

	private IpmsResponse executeHttpClient(String urlString, byte[] data,
			String method, Map<String, byte[]> headers) throws ServiceException {
		URL url;
		URI uri;
		try {
			// The string is parsed twice: as a URL for the scheme checks and client creation, and
			// as a URI for the request object. checkUrl throws IllegalArgumentException, which is
			// not wrapped here.
			url = new URL(urlString);
			checkUrl(url);
			uri = new URI(urlString);

		} catch (MalformedURLException e) {
			throw new ServiceException(
					"Cannot open the connection with the URL specified", e);
		} catch (URISyntaxException ex) {
			throw new ServiceException(
					"URL cannot be empty or Url Syntax exception", ex);
		}

		if (headers == null || headers.isEmpty()) {
			throw new ServiceException("Http Headers should not be empty");
		}

		HttpEntityEnclosingRequestBase http = null;
		// The loop confirms the method is listed in writeMethods and then builds the matching
		// request. Any other method, for example "GET", leaves http null and is rejected below.
		for (String m : writeMethods) {
			if (m.equals(method)) {
				if (method.equals("POST")) {
					http = new HttpPost(uri);
				} else if (method.equals("PUT")) {
					http = new HttpPut(uri);
				}

				break;
			}
		}
		if (http == null) {
			throw new ServiceException("Unknown method '" + method
					+ "'; must be one of "
					+ Arrays.toString(HttpConnector.writeMethods));
		}

		Iterator<String> headerNames = headers.keySet().iterator();
		String name;
		while (headerNames.hasNext()) {
			name = headerNames.next();
			byte[] value = headers.get(name);
			// Header bytes are decoded with the platform default charset. A map with the same name
			// twice is impossible, and setHeader replaces any earlier value.
			http.setHeader(name, new String(value));
		}

		ByteArrayEntity entity = new ByteArrayEntity(data);

		http.setEntity(entity);

		DefaultHttpClient client = HttpClientFactory.create(getTrustManager(),
				"IPMS-AndroidHttpClient", cipherSuites, url, settings);
		// The client is created fresh for each call from the chosen trust manager, cipher suites,
		// URL and settings, so no connection state is shared between calls.
		HttpContext localContext = new BasicHttpContext();
		// Each request gets its own cookie store
		CookieStore cookieStore = new BasicCookieStore();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		try {
			for (Header headerRq : http.getAllHeaders()) {
				Log.d(logTag, "[HTTP Request] Header Name: "
						+ headerRq.getName()
						+ "\n[HTTP Request] Header Value: "
						+ headerRq.getValue());
			}

			HttpResponse response = client.execute(http, localContext);

			IpmsResponse resp = parseHttpResponse(response);

			return resp;
		} catch (ConnectTimeoutException e) {
			throw new ServiceException("Socket Timeout Exception", e);
		} catch (IOException e) {
			throw new ServiceException("HTTP IO Exception!");
		}
	}

	private static IpmsResponse parseHttpResponse(HttpResponse response)
			throws ServiceException {
		InputStream httpResponseStream = null;

		BufferedInputStream bis = null;
		HttpEntity responseEntity = null;
		byte[] dataArr = null;
		int statusMessage = 0;

		// Headers are put into a HashMap, so when a name repeats, for example two Set-Cookie
		// lines, only the last value is kept.
		Header[] headers = response.getAllHeaders();

		HashMap<String, String> responseHeaders = new HashMap<String, String>();

		String headerName;
		String headerValue;
		for (Header header : headers) {
			headerName = header.getName();
			headerValue = header.getValue();

			Log.d(logTag, "[HTTP Response] Header Name: " + headerName
					+ "\n[HTTP Response] Header Value: " + headerValue);

			responseHeaders.put(headerName, headerValue);
		}

		StatusLine statusLine = response.getStatusLine();

		statusMessage = statusLine.getStatusCode();

		// 504 (gateway timeout) and 408 (request timeout) are thrown as the same timeout error as
		// a socket timeout, so the caller never sees their bodies.
		if (statusMessage == 504 || statusMessage == 408) {
			throw new ServiceException("Socket Timeout Exception");
		}

		String httpMessage = statusLine.getReasonPhrase();
		ProtocolVersion protocol = statusLine.getProtocolVersion();
		Log.d(logTag, "[HTTP Response] Status: " + statusMessage
				+ ", HTTP Message: " + httpMessage + ", HTTP Protocol: "
				+ protocol.toString());

		responseEntity = response.getEntity();

		try {
			// getContent can throw IllegalStateException when the content was already read, so
			// that is mapped to the same I/O error as an IOException.
			httpResponseStream = responseEntity.getContent();
			bis = new BufferedInputStream(httpResponseStream);

			dataArr = readAll(bis);

		} catch (IOException ex) {
			throw new ServiceException("HTTP IO Exception!");
		} catch (IllegalStateException ex) {
			throw new ServiceException("HTTP IO Exception!");
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException ex) {
				Log.d(logTag, "Cannot close Buffered Input Stream");
			}

			try {
				if (httpResponseStream != null) {
					httpResponseStream.close();
				}
			} catch (IOException ex) {
				Log.d(logTag, "Cannot close Input Stream");
			}

			try {
				if (responseEntity != null) {
					responseEntity.consumeContent();
				}
			} catch (IOException ex) {
				Log.d(logTag, "Cannot close responseEntity");
			}
		}

		return new IpmsResponse(responseHeaders, dataArr, statusMessage,
				httpMessage);
	}

	private IpmsResponse executeUrlConnection(String urlString, byte[] data,
			String method, Map<String, byte[]> headers) throws ServiceException {
		URL url;
		HttpURLConnection connection = null;
		OutputStream os = null;
		IpmsResponse out = null;

		try {
			url = new URL(urlString);
			checkUrl(url);

			// openConnection does not contact the server yet. Request method, TLS factory,
			// timeouts and headers must all be set before the body is written or connect runs.
			connection = (HttpURLConnection) url.openConnection();

			if (connection == null) {
				throw new ServiceException(
						"Cannot open the connection with the URL specified");
			}

			connection.setRequestMethod(method);

			// The cast is valid only for https, which isSecureUrl confirms first. The hostname
			// verifier is lax only when the options allow a hostname mismatch.
			if (isSecureUrl(connection.getURL())) {
				HttpsURLConnection sslUrlConnection = (HttpsURLConnection) connection;
				sslUrlConnection
						.setHostnameVerifier(settings.allowsHostnameMismatch() ? SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER
								: SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				SecureRandom random = null;
				try {
					random = SecureRandom.getInstance("SHA1PRNG");
				} catch (NoSuchAlgorithmException ex) {
					throw new ServiceException("TLS Setup failed!");
				}
				javax.net.ssl.SSLSocketFactory sslfactory = null;
				// A custom SSLContext is built only when self-signed certificates are allowed or a
				// manager was injected. Otherwise the platform default socket factory is used. In
				// both cases the result is wrapped to apply cipherSuites.
				if (settings.allowsSelfSignedCertificates() || trustManager != null) {
					try {
						TrustManager[] trustAllCerts = new TrustManager[] { getTrustManager() };
						SSLContext sslcontext = SSLContext.getInstance("TLS");
						sslcontext.init(null, trustAllCerts, random);
						sslfactory = sslcontext.getSocketFactory();
					} catch (KeyManagementException ex) {
						throw new ServiceException("TLS Setup failed!");
					} catch (NoSuchAlgorithmException ex) {
						throw new ServiceException("TLS Setup failed!");
					}
				} else {
					sslfactory = HttpsURLConnection.getDefaultSSLSocketFactory();
				}
				sslUrlConnection
						.setSSLSocketFactory(new CipherSuiteSocketFactory(
								sslfactory, cipherSuites));

				sslUrlConnection.setConnectTimeout(settings.getTimeout());
			}

			// The same timeout in milliseconds applies to both connecting and each read. A value
			// of 0 means no timeout on HttpURLConnection.
			connection.setConnectTimeout(settings.getTimeout());
			connection.setReadTimeout(settings.getTimeout());

			connection.setUseCaches(false);

			// Output is enabled only for POST and PUT. Data given with another method still goes
			// through getOutputStream below.
			if (method.equals("POST") || method.equals("PUT")) {
				connection.setDoOutput(true);
			}

			applyHeaders(connection, headers);

			// Asks for the connection to be closed after each response, and only on releases above
			// HONEYCOMB_MR2.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				connection.setRequestProperty("Connection", "close");
			}

			if (data != null) {
				// Fixed-length mode must be set before getOutputStream. It sends Content-Length
				// equal to data.length and streams the body without buffering it; for example, 512
				// bytes gives Content-Length 512.
				connection.setFixedLengthStreamingMode(data.length);

				try {
					os = connection.getOutputStream();
					if (os != null) {
						os.write(data);
						os.flush();
						os.close();
					}
				} catch (IOException ex) {
					if (os != null) {
						os.close();
					}

					if (connection != null) {
						connection.disconnect();
					}
					throw ex;
				} finally {
					if (os != null) {
						os.close();
					}
				}
			}

			// Runs only after the body was written, so the payload array is not read again
			// afterwards. It is called even when data is null.
			ByteArrays2.wipe(data);

			Log.d(logTag,
					"[HTTP Request] URL:" + urlString + "\n"
							+ "RequestMethod:"
							+ connection.getRequestMethod() + "\n"
							+ "ConnectTimeout:"
							+ connection.getConnectTimeout() + "\n"
							+ "ReadTimeout: " + connection.getReadTimeout());

			// Has no effect if getOutputStream already opened the connection. Without a body, this
			// is where the request is sent.
			connection.connect();

			out = parseUrlConnectionResponse(connection);

			if (connection != null) {
				connection.disconnect();
			}

		} catch (SocketTimeoutException e) {
			if (connection != null) {
				connection.disconnect();
			}
			Log.d(logTag, "[HTTP Request] " + e.toString());
			throw new ServiceException("Socket Timeout Exception", e);
		} catch (IOException e1) {
			if (connection != null) {
				connection.disconnect();
			}
			Log.d(logTag, "[HTTP Request] " + e1.toString());
			throw new ServiceException("HTTP IO Exception!", e1);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return out;
	}

	private static IpmsResponse parseUrlConnectionResponse(
			HttpURLConnection connection) throws ServiceException {
		Map<String, String> headers = new HashMap<String, String>();

		String key;
		String value;
		int i = 0;
		// Header fields are walked by index until both key and value are null. Index 0 often has a
		// null key holding the status line, which HashMap stores under the null key.
		do {
			key = connection.getHeaderFieldKey(i);
			value = connection.getHeaderField(i);

			if (key != null || value != null) {
				headers.put(key, value);

				Log.d(logTag, "[HTTP Response] Header Name: " + key
						+ "\nHeader Value: " + value);
			} else {
				break;
			}

			++i;
		} while (true);

		int code = 0;
		String message;
		try {
			// getResponseCode reads the reply if it has not been read yet, so a network failure
			// here becomes an I/O ServiceException.
			code = connection.getResponseCode();
			message = connection.getResponseMessage();

			Log.d(logTag, "[HTTP Response] HTTP Status Code: " + code
					+ "\nHTTP Status Message: " + message);
		} catch (IOException e) {
			throw new ServiceException("HTTP IO Exception!", e);
		}

		if (code == 504 || code == 408) { // Socket Timeout Exception
			throw new ServiceException("Socket Timeout Exception");
		}

		BufferedInputStream bis = null;
		byte[] data = null;

		try {
			// getInputStream throws IOException for error statuses such as 404. The catch below
			// then reads the body from getErrorStream instead.
			bis = new BufferedInputStream(connection.getInputStream());
			try {
				data = readAll(bis);
				bis.close();
			} catch (IOException e) {
				throw new ServiceException("HTTP IO Exception!", e);
			} finally {
				bis.close();
			}
		} catch (IOException e) {
			// fall back to the error stream
			bis = new BufferedInputStream(connection.getErrorStream());
			try {
				data = readAll(bis);
				bis.close();
			} catch (IOException e2) {
				// ignored
			} finally {
				try {
					bis.close();
				} catch (IOException e3) {
					// ignored
				}
			}
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}

		return new IpmsResponse(headers, data, code, message);
	}

	/**
	 * The scheme must be http or https. Plain http is allowed only when the options permit
	 * insecure connections. Both failures throw IllegalArgumentException, not ServiceException.
	 */
	private void checkUrl(URL url) throws ServiceException {
		if (!containsIgnoreCaseFree(url.getProtocol(), schemes)) {
			throw new IllegalArgumentException("Unsupported scheme of the URL");
		} else if (!settings.allowsInsecureConnections() && !isSecureUrl(url)) {
			throw new IllegalArgumentException("Insecure connections not allowed!");
		}
	}

	private static void applyHeaders(HttpURLConnection connection,
			Map<String, byte[]> headers) {
		// A null map sends no custom headers. A name that setRequestProperty rejects is logged and
		// skipped, and the remaining headers are still applied.
		if (headers == null) {
			return;
		}

		String name;
		String value;
		Iterator<Map.Entry<String, byte[]>> it = headers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, byte[]> header = it.next();
			name = header.getKey();
			value = new String(header.getValue());

			Log.d(logTag,
					"[HTTP Request] Header Name: " + header.getKey()
							+ "\n[HTTP Request] Header Value: "
							+ new String(header.getValue()));

			try {
				connection.setRequestProperty(name, value);
			} catch (IllegalArgumentException ex) {
				Log.d(logTag, ex.toString());
			}
		}
	}

	/**
	 * Despite the name, the match uses equals, so it is exact and case-sensitive. An empty
	 * haystack always returns false.
	 */
	private static boolean containsIgnoreCaseFree(String needle,
			String[] haystack) {
		boolean contained = false;
		for (String other : haystack) {
			if (needle.equals(other)) {
				contained = true;
				break;
			}
		}
		return contained;
	}

	private static boolean isSecureUrl(URL url) {
		return containsIgnoreCaseFree(url.getProtocol(), secureSchemes);
	}

	private X509TrustManager getTrustManager() throws ServiceException {
		try {
			// Precedence is the injected manager, then the first X509TrustManager from the default
			// factory initialised with a null KeyStore (the system trust store), then
			// trustAllManager.
			if (trustManager == null) {
				if (!settings.allowsSelfSignedCertificates()) {
					TrustManagerFactory trustManagerFactory = TrustManagerFactory
							.getInstance(TrustManagerFactory
									.getDefaultAlgorithm());
					trustManagerFactory.init((KeyStore) null);
					for (TrustManager trustManager : trustManagerFactory
							.getTrustManagers()) {
						if (trustManager instanceof X509TrustManager) {
							return (X509TrustManager) trustManager;
						}
					}
					throw new ServiceException("TLS Setup failed!");
				} else {
					return trustAllManager;
				}
			} else {
				return trustManager;
			}
		} catch (Exception e) {
			throw new ServiceException("TLS Setup failed!");
		}
	}

	/**
	 * Reads in 1024-byte chunks until end of stream. An empty stream returns a zero-length array,
	 * not null.
	 */
	private static byte[] readAll(BufferedInputStream bis) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];

		int readCount = bis.read(buffer);

		while (readCount != -1) {
			baos.write(buffer, 0, readCount);
			readCount = bis.read(buffer);
		}

		return baos.toByteArray();
	}
}
