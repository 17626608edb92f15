/*
 * Encrypts a string with an RSA public key so it can be sent as text.
 */
package com.telrono.rom.rsa;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaHelper {

	/**
	 * 用Base64的X.509公钥以RSA/ECB/PKCS1Padding加密data，返回Base64密文；失败时返回""
	 */
	public static String encryptDataFromStr(String data, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, for example
			// 117 bytes for a 1024-bit key; longer data throws and yields an empty string. NO_WRAP
			// keeps the output on one line.
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
