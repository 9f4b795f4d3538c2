/*
 * Maps one loyalty card, with its shop's address, contact, position and stamp settings, to and
 * from the JSON of the loyalty services. The Google client library matches each @Key field to the
 * JSON key of the same spelling when it parses a reply or serializes a request, so renaming a
 * field changes the wire format. The accessors are plain reads and chained writes of those fields,
 * with no checks or defaults.
 */
package app.loyalty.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Because the class extends GenericJson, JSON keys that match no field are kept as extra entries
 * instead of being dropped, and they are written out again when the object is serialized.
 */
public final class  LoyaltyCard extends GenericJson {

    /**
     * Fields without accessors, such as the advertising ones, are still filled from JSON. They can
     * be read and written through get/set with the key name.
     */
    @Key
    private String advertisingDescription;
    @Key
    private String advertisingPicture;
    @Key
    private String advertisingPictureUrl;
    @Key
    private String cardColor;
    @Key
    private String company;
    /**
     * DateTime fields are written and read as RFC 3339 text.
     */
    @Key
    private DateTime creationTimestamp;
    @Key
    private DateTime deadline;
    @Key
    private String description;
    /**
     * distance is a Float, so a JSON number is parsed at single precision.
     */
    @Key
    private Float distance;
    @Key
    private String fkBeacon;
    @Key
    @JsonString
    private Long fkStatus;
    @Key
    @JsonString
    private Long fkUser;
    @Key
    @JsonString
    private Long id;
    @Key
    private DateTime lastModifyAdvertising;
    @Key
    private DateTime lastModifyTimestamp;
    /**
     * Latitude and longitude are parsed as Double, so unlike distance they keep full double
     * precision.
     */
    @Key
    private Double latitude;
    @Key
    private Double longitude;
    @Key
    private String phone;
    @Key
    private String picture;
    @Key
    private String pictureUrl;
    @Key
    private String stampName;
    @Key
    private Integer stampNumber;
    @Key
    private String street;
    @Key
    private String webUrl;

    /**
     * Setters return this so calls can be chained. A field left null is omitted from the
     * serialized JSON.
     */
    public LoyaltyCard setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public LoyaltyCard setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public LoyaltyCard setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public LoyaltyCard setPicture(String picture) {
        this.picture = picture;
        return this;
    }

    public LoyaltyCard setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
        return this;
    }

    public LoyaltyCard setStampName(String stampName) {
        this.stampName = stampName;
        return this;
    }

    public LoyaltyCard setStampNumber(Integer stampNumber) {
        this.stampNumber = stampNumber;
        return this;
    }

    public LoyaltyCard setStreet(String street) {
        this.street = street;
        return this;
    }

    public LoyaltyCard setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    /**
     * super.clone() creates an object of the same runtime class, so the cast cannot fail; like
     * set, this override only narrows the return type.
     */
    @Override
    public LoyaltyCard clone() {
        return (LoyaltyCard) super.clone();
    }

    public String getCardColor() {
        return cardColor;
    }

    public String getCompany() {
        return company;
    }

    /**
     * deadline, fkBeacon and the two lastModify fields have getters but no setters, so code that
     * must change them goes through set with the key name.
     */
    public DateTime getDeadline() {
        return deadline;
    }

    public String getDescription() {
        return description;
    }

    public String getFkBeacon() {
        return fkBeacon;
    }

    public Long getFkUser() {
        return fkUser;
    }

    public Long getId() {
        return id;
    }

    public DateTime getLastModifyAdvertising() {
        return lastModifyAdvertising;
    }

    public DateTime getLastModifyTimestamp() {
        return lastModifyTimestamp;
    }

    /**
     * Getters return each field as it was parsed, and null when the key was absent; unlike the
     * counters of ApiResponse, nothing here has a default.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getStampName() {
        return stampName;
    }

    /**
     * The value is an Integer, so a caller that unboxes it gets a NullPointerException when the
     * reply lacked stampNumber.
     */
    public Integer getStampNumber() {
        return stampNumber;
    }

    public String getStreet() {
        return street;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * This override only narrows the return type for chaining. A name that matches no field is
     * stored as an extra key.
     */
    @Override
    public LoyaltyCard set(String fieldName, Object value) {
        return (LoyaltyCard) super.set(fieldName, value);
    }

    public LoyaltyCard setCardColor(String cardColor) {
        this.cardColor = cardColor;
        return this;
    }

    public LoyaltyCard setCompany(String company) {
        this.company = company;
        return this;
    }

    public LoyaltyCard setDescription(String description) {
        this.description = description;
        return this;
    }

    public LoyaltyCard setFkUser(Long fkUser) {
        this.fkUser = fkUser;
        return this;
    }

    public LoyaltyCard setId(Long id) {
        this.id = id;
        return this;
    }

}
