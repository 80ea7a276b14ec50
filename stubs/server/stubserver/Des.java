package stubserver;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in server: the app's DES encoding (util.DES2), so the server can read what the app
 * encrypts and encrypt what the app decrypts. DES/ECB/PKCS5Padding, the key from the first 8 bytes
 * of the key string, Base64 text.
 */
public class Des {

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encode(String key, String data) throws Exception {
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")));
	}

	public static String decode(String key, String data) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(data)), "UTF-8");
	}
}
