package advertising.api.model;

/**
 * Message info returned by the advertisingTransaction service.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the advertisingTransaction. For a detailed explanation see:
 * <a href="https://developers.google.com/api-client-library/java/google-http-java-client/json">https://developers.google.com/api-client-library/java/google-http-java-client/json</a>
 * </p>
 */
public final class MessageInfo extends com.google.api.client.json.GenericJson {

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String description;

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
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long responseCode;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String responseDescription;

  /**
   * The value returned may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long type;

  /**
   * @return value or {@code null} for none
   */
  public String getDescription() {
    return description;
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
  public Long getResponseCode() {
    // Because of @JsonString, this arrives as a JSON string, so "0" parses to 0L. A bare JSON
    // number under this key makes parsing throw.
    return responseCode;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getResponseDescription() {
    return responseDescription;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getType() {
    // Same string-carried rule as responseCode. The value is null when the key is absent.
    return type;
  }

  @Override
  public MessageInfo set(String fieldName, Object value) {
    // A name that matches a @Key field assigns that typed field. Any other name is kept as an
    // unknown key and sent back if the object is serialized.
    return (MessageInfo) super.set(fieldName, value);
  }

  @Override
  public MessageInfo clone() {
    // Narrows the return type so callers need no cast.
    return (MessageInfo) super.clone();
  }

}
