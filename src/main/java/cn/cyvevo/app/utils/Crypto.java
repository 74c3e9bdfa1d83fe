package cn.cyvevo.app.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of preference values. The key is derived from the seed (the package name), and
 * each value is stored as Base64 of a random IV followed by the cipher text.
 */
public class Crypto {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private final SecretKeySpec mKey;

	public Crypto(String seed) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(UTF8));
			// The first 16 bytes of SHA-256 make an AES-128 key. The same seed always gives the
			// same key, so stored values stay readable across launches.
			mKey = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV per value makes equal plain texts encrypt differently.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(plain.getBytes(UTF8));
		byte[] out = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(body, 0, out, IV_LENGTH, body.length);
		// NO_WRAP keeps the value on one line, and decrypt decodes with the same flag.
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Throws on empty or malformed input, so PrefUtil's getters fall back to their defaults for a
	 * missing value.
	 */
	public String decrypt(String cipherText) throws Exception {
		byte[] data = Base64.decode(cipherText, Base64.NO_WRAP);
		// Input of IV length or less has no cipher text after the IV.
		if (data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("no encrypted value");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(data, 0, IV_LENGTH));
		// A wrong key or damaged data makes doFinal throw, which callers handle like a missing
		// value.
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
	}
}
