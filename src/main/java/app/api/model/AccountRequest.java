package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AccountRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class AccountRequest extends GenericJson {

  /**
   * Value may be {@code null}.
   */
  @Key
  private String email;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String gcmtoken;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long roleId;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String userAgent;

  /**
   * Value may be {@code null}.
   */
  @Key
  private UserInfo userInfo;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String username;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public AccountRequest clone() {
    return (AccountRequest) super.clone();
  }

  /**
   * Fields without a typed setter, such as username, can be filled here by their JSON key name.
   * Unmatched names are kept as extra keys.
   */
  @Override
  public AccountRequest set(String fieldName, Object value) {
    return (AccountRequest) super.set(fieldName, value);
  }

  /**
   * @param email email or {@code null} for none
   */
  public AccountRequest setEmail(String email) {
    this.email = email;
    // Returns this for chaining. A null argument omits the key from the serialized JSON.
    return this;
  }

  /**
   * @param gcmtoken gcmtoken or {@code null} for none
   */
  public AccountRequest setGcmtoken(String gcmtoken) {
    this.gcmtoken = gcmtoken;
    return this;
  }

  /**
   * @param roleId roleId or {@code null} for none
   */
  public AccountRequest setRoleId(Long roleId) {
    // Sent as a quoted string via @JsonString, e.g. 2L goes out as "2".
    this.roleId = roleId;
    return this;
  }

  /**
   * @param token token or {@code null} for none
   */
  public AccountRequest setToken(String token) {
    this.token = token;
    return this;
  }

  /**
   * @param userAgent userAgent or {@code null} for none
   */
  public AccountRequest setUserAgent(String userAgent) {
    this.userAgent = userAgent;
    return this;
  }

  /**
   * @param userInfo userInfo or {@code null} for none
   */
  public AccountRequest setUserInfo(UserInfo userInfo) {
    // Keeps the reference passed in, so later changes to that UserInfo appear when this request is
    // serialized.
    this.userInfo = userInfo;
    return this;
  }

}
