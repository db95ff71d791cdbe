/*
 * Encrypts text with single DES in ECB mode with PKCS5 padding under a given string key. The
 * ciphertext is returned as upper-case hex, two characters per byte.
 */
package app.pub.security.simlpleCry;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密
 */
public class SimlpleCryp {
	public static String desKey = "backoffice-des-key";

	/**
	 * 用 key 加密 text，结果为十六进制串；相同输入得到相同输出
	 */
	public static String encodeString(String key, String text) throws Exception {
		// DESKeySpec uses only the first 8 bytes of the UTF-8 key and throws InvalidKeyException
		// when there are fewer.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
		StringBuilder sb = new StringBuilder();
		// Padding always adds 1 to 8 bytes. A 5-byte text gives 8 bytes, or 16 hex characters; an
		// 8-byte text gives 16 bytes, or 32 characters.
		for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
			// %02X prints a Byte as unsigned, so -1 becomes FF and 10 becomes 0A.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
