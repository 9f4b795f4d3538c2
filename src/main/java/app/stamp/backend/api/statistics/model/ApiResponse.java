/*
 * Holds a statistics reply as parsed from JSON, with the code, the points and the awards, and
 * gives the two counters a default.
 */
package app.stamp.backend.api.statistics.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Status of a statistics call; customerStatistics also fills points and awards.
 */
public final class ApiResponse extends GenericJson {

    /**
     * The code arrives as a quoted number, so "200" is read as 200L; getResponseCode returns null
     * when the key is missing.
     */
    @Key
    @JsonString
    private Long responseCode;

    @Key
    private String responseDescription;

    @Key
    private Integer points;

    @Key
    private Integer awards;

    public Long getResponseCode() {
        return responseCode;
    }

    /**
     * A missing points or awards value reads as 0, so callers cannot tell an absent value from
     * zero.
     */
    public int getPoints() {
        return points == null ? 0 : points;
    }

    public int getAwards() {
        return awards == null ? 0 : awards;
    }

    @Override
    public ApiResponse set(String fieldName, Object value) {
        return (ApiResponse) super.set(fieldName, value);
    }

    @Override
    public ApiResponse clone() {
        return (ApiResponse) super.clone();
    }
}
