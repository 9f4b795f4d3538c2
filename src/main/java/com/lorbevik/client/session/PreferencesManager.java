/*
 * Keeps one lazily created instance and one static SharedPreferences handle; init must run before
 * the handle is read, because it stays null until then and every caller shares it.
 */
package com.lorbevik.client.session;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

  private static PreferencesManager instance;

  public static SharedPreferences preferences;
  public boolean isEnabled;

  public static synchronized PreferencesManager getInstance(){
    if ( instance == null ){
      instance = new PreferencesManager();
    }
    return instance;
  }

  public void init( Context context ){
    preferences = context.getSharedPreferences( "SharedPreferenceName", Context.MODE_PRIVATE );
  }
}
