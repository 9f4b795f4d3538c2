/*
 * Records one stamp event: the beacon, card and stamp card it concerns, a timestamp, a value, a
 * status and the customer. Only fkBeacon and fkCard have getters, and only those two plus
 * fkUserCustomer have setters; other fields are reached by name through get and set.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public final class StampTransaction extends GenericJson {

    @Key
    @JsonString
    private Long id;
    /**
     * fkBeacon is a plain string, unlike the string-encoded Long ids around it, so it is written
     * without any numeric conversion.
     */
    @Key
    private String fkBeacon;
    @Key
    @JsonString
    private Long fkCard;
    @Key
    @JsonString
    private Long fkStampCard;
    @Key
    private DateTime transactionTimestamp;
    /**
     * A boxed Integer that stays null when the key is absent.
     */
    @Key
    private Integer value;
    @Key
    @JsonString
    private Long fkStatus;
    @Key
    @JsonString
    private Long fkUserCustomer;

    @Override
    public StampTransaction clone() {
        return (StampTransaction) super.clone();
    }

    public String getFkBeacon() {
        return fkBeacon;
    }

    public Long getFkCard() {
        return fkCard;
    }

    @Override
    public StampTransaction set(String fieldName, Object value) {
        return (StampTransaction) super.set(fieldName, value);
    }

    public StampTransaction setFkBeacon(String fkBeacon) {
        this.fkBeacon = fkBeacon;
        return this;
    }

    public StampTransaction setFkCard(Long fkCard) {
        this.fkCard = fkCard;
        return this;
    }

    public StampTransaction setFkUserCustomer(Long fkUserCustomer) {
        this.fkUserCustomer = fkUserCustomer;
        return this;
    }

}
