// Stand-in for Conceal's com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain: a random
// key made once and kept Base64-encoded in the app's SharedPreferences.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.exception.KeyChainException;

import java.security.SecureRandom;

/**
 * Keeps only a cipher key: unlike Conceal's keychain, it has no MAC key, no source of new IVs and
 * no way to destroy its keys.
 */
public class SharedPrefsBackedKeyChain {

    private static final String PREFS = "crypto_keychain";
    private static final String CIPHER_KEY = "cipher_key";

    private final SharedPreferences preferences;
    private final CryptoConfig config;

    public SharedPrefsBackedKeyChain(Context context, CryptoConfig config) {
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.config = config;
    }

    public synchronized byte[] getCipherKey() throws KeyChainException {
        String stored = preferences.getString(CIPHER_KEY, null);
        if (stored == null) {
            byte[] key = new byte[config.keyLength];
            new SecureRandom().nextBytes(key);
            if (!preferences.edit().putString(CIPHER_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit()) {
                throw new KeyChainException("Could not save the key", null);
            }
            return key;
        }
        try {
            byte[] key = Base64.decode(stored, Base64.DEFAULT);
            if (key.length == config.keyLength) {
                return key;
            }
        } catch (IllegalArgumentException e) {
            throw new KeyChainException("Stored key is not Base64", e);
        }
        throw new KeyChainException("Stored key has the wrong length", null);
    }
}
