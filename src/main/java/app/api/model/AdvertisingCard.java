package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model definition for AdvertisingCard.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class AdvertisingCard extends GenericJson {

  /**
   * Value may be {@code null}.
   */
  @Key
  private String advertisingDescription;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String advertisingPicture;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String advertisingPictureUrl;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String cardColor;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String company;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime creationTimestamp;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime deadline;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String description;

  /**
   * Value may be {@code null}.
   */
  @Key
  private Float distance;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String fkBeacon;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long fkStatus;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long fkUser;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime lastModifyAdvertising;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime lastModifyTimestamp;

  /**
   * Value may be {@code null}.
   */
  @Key
  private Double latitude;

  /**
   * Value may be {@code null}.
   */
  @Key
  private Double longitude;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String phone;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String picture;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String pictureUrl;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String stampName;

  /**
   * Value may be {@code null}.
   */
  @Key
  private Integer stampNumber;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String street;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String webUrl;

  /**
   * Narrows the return type so callers get an AdvertisingCard back without casting.
   */
  @Override
  public AdvertisingCard clone() {
    // The cast cannot fail: super.clone() returns an object of this object's runtime class, and
    // the class is final.
    return (AdvertisingCard) super.clone();
  }

  /**
   * Value may be {@code null}.
   */
  public String getCardColor() {
    return cardColor;
  }

  /**
   * Value may be {@code null}.
   */
  public String getCompany() {
    return company;
  }

  /**
   * The value may be {@code null}.
   */
  public DateTime getDeadline() {
    // Parsed from an RFC 3339 date-time string. Null when the key is absent from the JSON.
    return deadline;
  }

  /**
   * Value may be {@code null}.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Value may be {@code null}.
   */
  public String getFkBeacon() {
    return fkBeacon;
  }

  /**
   * The value may be {@code null}.
   */
  public Long getFkUser() {
    // The field is marked @JsonString, so the JSON holds a quoted value such as "42" and this
    // returns 42L.
    return fkUser;
  }

  /**
   * The value may be {@code null}.
   */
  public Long getId() {
    // Same string encoding as fkUser. Null when the key is absent, so do not unbox it without a
    // check.
    return id;
  }

  /**
   * The value may be {@code null}.
   */
  public DateTime getLastModifyAdvertising() {
    return lastModifyAdvertising;
  }

  /**
   * The value may be {@code null}.
   */
  public DateTime getLastModifyTimestamp() {
    return lastModifyTimestamp;
  }

  /**
   * Value may be {@code null}.
   */
  public Double getLatitude() {
    // Latitude and longitude are separate nullable fields, so one can be set without the other.
    // Check both before using a position.
    return latitude;
  }

  /**
   * Value may be {@code null}.
   */
  public Double getLongitude() {
    return longitude;
  }

  /**
   * Value may be {@code null}.
   */
  public String getPhone() {
    return phone;
  }

  /**
   * Value may be {@code null}.
   */
  public String getPicture() {
    return picture;
  }

  /**
   * The value may be {@code null}.
   */
  public String getPictureUrl() {
    return pictureUrl;
  }

  /**
   * Value may be {@code null}.
   */
  public String getStampName() {
    return stampName;
  }

  /**
   * Value may be {@code null}.
   */
  public Integer getStampNumber() {
    // Boxed Integer: an absent key gives null, not 0, so unboxing it unchecked throws
    // NullPointerException.
    return stampNumber;
  }

  /**
   * Value may be {@code null}.
   */
  public String getStreet() {
    return street;
  }

  /**
   * Value may be {@code null}.
   */
  public String getWebUrl() {
    return webUrl;
  }

  @Override
  public AdvertisingCard set(String fieldName, Object value) {
    return (AdvertisingCard) super.set(fieldName, value);
  }

}
