package com.brivetor.mixilauncher.net.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the launcher and seller APIs: AES-128 in CBC mode with the API's fixed key and IV.
 * A request's text is enciphered and posted as hex digits; a reply comes back the same way.
 */
public class MCrypt {

	private static final String KEY = "mixi-launcher-k1";
	private static final String IV = "mixi-launcher-iv";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * Enciphers the text and returns it as lower-case hex digits.
	 */
	public static String encode(String text) {
		try {
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : encrypted) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Deciphers hex digits made by encode back to the text.
	 */
	public static String decode(String hex) {
		try {
			String digits = hex.trim();
			byte[] encrypted = new byte[digits.length() / 2];
			for (int i = 0; i < encrypted.length; i++) {
				encrypted[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}
}
