// Stand-in for Conceal's com.facebook.crypto.Crypto: AES-GCM with javax.crypto, the Entity as
// associated data; output is the 12-byte IV followed by ciphertext and tag.
package com.facebook.crypto;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyChainException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals data with javax.crypto AES-GCM and writes no header, whereas Conceal's output starts with
 * a version byte and a cipher id ahead of the IV, so neither can read the other's data.
 */
public class Crypto {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SharedPrefsBackedKeyChain keyChain;

    public Crypto(SharedPrefsBackedKeyChain keyChain) {
        this.keyChain = keyChain;
    }

    public byte[] encrypt(byte[] plainText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, iv, entity);
        byte[] out = new byte[IV_LENGTH + cipher.getOutputSize(plainText.length)];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        try {
            cipher.doFinal(plainText, 0, plainText.length, out, IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IOException("Encryption failed", e);
        }
        return out;
    }

    /** Throws IOException when the data was sealed with another key or entity, or was altered. */
    public byte[] decrypt(byte[] cipherText, Entity entity)
            throws KeyChainException, CryptoInitializationException, IOException {
        if (cipherText.length < IV_LENGTH + TAG_BITS / 8) {
            throw new IOException("Cipher text too short");
        }
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(cipherText, 0, iv, 0, IV_LENGTH);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, iv, entity);
        try {
            return cipher.doFinal(cipherText, IV_LENGTH, cipherText.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IOException("Decryption failed", e);
        }
    }

    private Cipher cipher(int mode, byte[] iv, Entity entity)
            throws KeyChainException, CryptoInitializationException {
        byte[] key = keyChain.getCipherKey();
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(entity.bytes);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException("AES-GCM unavailable", e);
        }
    }
}
