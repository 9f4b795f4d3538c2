package advertising.api.model;

/**
 * Advertising data.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the advertisingTransaction. For a detailed explanation see:
 * <a href="https://developers.google.com/api-client-library/java/google-http-java-client/json">https://developers.google.com/api-client-library/java/google-http-java-client/json</a>
 * </p>
 */
public final class Advertising extends com.google.api.client.json.GenericJson {

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String advertisingDescription;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String advertisingPicture;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String advertisingPictureUrl;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String cardColor;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String company;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private com.google.api.client.util.DateTime creationTimestamp;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private com.google.api.client.util.DateTime deadline;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String description;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Float distance;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String fkBeacon;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long fkStatus;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long fkUser;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long id;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private com.google.api.client.util.DateTime lastModifyAdvertising;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private com.google.api.client.util.DateTime lastModifyTimestamp;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Double latitude;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Double longitude;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String phone;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String picture;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String pictureUrl;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String stampName;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer stampNumber;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String street;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String webUrl;

  /**
   * @return value or {@code null} for none
   */
  public String getAdvertisingDescription() {
    return advertisingDescription;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getAdvertisingPictureUrl() {
    return advertisingPictureUrl;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCardColor() {
    return cardColor;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getCompany() {
    return company;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getDeadline() {
    // Parsed from RFC 3339 text. The value is null when the key is absent.
    return deadline;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFkBeacon() {
    // A plain JSON string, unlike fkUser, fkStatus and id, which are numbers carried as JSON
    // strings.
    return fkBeacon;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getFkUser() {
    // Because of @JsonString, "42" in the reply becomes 42L. A bare JSON number here makes parsing
    // throw.
    return fkUser;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getId() {
    // Same string-carried rule as fkUser. Unboxing a missing id throws NullPointerException.
    return id;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getLastModifyAdvertising() {
    return lastModifyAdvertising;
  }

  /**
   * @return value or {@code null} for none
   */
  public com.google.api.client.util.DateTime getLastModifyTimestamp() {
    return lastModifyTimestamp;
  }

  /**
   * @return value or {@code null} for none
   */
  public Double getLatitude() {
    // Latitude and longitude are plain JSON numbers, not strings. Either may be null, so check
    // before unboxing.
    return latitude;
  }

  /**
   * @return value or {@code null} for none
   */
  public Double getLongitude() {
    return longitude;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPhone() {
    return phone;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPicture() {
    return picture;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getPictureUrl() {
    return pictureUrl;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStampName() {
    return stampName;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getStampNumber() {
    // A plain JSON number. The value is null when the key is absent.
    return stampNumber;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getStreet() {
    return street;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getWebUrl() {
    return webUrl;
  }

  @Override
  public Advertising set(String fieldName, Object value) {
    // Assigns the typed field when the name matches a @Key field. Otherwise the value is stored as
    // an unknown key.
    return (Advertising) super.set(fieldName, value);
  }

  @Override
  public Advertising clone() {
    // Narrows the return type so callers need no cast.
    return (Advertising) super.clone();
  }

}
