/*
 * Exposes one fixed integer in a public static array, with nothing else.
 */
package com.lorbevik.client;

public final class ThemeAttributes {

  public static final int [] attributeIds = {
    2130903909,
  };

}
