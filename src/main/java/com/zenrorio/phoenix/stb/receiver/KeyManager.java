/*
 * Lazily created singleton that loads bundled secrets in its constructor. It decrypts one asset
 * into an in-memory JSONObject holding the SRTP key and salt and two passwords, then uses those
 * passwords to open a BKS keystore asset and keep the client private key, client certificate and
 * root CA certificate as encoded bytes. The SRTP step must run first because the keystore step
 * reads its passwords from that JSON. Failures are only logged, so the affected getters return
 * null. Other certificate assets are copied into the app cache directory on demand and their paths
 * returned.
 */
package com.zenrorio.phoenix.stb.receiver;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zenrorio.phoenix.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.Certificate;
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

public class KeyManager {
    private static final String TAG = KeyManager.class.getSimpleName();
    /**
     * The CBC cipher settings used by decode and the PBE algorithm used by generateKey.
     */
    private static String
            CIPHER_INSTANCE_PARAMS = "AES/CBC/PKCS5Padding",
            SECRETKEY_SPEC_ALGO = "AES",
            RANDOM_ALGO = "PBEWithSHA256And256BitAES-CBC-BC";
    /**
     * PBE iteration count and derived key length in bits; 128 bits gives a 16-byte AES key.
     */
    private static int
            ITERATION = 1024,
            KEY_LENGTH = 128;
    /**
     * Entry names shared by the decrypted asset's JSON and _localJSONStorage.
     */
    private static final String
            JSN_NAME_SRTP_KEY = "srtp_key",
            JSN_NAME_SRTP_SALT = "srtp_salt",
            JSN_NAME_STORAGE_PASS = "storage_pass",
            JSN_NAME_CLIENT_KEY_PASS = "client_private_key_pass";
    /**
     * Asset names and aliases of the entries inside the keystore.
     */
    private static final String
            STORAGE_ROOTCA_CER_ALIAS = "WebServicesRootCA",
            STORAGE_FILE = "keystore.bks",
            STORAGE_CLIENT_KEY_ALIAS = "1",
            SRTP_STORAGE_FILE = "encoded.txt";

    private Context _context;
    /**
     * Hex text produced by getSomeString and used as the password for deriving the key that
     * decrypts the SRTP asset.
     */
    private String _masterKey;
    /**
     * Used both as the PBE salt in generateKey and as the CBC IV in decode.
     */
    private byte _iv[] = new byte[16];
    private JSONObject _localJSONStorage = new JSONObject();
    private byte[] CLIENT_PRIVATE_KEY = null;
    private byte[] CLIENT_CERT = null;
    private byte[] ROOT_CA_CERT = null;
    private static KeyManager Instance = null;
    private File clientCertFile;
    private File CACertFile;

    ////////////////////////////////////////////////////////////////service methods - start
    private KeyManager() {
        // _iv is set before initLocalStorage because both key derivation and decryption read it.
        for (int i = 0; i < 16; i++) {
            _iv[i] = 0;
        }
        initLocalStorage(); //init storage first
    }

    /**
     * Registers the BouncyCastle provider before the loaders run, since the keystore is opened as
     * type BKS. Calling this again recomputes the master key and reloads, with put overwriting
     * earlier values entry by entry.
     */
    public void initLocalStorage() {
        _masterKey = getSomeString();
        _context = App.getContext();
        clientCertFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cc");
        CACertFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ca");
        Security.addProvider(new BouncyCastleProvider());
        getSRTPEntries();
        getBKSStorageEntries();
    }

    /**
     * Turns a random draw in [0, 50000) into an integer through fixed arithmetic that stays within
     * int range, derives a PBE key from its decimal text and returns the key as hex. If derivation
     * throws, a fixed literal is returned instead.
     */
    private String getSomeString() {
        Random rnd = new Random();
        int unbelievableValue = rnd.nextInt(50000);
        int something1 = unbelievableValue * 2;
        int something2 = unbelievableValue * 6 - 3;
        int something3 = unbelievableValue * 2;
        int something4 = something2 * 2 + 26 - something3;
        int something5 = something4 / 10;
        int something6 = something1 / 2;
        int something7 = something5 - something6;
        String result;


        try {
            result = newMagicString(generateKey(Integer.toString(something7)));
        } catch (Exception e) {
            result = "3:LKJOS9i0e9fion230p49fiq09342fn4f'olan0w39nf2]0po3ifnoasi";
        }
        return result;
    }
    /**
     * Each byte becomes two lowercase hex digits, so a 16-byte key gives 32 characters; byte 0x0A
     * gives "0a" and byte -1 gives "ff".
     */
    private String newMagicString(byte[] bkey) {
        StringBuilder hexString = new StringBuilder(bkey.length * 2);
        Formatter formatter = new Formatter(hexString);
        for (byte b : bkey) {
            formatter.format("%02x", b);
        }
        return hexString.toString();
    }
    /**
     * Any exception, including missing passwords when the SRTP load failed, is only logged. Fields
     * set before the failing step keep their values and later ones stay null.
     */
    private void getBKSStorageEntries() {
        try {
            final KeyStore serverKeyStore = getKeyStore(_context.getAssets().open(STORAGE_FILE));
            String password = getPrivateKeyPass();
            Key clientPrivateKey = serverKeyStore.getKey(STORAGE_CLIENT_KEY_ALIAS, password.toCharArray());
            byte[] tmpKey = clientPrivateKey.getEncoded();
            // Keeps the encoded key bytes from offset 26 to the end.
            CLIENT_PRIVATE_KEY = Arrays.copyOfRange(tmpKey, 26, tmpKey.length);
            Certificate tmpCrt = serverKeyStore.getCertificate(STORAGE_CLIENT_KEY_ALIAS);
            CLIENT_CERT = tmpCrt.getEncoded();
            tmpCrt = serverKeyStore.getCertificate(STORAGE_ROOTCA_CER_ALIAS);
            ROOT_CA_CERT = tmpCrt.getEncoded();
        } catch (Exception e) {
            Log.d(TAG, "fillStorage", e);
        }
    }

    /**
     * Joins the asset's lines without separators, hex-decodes the result, decrypts it with the key
     * derived from _masterKey and parses it as JSON. If an entry is missing, get throws at that
     * put, so entries copied before it remain stored.
     */
    private void getSRTPEntries() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(_context.getAssets().open(SRTP_STORAGE_FILE)));
            String mLine;
            StringBuilder stringBuilder = new StringBuilder();
            while ((mLine = reader.readLine()) != null) {
                stringBuilder.append(mLine);
            }
            reader.close();
            mLine = stringBuilder.toString();
            byte[] tmp = hexStringToByte(mLine);
            byte[] result = decode(generateKey(_masterKey), tmp);
            JSONObject tmpJSN = new JSONObject(new String(result));
            _localJSONStorage.put(JSN_NAME_SRTP_KEY, tmpJSN.get(JSN_NAME_SRTP_KEY));
            _localJSONStorage.put(JSN_NAME_SRTP_SALT, tmpJSN.get(JSN_NAME_SRTP_SALT));
            _localJSONStorage.put(JSN_NAME_STORAGE_PASS, tmpJSN.get(JSN_NAME_STORAGE_PASS));
            _localJSONStorage.put(JSN_NAME_CLIENT_KEY_PASS, tmpJSN.get(JSN_NAME_CLIENT_KEY_PASS));
        } catch (Exception e) {
            Log.d(TAG, "getSRTPEntries", e);
        }
    }

    private byte[] generateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // _iv acts as the salt; wrapping in SecretKeySpec returns the same derived bytes.
        KeySpec ks = new PBEKeySpec(key.toCharArray(), _iv, ITERATION, KEY_LENGTH);
        SecretKeyFactory f = SecretKeyFactory.getInstance(RANDOM_ALGO);
        byte[] keyBytes = f.generateSecret(ks).getEncoded();
        SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
        return spec.getEncoded();
    }


    /**
     * Decrypts with AES/CBC/PKCS5Padding using _iv as the IV; a wrong key or corrupt data usually
     * ends in BadPaddingException from doFinal.
     */
    private byte[] decode(byte[] key, byte[] data)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, InvalidAlgorithmParameterException {
        IvParameterSpec ivspec = new IvParameterSpec(_iv);
        Key skeySpec = new SecretKeySpec(key, SECRETKEY_SPEC_ALGO);
        Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE_PARAMS);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);
        return cipher.doFinal(data);
    }

    /**
     * Reads two characters per byte, so "0aff" gives {0x0A, (byte) 0xFF}; odd-length input throws
     * on the last charAt, and a non-hex character yields a digit of -1 and a wrong byte.
     */
    private byte[] hexStringToByte(String encode) {
        int len = encode.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(encode.charAt(i), 16) << 4)
                    + Character.digit(encode.charAt(i + 1), 16));
        }
        return data;
    }

    private KeyStore getKeyStore(InputStream trustedStoreIn)
            throws KeyStoreException, JSONException, IOException, NoSuchAlgorithmException, CertificateException {
        final KeyStore ks = KeyStore.getInstance("BKS");
        // The keystore password must already be in _localJSONStorage, otherwise getString throws
        // JSONException.
        ks.load(trustedStoreIn, getStoragePass().toCharArray());
        trustedStoreIn.close();
        return ks;
    }

    private String getStoragePass() throws JSONException {
        return (String) _localJSONStorage.getString(JSN_NAME_STORAGE_PASS);
    }

    private String getPrivateKeyPass() throws JSONException {
        return (String) _localJSONStorage.getString(JSN_NAME_CLIENT_KEY_PASS);
    }
    ////////////////////////////////////////////////////////////////service methods - stop

    public static KeyManager getInstance() {
        // The first call runs all asset loading in the constructor on the caller's thread; later
        // calls reuse that instance.
        if (Instance == null) {
            Instance = new KeyManager();
        }
        return Instance;
    }

    public byte[] getSRTPSalt() {
        byte[] result = null;
        try {
            // Returns null when the salt entry is missing because the SRTP asset failed to load.
            result = hexStringToByte(_localJSONStorage.getString(JSN_NAME_SRTP_SALT));
        } catch (JSONException e) {
            Log.d(TAG, "getSRTPSalt", e);
        }
        return result;
    }

    public byte[] getSRTPKey() {
        byte[] result = null;
        try {
            result = hexStringToByte(_localJSONStorage.getString(JSN_NAME_SRTP_KEY));
        } catch (JSONException e) {
            // Logs under the "getSRTPSalt" label although this reads the SRTP key.
            Log.d(TAG, "getSRTPSalt", e);
        }
        return result;
    }

    public byte[] getClientPrivateKey() {
        // Null when keystore loading failed; the stored array itself is returned.
        return CLIENT_PRIVATE_KEY;
    }


    public byte[] getClientCert() {
        return CLIENT_CERT;
    }


    public byte[] getRootCACert() {
        return ROOT_CA_CERT;
    }

    public String getClientCertFilePath() {
        // Path of the cached copy of the "cc" asset, or null when copying fails.
        File f = createCacheFileFromAssets(_context, "cc");
        return (f == null ? null : f.getPath());
    }

    public String getCACertFilePath() {
        File f = createCacheFileFromAssets(_context, "ca");
        return (f == null ? null : f.getPath());
    }

    public String getSslCertFilePath() {
        File f = createCacheFileFromAssets(_context, "Tls");
        return f == null ? null : f.getPath();
    }

    public String getServerCertPemPath() {
        File f = createCacheFileFromAssets(_context, "sc");
        return f == null ? null : f.getPath();
    }

    /**
     * Copies the named asset into the cache directory only when no file of that name exists, so an
     * existing file is reused as it is. Returns null after logging if opening or copying throws.
     */
    private File createCacheFileFromAssets(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        if (!file.exists()) {
            try {
                final InputStream inputStream = context.getAssets().open(fileName);
                final FileOutputStream fileOutputStream = new FileOutputStream(file);
                int len;
                final int bufferSize = 1024;
                final byte[] buf = new byte[bufferSize];
                while ((len = inputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }
                fileOutputStream.close();
                inputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Failed to place file into cache", e);
                return null;
            }
        }
        return file;
    }
}
