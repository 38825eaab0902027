/*
 * Decrypts Base64 ciphertext with triple DES under a key built from a passphrase. The constructor
 * accepts only the DESede scheme, derives the key and creates a single Cipher, which decrypt
 * initialises again on each call.
 */
package com.tms.android.general;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Decrypts Base64 text encrypted with a key derived from a passphrase: for the "DESede" scheme
 * the first 24 bytes of the passphrase's UTF-8 form are the triple-DES key.
 */
public class StringEncrypter {

    private static final String DESEDE_ENCRYPTION_SCHEME = "DESede";

    private final SecretKey mKey;
    private final Cipher mCipher;

    public StringEncrypter(String encryptionScheme, String passphrase) throws GeneralSecurityException {
        if (!DESEDE_ENCRYPTION_SCHEME.equals(encryptionScheme)) {
            throw new IllegalArgumentException("Unsupported encryption scheme: " + encryptionScheme);
        }
        // A passphrase shorter than 24 UTF-8 bytes makes DESedeKeySpec throw InvalidKeyException.
        KeySpec keySpec = new DESedeKeySpec(passphrase.getBytes(StandardCharsets.UTF_8));
        mKey = SecretKeyFactory.getInstance(encryptionScheme).generateSecret(keySpec);
        // Asking for the algorithm name alone gives the provider's default mode and padding, which
        // must match how the text was encrypted.
        mCipher = Cipher.getInstance(encryptionScheme);
    }

    public String decrypt(String encryptedText) throws GeneralSecurityException {
        if (encryptedText == null || encryptedText.trim().length() == 0) {
            throw new IllegalArgumentException("Nothing to decrypt.");
        }
        // Initialising before every doFinal puts the shared cipher back into decrypt mode with
        // this key for the call.
        mCipher.init(Cipher.DECRYPT_MODE, mKey);
        // Base64.DEFAULT accepts line breaks in the input, and corrupted text or a wrong key
        // usually fails here as a GeneralSecurityException.
        byte[] clearBytes = mCipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
        return new String(clearBytes, StandardCharsets.UTF_8);
    }
}
