// Part of build/make-keys.sh: prints encoded.txt, the hex of the JSON {srtp_key, srtp_salt, storage_pass,
// client_private_key_pass} encrypted the way KeyManager decrypts it (AES-CBC, zero IV, under the key it derives by
// PBE from its master string). The SRTP key and salt are fresh random bytes; the passwords are the arguments.
import java.security.SecureRandom;
import java.security.Security;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncodeKeys {
	static byte[] key(String s) throws Exception {
		// PBE key from s with a 16-byte zero salt, 1024 rounds and 128 bits, so 16 bytes come
		// back. KeyManager derives the same way, and any change to these values leaves it unable
		// to decrypt the output.
		return SecretKeyFactory.getInstance("PBFKoilATO013Tpv556WtsMPH-OSC-IC")
				.generateSecret(new PBEKeySpec(s.toCharArray(), new byte[16], 1024, 128)).getEncoded();
	}

	public static void main(String[] a) throws Exception {
		// The provider must be registered before key() runs, since the algorithm name is one of
		// its own.
		Security.addProvider(new BouncyCastleProvider());
		SecureRandom r = new SecureRandom();
		// These are the sizes of an SRTP master key (128 bits) and master salt (112 bits).
		byte[] srtpKey = new byte[16], salt = new byte[14];
		r.nextBytes(srtpKey);
		r.nextBytes(salt);
		// Needs two arguments. They go into the JSON unescaped, so a quote or backslash in either
		// breaks it.
		String json = String.format("{\"srtp_key\":\"%s\",\"srtp_salt\":\"%s\",\"storage_pass\":\"%s\",\"client_private_key_pass\":\"%s\"}",
				HexFormat.of().formatHex(srtpKey), HexFormat.of().formatHex(salt), a[0], a[1]);
		// KeyManager's master string: the hex of the key derived from "2"
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The 16 derived bytes become 32 hex characters, which are then the password for a second
		// derivation.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(HexFormat.of().formatHex(key("2"))), "AES"), new IvParameterSpec(new byte[16]));
		// PKCS5 padding makes the ciphertext a whole number of 16-byte blocks, so the hex is a
		// multiple of 32 characters.
		System.out.println(HexFormat.of().formatHex(c.doFinal(json.getBytes("UTF-8"))));
	}
}
