/*
 * Caches a StampProgress in memory and mirrors it as a Gson JSON string under one shared
 * preferences key, so it survives restarts; PreferencesManager.init must have run first.
 */
package com.lorbevik.client.session;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorbevik.client.data.model.StampProgress;

public class UserSession {

    public StampProgress user;
    private static UserSession instance;

    public static synchronized UserSession getInstance(){
        if ( instance == null ) instance = new UserSession();
        return instance;
    }

    private void loadUser(){
        Gson gson = new Gson();
        String jsonString = PreferencesManager.preferences.getString("SharedPreferenceUser", null);
        if (jsonString != null) {
            user = gson.fromJson(jsonString, StampProgress.class);
        }
    }

    /**
     * Reads preferences only while nothing is cached; once a value is cached, it answers without
     * touching storage.
     */
    public boolean hasUser(){
        if (user == null) {
            loadUser();
        }
        return user != null;
    }

    /**
     * Always rereads storage; if no JSON is stored, it returns the previously cached value
     * unchanged.
     */
    public StampProgress getUser(){
        loadUser();
        return user;
    }

    public void saveUser(StampProgress user){
        this.user = user;
        Gson gson = new Gson();
        String jsonString = gson.toJson(user);
        SharedPreferences.Editor editor = PreferencesManager.getInstance().preferences.edit();
        editor.putString("SharedPreferenceUser", jsonString);
        // commit writes synchronously on the calling thread before it returns.
        editor.commit();
    }
}
