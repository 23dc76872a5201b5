/*
 * Checks each Connection outcome against the stub server and real sockets: an enciphered request
 * with a deciphered reply, a reply left as it came, an unknown host and a refused port. request
 * runs one task and waits until its listener has written something into heard.
 */
package com.brivetor.mixilauncher;

import com.brivetor.mixilauncher.config.WebAPI;
import com.brivetor.mixilauncher.net.Connection;
import com.brivetor.mixilauncher.net.security.MCrypt;

import java.net.ServerSocket;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConnectionTest extends AppTest {

	/**
	 * Fresh for each test, since JUnit makes a new instance per test; each listener method only
	 * appends, so the outcome shows as the reply, "lost" or "unreachable".
	 */
	private final StringBuilder heard = new StringBuilder();

	private void request(String url, BasicNameValuePair[] data, boolean isDecrypt) throws Exception {
		Connection connection = new Connection(url);
		connection.setMethod(Connection.POST_METHOD);
		if (data != null) {
			connection.setData(data);
		}
		connection.setDecrypt(isDecrypt);
		connection.setOnConnectionCallBackListener(new Connection.OnConnectionCallBackListener() {
			public void onSuccess(String result) {
				heard.append(result);
			}
			public void onLostConnection() {
				heard.append("lost");
			}
			public void onUnreachHost() {
				heard.append("unreachable");
			}
		});
		connection.execute();
		await(() -> heard.length() > 0);
	}

	@Test
	public void enciphersRequestAndDeciphersReply() throws Exception {
		String input = MCrypt.encode("mac_id=aa&android_id=bb&function=popup_banner");
		request(WebAPI.URL, new BasicNameValuePair[] { new BasicNameValuePair("input", input) }, true);
		// The server's JSON escapes each slash, hence the replace on the base.
		assertEquals("{\"link\":\"" + server.getBase().replace("/", "\\/") + "\\/img\\/popup.png\"}", heard.toString());
	}

	@Test
	public void plainReplyStaysAsItCame() throws Exception {
		request(WebAPI.LAKON + "?cat_id=2", null, false);
		assertTrue(heard.toString(), heard.toString().startsWith("{\"HDvideo\":[{\"cat_id\":\"2\""));
	}

	@Test
	public void unknownHostIsUnreachable() throws Exception {
		// The .invalid domain never resolves, so the lookup fails with UnknownHostException.
		request("http://no-such-host.invalid/api.php", null, true);
		assertEquals("unreachable", heard.toString());
	}

	@Test
	public void refusedConnectionIsLost() throws Exception {
		// Port 0 makes the system pick a free port; closing the socket leaves nothing listening
		// there, so the connect is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		request("http://127.0.0.1:" + port + "/api.php", null, true);
		assertEquals("lost", heard.toString());
	}
}
