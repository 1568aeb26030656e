/*
 * Encrypts and decrypts UTF-8 text with DES in ECB mode under a key taken from the seed, writing
 * the cipher bytes as lowercase hex; decrypt reverses encrypt only under the same seed.
 */
package com.quanedex.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption keyed from a seed. The cipher text is hex.
 */
public class DesUtils {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	// The seed's UTF-8 bytes, padded with zeros or cut to the 8 bytes of a DES key.
	private final byte[] _keyBytes;

	public DesUtils(String seed) {
		_keyBytes = Arrays.copyOf(seed.getBytes(StandardCharsets.UTF_8), 8);
	}

	public String encrypt(String plainText) throws Exception {
		// PKCS5 padding rounds up to whole 8-byte blocks: "hello" (5 bytes) gives 8 bytes, or 16
		// hex chars, and an 8-byte text gives 16 bytes, or 32 chars.
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			// Masking keeps negative bytes positive, so -1 prints as ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public String decrypt(String cipherText) throws Exception {
		byte[] encrypted = new byte[cipherText.length() / 2];
		for (int i = 0; i < encrypted.length; i++) {
			// Reads pairs of characters in either case; an odd trailing character is dropped, and
			// a non-hex pair throws NumberFormatException.
			encrypted[i] = (byte) Integer.parseInt(cipherText.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode) throws Exception {
		// Builds a new key and Cipher on each call, so no cipher state carries over between calls.
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(_keyBytes));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		return cipher;
	}
}
