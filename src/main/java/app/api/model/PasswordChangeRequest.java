package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for PasswordChangeRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class PasswordChangeRequest extends GenericJson {

  /**
   * Value may be {@code null}.
   */
  @Key
  private String newPassword;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String oldPassword;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String token;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.json.JsonString
  @Key
  private Long userId;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public PasswordChangeRequest clone() {
    return (PasswordChangeRequest) super.clone();
  }

  /**
   * Names matching a field set it. Other names are kept as extra keys.
   */
  @Override
  public PasswordChangeRequest set(String fieldName, Object value) {
    return (PasswordChangeRequest) super.set(fieldName, value);
  }

  /**
   * @param newPassword newPassword or {@code null} for none
   */
  public PasswordChangeRequest setNewPassword(String newPassword) {
    // Stored exactly as passed. This class does not compare it with oldPassword or check its
    // length.
    this.newPassword = newPassword;
    // Returns this so the setters can be chained. Passing null leaves the key out of the
    // serialized JSON.
    return this;
  }

  /**
   * @param oldPassword oldPassword or {@code null} for none
   */
  public PasswordChangeRequest setOldPassword(String oldPassword) {
    this.oldPassword = oldPassword;
    return this;
  }

  /**
   * @param token token or {@code null} for none
   */
  public PasswordChangeRequest setToken(String token) {
    this.token = token;
    return this;
  }

  /**
   * @param userId userId or {@code null} for none
   */
  public PasswordChangeRequest setUserId(Long userId) {
    // Sent as a quoted string because of @JsonString, e.g. 7L goes out as "7".
    this.userId = userId;
    return this;
  }

}
