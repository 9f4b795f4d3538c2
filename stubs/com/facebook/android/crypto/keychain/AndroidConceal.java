// Stand-in for Conceal's com.facebook.android.crypto.keychain.AndroidConceal: makes the
// stand-in Crypto.
package com.facebook.android.crypto.keychain;

import com.facebook.crypto.Crypto;

/**
 * Its Crypto runs on javax.crypto, not Conceal's native code.
 */
public class AndroidConceal {

    private static final AndroidConceal INSTANCE = new AndroidConceal();

    public static AndroidConceal get() {
        return INSTANCE;
    }

    public Crypto createDefaultCrypto(SharedPrefsBackedKeyChain keyChain) {
        return new Crypto(keyChain);
    }
}
