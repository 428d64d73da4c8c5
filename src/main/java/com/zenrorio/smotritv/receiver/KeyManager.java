/*
 * Recovers embedded client credentials from two app assets. A key derived by PBE decrypts a
 * hex-encoded asset into JSON whose SRTP key, SRTP salt and two keystore passwords are kept in
 * _localJSONStorage. Those passwords then open a BKS keystore asset, from which the client private
 * key, client certificate and root CA certificate are read into byte arrays. initLocalStorage must
 * run the SRTP step before the keystore step, because the keystore step reads its passwords from
 * the JSON that the SRTP step fills. Any failure is only logged, leaving the affected getters
 * returning null.
 */
package com.zenrorio.smotritv.receiver;

import android.content.Context;
import android.util.Log;

import com.zenrorio.smotritv.RemoteControlApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyManager
{
	private static final String TAG = KeyManager.class.getSimpleName();
	private static String CIPHER_INSTANCE_PARAMS = "AES/CBC/PKCS5Padding";
	private static String SECRETKEY_SPEC_ALGO = "AES";
	private static String RANDOM_ALGO = "PBEWithSHA256And256BitAES-CBC-BC";
	private static int ITERATION = 1024;
	private static int KEY_LENGTH = 128;
	private static KeyManager Instance = null;

	private static final String STORAGE_FILE = "keystore.bks";
	private static final String SRTP_STORAGE_FILE = "encoded.txt";

	private static final String JSN_NAME_SRTP_KEY = "srtp_key";
	private static final String JSN_NAME_SRTP_SALT = "srtp_salt";
	private static final String JSN_NAME_STORAGE_PASS = "storage_pass";
	private static final String JSN_NAME_CLIENT_KEY_PASS = "client_private_key_pass";

	private static final String STORAGE_CLIENT_KEY_ALIAS = "1";
	private static final String STORAGE_ROOTCA_CER_ALIAS = "WebServicesRootCA";

	private JSONObject _localJSONStorage = new JSONObject();
	private String _masterKey;
	private Context _context;

	private byte[] CLIENT_PRIVATE_KEY = null;
	private byte[] CLIENT_CERT = null;
	private byte[] ROOT_CA_CERT = null;

    /**
     * Serves both as the PBE salt in generateKey and as the CBC IV in decode.
     */
    private byte[] _iv = new byte[] { 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00 };

    private KeyManager()
    {
        initLocalStorage();
    }
    
    public void initLocalStorage()
    {
        _masterKey = getSomeString();
        _context = RemoteControlApplication.getContext();
        // Registered before the two loading steps, which request the PBE algorithm and the BKS
        // keystore type.
        Security.addProvider(new  BouncyCastleProvider());
		// Order matters: getBKSStorageEntries reads the storage and key passwords that this call
		// stores in _localJSONStorage.
		getSRTPEntries();
		getBKSStorageEntries();
	}

	private String getSomeString()
    {
	    Random rand = new Random();
	    int seed = rand.nextInt(50000);
	    // For seed 7: scaled is 39, sum is 90, 90/10 is 9, and 9 minus 7 gives 2; in general sum
	    // is 10*seed+20. Since seed is below 50000, nothing overflows.
	    int scaled = 6*seed-3;
	    int sum = 2*scaled+26-2*seed;
	    // Always yields 2, whatever the random seed is.
	    int result = (int)(sum/10) - seed;
	    String magicString = "3:LKJOS9i0e9fion230p49fiq09342fn4f\'olan0w39nf2]0po3ifnoasi";
        try 
    	{
    		// The fixed password "2" is stretched into key bytes and rendered as hex, so the
    		// master key is the same on every run; on any exception the literal above is returned
    		// instead.
    		byte[] bytes = generateKey(Integer.toString(result));	    	
    		magicString = newMagicString(bytes);
    	} 
    	catch (Exception e) {}
	    return magicString;
    }

	private String newMagicString(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder( bytes.length * 2 );
	    Formatter formatter = new Formatter( sb );
		for( byte b : bytes )
		{
			// %02x on a byte prints its unsigned value, two characters per byte; e.g. (byte)-1
			// becomes ff and 10 becomes 0a.
			formatter.format( "%02x", b );
		}
		return sb.toString();
	}
	
	private void getBKSStorageEntries()
    {
        try
    	{
			KeyStore serverKeyStore = getKeyStore(_context.getAssets().open(STORAGE_FILE));
			byte[] keyArray = serverKeyStore.getKey(STORAGE_CLIENT_KEY_ALIAS, getPrivateKeyPass().toCharArray()).getEncoded();
			CLIENT_PRIVATE_KEY = Arrays.copyOfRange(keyArray, 26, keyArray.length);
			CLIENT_CERT = serverKeyStore.getCertificate(STORAGE_CLIENT_KEY_ALIAS).getEncoded();
			ROOT_CA_CERT = serverKeyStore.getCertificate(STORAGE_ROOTCA_CER_ALIAS).getEncoded();
    	}
        catch (Exception e)
		{
			Log.d(TAG, "fillStorage", e);
		}
    }

    private void getSRTPEntries()
    {
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(_context.getAssets().open(SRTP_STORAGE_FILE)));
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			// The asset holds hex text, possibly split across lines; lines are joined without
			// separators before conversion.
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			reader.close();
			String encryptedString = stringBuilder.toString();
			byte[] encrypted = hexStringToByte(encryptedString);

			// Same PBE derivation that getSomeString applies, now run on the master key string.
			byte[] key = generateKey(_masterKey);
						
	    	byte[] decrypted = decode(key, encrypted);
	    	// JSONObject.get throws if a name is missing, so entries from that name onward are not
	    	// stored and the later keystore step cannot find its passwords.
	    	JSONObject tmpJSN = new JSONObject(new String(decrypted));
	    	_localJSONStorage.put(JSN_NAME_SRTP_KEY, tmpJSN.get(JSN_NAME_SRTP_KEY));
	    	_localJSONStorage.put(JSN_NAME_SRTP_SALT, tmpJSN.get(JSN_NAME_SRTP_SALT));
			_localJSONStorage.put(JSN_NAME_STORAGE_PASS, tmpJSN.get(JSN_NAME_STORAGE_PASS));
			_localJSONStorage.put(JSN_NAME_CLIENT_KEY_PASS, tmpJSN.get(JSN_NAME_CLIENT_KEY_PASS));
		}
		catch (Exception e)
		{
			Log.d(TAG, "getSRTPEntries", e);
		}
    }
    
    private byte[] generateKey(String stuff) throws NoSuchAlgorithmException, InvalidKeySpecException
    {		
		// Salt is _iv, with ITERATION rounds; KEY_LENGTH is given in bits.
		KeySpec keySpec = new PBEKeySpec(stuff.toCharArray(), _iv, ITERATION, KEY_LENGTH);
    	SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(RANDOM_ALGO);
    	byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
    	SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
    	return key.getEncoded();
    }

    private byte[] decode(byte[] keyBytes, byte[] encrypted) throws NoSuchAlgorithmException, 
    			   NoSuchPaddingException, InvalidKeyException, BadPaddingException, 
    			   IllegalBlockSizeException, InvalidAlgorithmParameterException
    {
    	IvParameterSpec ivspec = new IvParameterSpec(_iv);
    	SecretKeySpec key = new SecretKeySpec(keyBytes, SECRETKEY_SPEC_ALGO);
	    Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_PARAMS);
	    // Decrypts with AES in CBC mode and PKCS5 padding; a wrong key or bad data can make
	    // doFinal throw, which getSRTPEntries catches and logs.
	    cipher.init(Cipher.DECRYPT_MODE, key, ivspec);
	    return cipher.doFinal(encrypted);
    }

    private byte[] hexStringToByte(String encryptedString)
    {
	    int len = encryptedString.length();
	    byte[] data = new byte[len / 2];
	    // Each pair of hex digits becomes one byte; e.g. "0aff" gives {0x0a, (byte)0xff}. An odd
	    // length makes charAt(i + 1) throw.
	    for (int i = 0; i < len; i += 2)
	    	data[i / 2] = (byte) ((Character.digit(encryptedString.charAt(i), 16) << 4) + Character.digit(encryptedString.charAt(i + 1), 16));    
	    return data;
    }

	private KeyStore getKeyStore(InputStream trustedStoreIn) throws KeyStoreException, JSONException, IOException, NoSuchAlgorithmException, CertificateException
	{
		KeyStore ks = KeyStore.getInstance("BKS");
		// The storage password must already be in _localJSONStorage; otherwise getString throws
		// JSONException and the keystore is not loaded.
		ks.load(trustedStoreIn, getStoragePass().toCharArray());
    	trustedStoreIn.close();
		return ks;
	}

	private String getStoragePass() throws JSONException
	{
		return _localJSONStorage.getString(JSN_NAME_STORAGE_PASS);
	}

	private String getPrivateKeyPass() throws JSONException
	{
		return _localJSONStorage.getString(JSN_NAME_CLIENT_KEY_PASS);
	}

    /**
     * Creates the instance lazily on first call, so initLocalStorage runs once, inside the
     * constructor.
     */
    public static KeyManager getInstance() 
    {
		if(Instance == null) 
		{
			Instance = new KeyManager();
	    }
		return Instance;
    }

    public byte[] getSRTPSalt()
    {
    	byte[] result = null;
		try 
		{
			// Converted from hex text on each call; returns null when getSRTPEntries did not store
			// the entry, because getString then throws and the exception is caught.
			result = hexStringToByte(_localJSONStorage.getString(JSN_NAME_SRTP_SALT));
		} 
		catch (JSONException e) 
		{
			Log.d(TAG, "getSRTPSalt", e);
		}
    	return result;
    }
    
    public byte[] getSRTPKey()
    {
    	byte[] result = null;
		try 
		{
			result = hexStringToByte(_localJSONStorage.getString(JSN_NAME_SRTP_KEY));
		} 
		catch (JSONException e) 
		{
			Log.d(TAG, "getSRTPSalt", e);
		}
    	return result;
    }
    
    /**
     * Stays null if getBKSStorageEntries failed, as do the two certificate getters; each returns
     * the field as held.
     */
    public byte[] getClientPrivateKey()
    {
        return CLIENT_PRIVATE_KEY;
    }

    public byte[] getClientCert()
    {
        return CLIENT_CERT;
    }
    
    public byte[] getRootCACert()
    {
        return ROOT_CA_CERT;
    }
}
