/*
 * Turns a hex string into bytes, decrypts them with AES under a 128-bit key derived from the
 * class's key string, and returns the plaintext as a String. decrypt is the only public entry. It
 * catches every exception, prints it and returns null, so bad hex, a wrong key, bad padding or a
 * missing provider all reach the caller as null. The key is derived by seeding a SHA1PRNG from the
 * key string's bytes and letting an AES KeyGenerator draw its key from that generator.
 */
package media;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Short desc: Decrypts hex-encoded, AES-encrypted config values
 */
public class ConfigCrypto {
    private static String key = "PLACEHOLDER_KEY_";

    public static String decrypt(String encrypt) {
        String decryptedValue = null;
        try {
            decryptedValue = decryptWithKey(key, encrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedValue;
    }

    private static String decryptWithKey(String keyString, String encryptedPin) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes here and new String below both use the platform default charset.
        byte[] keyValue = deriveKey(keyString.getBytes());
        byte[] decrypted = aesDecrypt(keyValue, hexToBytes(encryptedPin));
        return new String(decrypted);
    }

    private static byte[] aesDecrypt(byte[] rawKey, byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        // Plain "AES" names no mode or padding, so the provider's default transformation applies.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        // The seed is set before the generator produces anything, so the KeyGenerator draws from
        // the seeded state.
        random.setSeed(password);
        kgen.init(128, random);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    private static byte[] hexToBytes(String hex) {
        // An odd-length string drops its last character, e.g. "0aF" gives one byte 0x0a. A non-hex
        // pair throws NumberFormatException, which decrypt turns into null.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // The pair is parsed as an int and then narrowed to a byte, so "ff" becomes 255 and
            // then -1.
            bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }
}
