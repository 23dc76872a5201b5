/*
 * Runs one HTTP request on a background thread: doInBackground opens the URL, posts any form
 * pairs, reads the whole reply as UTF-8 and deciphers it with MCrypt unless deciphering was turned
 * off. A failure is recorded in resultId and the method returns null; onPostExecute, on the main
 * thread, reads resultId to pick which listener method to call. Every setter must be called before
 * execute, since doInBackground reads the fields once it starts.
 */
package com.brivetor.mixilauncher.net;

import android.os.AsyncTask;

import com.brivetor.mixilauncher.net.security.MCrypt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.message.BasicNameValuePair;

/**
 * One request to a web API. The reply is read in the background, deciphered with MCrypt unless
 * setDecrypt(false) was called, and handed to the listener on the main thread.
 */
public class Connection extends AsyncTask<Void, Void, String> {

	public static final String POST_METHOD = "POST";

	/**
	 * The outcomes kept in resultId; it stays at success unless doInBackground catches an
	 * exception.
	 */
	private final int kResultSuccess = 0;
	private final int kResultUnreachHost = 1;
	private final int kResultLostConnection = 2;

	private String url = null;
	private String method = POST_METHOD;
	private BasicNameValuePair[] data = null;
	private boolean isDecrypt = true;
	/**
	 * Written on the background thread and read in onPostExecute; AsyncTask's hand-off to the main
	 * thread makes the write visible there.
	 */
	private int resultId = kResultSuccess;
	private OnConnectionCallBackListener listener = null;

	public interface OnConnectionCallBackListener {
		public void onSuccess(String result);
		public void onLostConnection();
		public void onUnreachHost();
	}

	public Connection(String url) {
		this.url = url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setData(BasicNameValuePair[] data) {
		this.data = data;
	}

	public void setDecrypt(boolean isDecrypt) {
		this.isDecrypt = isDecrypt;
	}

	public void setOnConnectionCallBackListener(OnConnectionCallBackListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// Without pairs no body is written, and the request goes out with only its method.
			if (data != null) {
				// Form-encoded pairs, e.g. "input=3f2a..."
				StringBuilder body = new StringBuilder();
				for (BasicNameValuePair pair : data) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
				// Both settings must come before getOutputStream, which connects and sends the
				// headers.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				output.write(body.toString().getBytes("UTF-8"));
				output.close();
			}
			// Waits for the server; an error status of 400 or above makes getInputStream throw,
			// which ends as a lost connection.
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				reply.write(buffer, 0, count);
			}
			input.close();
			String result = reply.toString("UTF-8");
			return isDecrypt ? MCrypt.decode(result) : result;
		} catch (UnknownHostException e) {
			resultId = kResultUnreachHost;
		} catch (Exception e) {
			// Refused, cut off, or a reply that does not decipher
			resultId = kResultLostConnection;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached only after an exception; onPostExecute then reports the failure and never passes
		// on this null.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener == null) {
			return;
		}
		if (resultId == kResultUnreachHost) {
			listener.onUnreachHost();
		} else if (resultId == kResultLostConnection) {
			listener.onLostConnection();
		} else {
			// result is the reply text, deciphered or as it came.
			listener.onSuccess(result);
		}
	}
}
