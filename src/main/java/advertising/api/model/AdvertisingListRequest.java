package advertising.api.model;

import java.util.List;

/**
 * Model definition for AdvertisingListRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the advertisingTransaction. For a detailed explanation see:
 * <a href="http://code.google.com/p/google-http-java-client/wiki/JSON">http://code.google.com/p/google-http-java-client/wiki/JSON</a>
 * </p>
 */
public final class AdvertisingListRequest extends com.google.api.client.json.GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private List<Long> cardsToUpdate;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @com.google.api.client.util.Key
  private Long fkUser;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private com.google.api.client.util.DateTime lastUpdateDate;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Double latitude;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String loginToken;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Double longitude;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer page;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer totNumber;

  @Override
  public AdvertisingListRequest set(String fieldName, Object value) {
    // latitude, longitude, page and totNumber have no setters. For example, set("page", 2) assigns
    // the typed field through its key name.
    return (AdvertisingListRequest) super.set(fieldName, value);
  }

  @Override
  public AdvertisingListRequest clone() {
    return (AdvertisingListRequest) super.clone();
  }

  /**
   * @param cardsToUpdate the cardsToUpdate to set
   */
  public AdvertisingListRequest setCardsToUpdate(List<Long> cardsToUpdate) {
    // Each element is written as a JSON string, so [5, 7] goes out as ["5","7"]. The list
    // reference is stored as given, so later changes by the caller show in the request.
    this.cardsToUpdate = cardsToUpdate;
    return this;
  }

  /**
   * @param fkUser the fkUser to set
   */
  public AdvertisingListRequest setFkUser(Long fkUser) {
    // Written as a JSON string, so 42 goes out as "42".
    this.fkUser = fkUser;
    return this;
  }

  /**
   * @param lastUpdateDate the lastUpdateDate to set
   */
  public AdvertisingListRequest setLastUpdateDate(
      com.google.api.client.util.DateTime lastUpdateDate) {
    // Serialized as RFC 3339 text.
    this.lastUpdateDate = lastUpdateDate;
    return this;
  }

  /**
   * @param loginToken the loginToken to set
   */
  public AdvertisingListRequest setLoginToken(String loginToken) {
    this.loginToken = loginToken;
    return this;
  }
}
