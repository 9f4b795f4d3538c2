/*
 * Describes a place tied to a card through fkCard, with coordinates, phone and street. Apart from
 * the generic set it has only getters, so instances come from parsed JSON.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public final class CardPlace extends GenericJson {

    @Key
    @JsonString
    private Long id;

    @Key
    @JsonString
    private Long fkStatus;

    @Key
    private Double latitude;

    @Key
    private Double longitude;

    @Key
    private String phone;

    @Key
    private String street;

    @Key
    @JsonString
    private Long fkCard;

    /**
     * DateTime is read and written in the RFC 3339 text form.
     */
    @Key
    private DateTime lastModifyTimestamp;

    @Override
    public CardPlace clone() {
        return (CardPlace) super.clone();
    }

    public Long getFkCard() {
        return fkCard;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getStreet() {
        return street;
    }

    @Override
    public CardPlace set(String fieldName, Object value) {
        return (CardPlace) super.set(fieldName, value);
    }

}
