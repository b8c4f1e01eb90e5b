/*
 * Sends report payloads as HTTP request bodies and judges the JSON reply. post gets a connection
 * from openConnection. For one decoded protocol, that connection can go through a fixed proxy on
 * port 80, or use a rewritten URL with the original host moved into a request header, depending on
 * SIM country and access point name. post writes the body, reads the whole reply line by line, and
 * turns any non-IO failure into an IOException. submitStats and submitCached each post to their
 * own decoded URL and report success only when a decoded integer field of the reply is zero.
 */
package com.xiaomi.game.plugin.stat.report2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.naga.support.ConfigStringDecoder;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONObject;

class HttpHelper {
	private static String post(Context context, String urlStr, String postData) throws IOException {
		BufferedReader in = null;
		OutputStream os = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection con = openConnection(context, url);
			// 10 s to connect and 15 s per read; a slow server makes the calling thread wait that
			// long.
			con.setConnectTimeout(10000);
			con.setReadTimeout(15000);
			con.setRequestMethod(ConfigStringDecoder.decode(""));
			con.setDoOutput(true);
			// getBytes with no argument uses the platform default charset.
			byte[] b = postData.getBytes();
			os = con.getOutputStream();
			os.write(b, 0, b.length);
			os.flush();
			// Closed here to finish the body; the finally block's second close ignores any error.
			os.close();
			// HttpURLConnection.getInputStream throws IOException for error statuses, so such
			// replies reach the caller as an exception rather than a body.
			con.getResponseCode();
			in = new BufferedReader(new InputStreamReader(new OneShotInputStream(con.getInputStream())));
			String line = in.readLine();
			StringBuffer htmlContent = new StringBuffer();
			// Every line, including the last, gets this separator appended.
			String newline = System.getProperty(ConfigStringDecoder.decode(""));
			while (line != null) {
				htmlContent.append(line);
				htmlContent.append(newline);
				line = in.readLine();
			}
			String content = htmlContent.toString();
			in.close();
			return content;
		} catch (IOException t) {
			throw t;
		} catch (Throwable t) {
			// Only the message is kept; the original throwable is not attached as the cause.
			IOException e = new IOException(t.getMessage());
			throw e;
		} finally {
			// close failures must not hide the original error
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Joins protocol, a decoded separator and path, plus another separator and the query when
	 * present; host and port are dropped.
	 */
	public static String buildUrlKey(URL url) {
		StringBuilder builder = new StringBuilder();
		builder.append(url.getProtocol());
		builder.append(ConfigStringDecoder.decode(""));
		builder.append(url.getPath());
		String query = url.getQuery();
		if (!TextUtils.isEmpty(query)) {
			builder.append(ConfigStringDecoder.decode(""));
			builder.append(query);
		}
		return builder.toString();
	}

	public static HttpURLConnection openConnection(Context ctx, URL url) throws IOException {
		// The WAP check runs first, so it wins when both proxy tests would match.
		if (ConfigStringDecoder.decode("").equals(url.getProtocol())) {
			if (usesWapProxy(ctx)) {
				return (HttpURLConnection) url
						.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ConfigStringDecoder.decode(""), 80)));
			} else if (needsProxy(ctx)) {
				String host = url.getHost();
				String urlKey = buildUrlKey(url);
				URL newURL;
				HttpURLConnection con;

				// The rewritten URL lacks the original host, which is sent in the request header
				// added below.
				newURL = new URL(urlKey);
				con = (HttpURLConnection) newURL.openConnection();
				con.addRequestProperty(ConfigStringDecoder.decode(""), host);

				return con;
			} else {
				return (HttpURLConnection) url.openConnection();
			}
		} else {
			return (HttpURLConnection) url.openConnection();
		}
	}

	// checks the SIM country and the name of the active access point
	public static boolean needsProxy(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""));
		String teleNet = telMgr.getSimCountryIso();
		if (!ConfigStringDecoder.decode("").equalsIgnoreCase(teleNet)) {
			return false;
		}

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConfigStringDecoder.decode(""));
			if (cm == null) {
				return false;
			}

			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo == null) {
				return false;
			}

			String APNName = networkinfo.getExtraInfo();
			if (!TextUtils.isEmpty(APNName) && APNName.length() >= 3) {
				return !APNName.contains(ConfigStringDecoder.decode("")) && APNName.regionMatches(true,
						APNName.length() - 3, ConfigStringDecoder.decode(""), 0, 3);
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns false for an empty body, invalid JSON or a missing field, as well as for a non-zero
	 * value.
	 */
	private static boolean isSuccessResponse(String responseBody) {
		if (!TextUtils.isEmpty(responseBody)) {
			try {
				JSONObject jsonObject = new JSONObject(responseBody);

				if (0 == jsonObject.getInt(ConfigStringDecoder.decode(""))) {
					return true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public static boolean submitStats(Context context, String payload) throws IOException {
		String urlString = ConfigStringDecoder.decode("");
		String responseBody = post(context, urlString, payload);
		return isSuccessResponse(responseBody);
	}

	/**
	 * Same SIM and network gates as needsProxy, but true when the APN name contains the decoded
	 * substring.
	 */
	public static boolean usesWapProxy(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(ConfigStringDecoder.decode(""));
		String teleNet = telMgr.getSimCountryIso();

		if (!ConfigStringDecoder.decode("").equalsIgnoreCase(teleNet)) {
			return false;
		}

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConfigStringDecoder.decode(""));
			if (cm == null) {
				return false;
			}

			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			if (networkinfo == null) {
				return false;
			}

			String APNName = networkinfo.getExtraInfo();
			if (!TextUtils.isEmpty(APNName) && APNName.length() >= 3) {
				return APNName.contains(ConfigStringDecoder.decode(""));
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	// keeps returning end of stream once the wrapped stream has reported it
	public static final class OneShotInputStream extends FilterInputStream {
		/**
		 * Set on the first -1 from the wrapped stream. Only the three-argument read checks it.
		 */
		private boolean ended;

		public OneShotInputStream(InputStream in) {
			super(in);
		}

		@Override
		public final int read(byte[] buffer, int off, int len) throws IOException {
			// After end of stream, reads return -1 without calling the wrapped stream again.
			if (ended) {
				return -1;
			}
			int r = super.read(buffer, off, len);
			if (r == -1) {
				ended = true;
			}
			return r;
		}
	}

	/**
	 * Same as submitStats except for the decoded target URL; UploadTask uses it for the daily
	 * ping.
	 */
	public static boolean submitCached(Context context, String payload) throws IOException {
		String urlString = ConfigStringDecoder.decode("");
		String responseBody = post(context, urlString, payload);
		return isSuccessResponse(responseBody);
	}
}
