/*
 * Holds one card's configuration as a JSON object for the Google HTTP client's JSON support. The
 * chained setters return this, and the getters expose the same three string fields under names
 * that differ from their JSON keys.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class CardConfiguration extends GenericJson {

    // Field names double as JSON keys.
    @Key
    private String fkBeacon;

    @Key
    private String trim80;

    @Key
    private String dS;

    @Override
    public CardConfiguration clone() {
        return (CardConfiguration) super.clone();
    }

    public String getDataSource() {
        return dS;
    }

    public String getFkBeacon() {
        return fkBeacon;
    }

    /**
     * Reads trim80, so the JSON key is "trim80", not "trimLimit"; renaming the field would change
     * the wire format.
     */
    public String getTrimLimit() {
        return trim80;
    }

    @Override
    public CardConfiguration set(String fieldName, Object value) {
        return (CardConfiguration) super.set(fieldName, value);
    }

    public CardConfiguration setDataSource(String dataSource) {
        this.dS = dataSource;
        return this;
    }

    public CardConfiguration setFkBeacon(String fkBeacon) {
        this.fkBeacon = fkBeacon;
        return this;
    }

    public CardConfiguration setTrimLimit(String trimLimit) {
        this.trim80 = trimLimit;
        return this;
    }

}
