// Stand-in for Conceal's com.facebook.crypto.Entity: a name bound into each ciphertext, so data
// sealed under one name does not open under another.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {

    final byte[] bytes;

    private Entity(String name) {
        this.bytes = name.getBytes(StandardCharsets.UTF_8);
    }

    public static Entity create(String name) {
        return new Entity(name);
    }
}
