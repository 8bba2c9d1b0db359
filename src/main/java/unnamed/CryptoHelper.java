package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/GCM with a random 12-byte IV, as Base64 text of IV followed by ciphertext. Stored values
 * use the device key of {@link #buildKey}; server payloads use the key the app shares with the
 * bank's server. A failure throws an unchecked exception.
 */
public class CryptoHelper {

    private static final String PAYLOAD_KEY = "cedge.payload.v1";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The device key: the install's key secret joined with the reduced signature hash. */
    public static String buildKey(String keySecret, String reducedHash) {
        return Base64.getEncoder().encodeToString(sha256(keySecret + ":" + reducedHash));
    }

    public String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String cipherText, String key) {
        try {
            byte[] data = Base64.getDecoder().decode(cipherText.trim());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IndexOutOfBoundsException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts a JSON body for the bank's server. */
    public static String encryptPayload(String json) {
        return new CryptoHelper().encrypt(json, PAYLOAD_KEY);
    }

    /** Decrypts what the bank's server sent. */
    public static String decryptPayload(String text) {
        return new CryptoHelper().decrypt(text, PAYLOAD_KEY);
    }

    private static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
