/*
 * Small helpers for text HTTP requests over HttpURLConnection. Each connection gets 15-second
 * connect and read timeouts with caching turned off, and each response body is read as UTF-8.
 * performGet and fetch send a GET, fetch with a User-Agent header and no proxy; post writes a
 * UTF-8 body before reading the response.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/**
 * Peticiones HTTP sencillas de texto.
 */
public final class HttpUtil {
	private HttpUtil() {
	}

	public static URL toUrl(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException ex) {
			// A malformed address becomes an unchecked exception, so callers building URLs from
			// fixed parts need no try block.
			throw new IllegalArgumentException("URL inválida: " + url, ex);
		}
	}

	public static String performGet(URL url, Proxy proxy) throws IOException {
		return read(open(url, proxy), false);
	}

	public static String fetch(URL url, String userAgent) throws IOException {
		HttpURLConnection connection = open(url, Proxy.NO_PROXY);
		connection.setRequestProperty("User-Agent", userAgent);
		return read(connection, false);
	}

	/**
	 * Envía el cuerpo dado por POST y devuelve la respuesta; con returnErrorPage, una respuesta de
	 * error se devuelve en lugar de lanzar la excepción.
	 */
	public static String post(URL url, String body, Proxy proxy, String contentType, boolean returnErrorPage) throws IOException {
		HttpURLConnection connection = open(url, proxy);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		// The charset is added to the given type, for example "application/json" becomes
		// "application/json; charset=utf-8", to match the UTF-8 bytes written below.
		connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return read(connection, returnErrorPage);
	}

	private static HttpURLConnection open(URL url, Proxy proxy) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(proxy);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setUseCaches(false);
		return connection;
	}

	private static String read(HttpURLConnection connection, boolean returnErrorPage) throws IOException {
		try (InputStream in = connection.getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			InputStream error = connection.getErrorStream();
			if (!returnErrorPage || error == null) {
				throw ex;
			}
			try (InputStream in = error) {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
		}
	}
}
