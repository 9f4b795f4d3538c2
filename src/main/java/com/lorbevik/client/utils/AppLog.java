/*
 * Static log calls taking a tag and message; every body is empty, so nothing is recorded.
 */
package com.lorbevik.client.utils;

public class AppLog {

    public static void logInfo(String tag, String message){
    }

    public static void logDebug(String tag, String message){
    }

    public static void logError(String tag, String message, Exception ex){
    }
}
