package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model definition for UserProfile.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class UserProfile extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime creationTimestamp;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String displayName;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String email;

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
  private Long fkUserRole;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String gcmtoken;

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
  private DateTime lastModifyTimestamp;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String loginToken;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean privacyPermission;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long responseCode;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String responseDescription;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String salt;

  /**
   * Value may be {@code null}.
   */
  @Key
  private UserInfo userInfo;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public UserProfile clone() {
    return (UserProfile) super.clone();
  }

  /**
   * The value may be {@code null}.
   */
  public Long getFkUserRole() {
    // String-encoded Long via @JsonString. Null when the key is absent, so check it before
    // unboxing.
    return fkUserRole;
  }

  /**
   * The value may be {@code null}.
   */
  public Long getId() {
    // Read from a quoted JSON value, e.g. "10" gives 10L.
    return id;
  }

  /**
   * Value may be {@code null}.
   */
  public String getLoginToken() {
    return loginToken;
  }

  /**
   * The value may be {@code null}.
   */
  public Boolean getPrivacyPermission() {
    // A null Boolean means the key was absent. Handle it separately from false rather than
    // unboxing.
    return privacyPermission;
  }

  /**
   * The value may be {@code null}.
   */
  public Long getResponseCode() {
    // Status fields travel inside the profile itself. The code is string-encoded and null when
    // absent.
    return responseCode;
  }

  /**
   * Value may be {@code null}.
   */
  public String getEmail() {
    return email;
  }

  /**
   * The value may be {@code null}.
   */
  public String getResponseDescription() {
    return responseDescription;
  }

  /**
   * Value may be {@code null}.
   */
  public String getSalt() {
    return salt;
  }

  /**
   * Value may be {@code null}.
   */
  public UserInfo getUserInfo() {
    return userInfo;
  }

  /**
   * Unmatched names are kept as extra keys. The cast keeps chaining typed as UserProfile.
   */
  @Override
  public UserProfile set(String fieldName, Object value) {
    return (UserProfile) super.set(fieldName, value);
  }

  /**
   * @param email email or {@code null} for none
   */
  public UserProfile setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @param id id or {@code null} for none
   */
  public UserProfile setId(Long id) {
    // Sent as a quoted string via @JsonString, e.g. 10L goes out as "10".
    this.id = id;
    return this;
  }

  /**
   * @param loginToken loginToken or {@code null} for none
   */
  public UserProfile setLoginToken(String loginToken) {
    // Stored and serialized exactly as passed. Null omits the key.
    this.loginToken = loginToken;
    return this;
  }

  /**
   * @param salt salt or {@code null} for none
   */
  public UserProfile setSalt(String salt) {
    this.salt = salt;
    return this;
  }

  /**
   * @param userInfo userInfo or {@code null} for none
   */
  public UserProfile setUserInfo(UserInfo userInfo) {
    // Stores the reference, so the same UserInfo can be shared with another object, and edits
    // affect both.
    this.userInfo = userInfo;
    return this;
  }

}
