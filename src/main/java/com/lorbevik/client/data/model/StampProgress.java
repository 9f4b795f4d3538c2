/*
 * Plain record of a name, a count out of a limit and a description; UserSession stores one as JSON
 * in shared preferences.
 */
package com.lorbevik.client.data.model;

public class StampProgress {
    public String name;
    public int count;
    public int limit;
    public String description;

    public StampProgress(String name, int count, int limit, String description) {
        this.name = name;
        this.count = count;
        this.limit = limit;
        this.description = description;
    }
}
