package app.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

/**
 * Model definition for UserInfo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP.
 * </p>
 *
 */
public final class UserInfo extends GenericJson {

  /**
   * Value may be {@code null}.
   */
  @Key
  private String age;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String cap;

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
  private Long fkUser;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String gender;

  /**
   * The value may be {@code null}.
   */
  @Key
  private DateTime lastModifyTimestamp;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String name;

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
   * Value may be {@code null}.
   */
  @Key
  private String surname;

  /**
   * Value may be {@code null}.
   */
  @Key
  private String town;

  /**
   * Narrows the return type. The cast holds because super.clone() keeps the runtime class.
   */
  @Override
  public UserInfo clone() {
    return (UserInfo) super.clone();
  }

  /**
   * Value may be {@code null}.
   */
  public String getAge() {
    // Age is a String field, so a value such as "30" is not checked as numeric here. Callers must
    // parse it and handle failure.
    return age;
  }

  /**
   * Value may be {@code null}.
   */
  public String getCap() {
    return cap;
  }

  /**
   * The value may be {@code null}.
   */
  public Long getFkUser() {
    // The field carries @JsonString: the JSON holds "12" and this returns 12L. Null when absent.
    return fkUser;
  }

  /**
   * Value may be {@code null}.
   */
  public String getGender() {
    return gender;
  }

  /**
   * Value may be {@code null}.
   */
  public String getName() {
    return name;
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
   * Value may be {@code null}.
   */
  public String getSurname() {
    return surname;
  }

  /**
   * Value may be {@code null}.
   */
  public String getTown() {
    return town;
  }

  /**
   * Fields without a typed setter can be filled by their JSON key name. Names matching no field
   * are stored as extra keys and serialized too.
   */
  @Override
  public UserInfo set(String fieldName, Object value) {
    return (UserInfo) super.set(fieldName, value);
  }

  /**
   * @param age age or {@code null} for none
   */
  public UserInfo setAge(String age) {
    // Returns this so a profile can be built in one chain. Null leaves the key out of the JSON.
    this.age = age;
    return this;
  }

  /**
   * @param cap cap or {@code null} for none
   */
  public UserInfo setCap(String cap) {
    this.cap = cap;
    return this;
  }

  /**
   * @param email email or {@code null} for none
   */
  public UserInfo setEmail(String email) {
    this.email = email;
    return this;
  }

  /**
   * @param fkUser fkUser or {@code null} for none
   */
  public UserInfo setFkUser(Long fkUser) {
    // Serialized back as a quoted string, e.g. 12L becomes "12".
    this.fkUser = fkUser;
    return this;
  }

  /**
   * @param gender gender or {@code null} for none
   */
  public UserInfo setGender(String gender) {
    this.gender = gender;
    return this;
  }

  /**
   * @param name name or {@code null} for none
   */
  public UserInfo setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @param phone phone or {@code null} for none
   */
  public UserInfo setPhone(String phone) {
    this.phone = phone;
    return this;
  }

  /**
   * @param picture picture or {@code null} for none
   */
  public UserInfo setPicture(String picture) {
    this.picture = picture;
    return this;
  }

  /**
   * @param surname surname or {@code null} for none
   */
  public UserInfo setSurname(String surname) {
    this.surname = surname;
    return this;
  }

  /**
   * @param town town or {@code null} for none
   */
  public UserInfo setTown(String town) {
    // Last setter in the chain. Like the others, it replaces the previous value and returns this.
    this.town = town;
    return this;
  }

}
