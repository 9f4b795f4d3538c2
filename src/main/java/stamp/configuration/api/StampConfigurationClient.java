package stamp.configuration.api;

import app.user.model.PrivacyRequest;
import app.user.model.ResponseStatus;
import app.user.model.UserRecord;
import app.user.model.UserTokenRequest;

/**
 * Service definition for StampConfiguration (v1).
 */
public class StampConfigurationClient extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

  static {
    // Same version gate as the advertising client. It fails class loading for any major version
    // other than 1, or for a minor version below 15.
    com.google.api.client.util.Preconditions.checkState(
        com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 &&
          com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.25.0 of the stampConfiguration library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
  }

  /**
   * Root URL of the service.
   */
  private static final String DEFAULT_ROOT_URL = "https://api-backend.example/_ah/api/";

  /**
   * Service path of the service.
   */
  private static final String DEFAULT_SERVICE_PATH = "stampConfiguration/v1/";

  /**
   * @param builder builder
   */
  StampConfigurationClient(Builder builder) {
    // Package-private, so instances come only from Builder.build().
    super(builder);
  }

  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws java.io.IOException {
    super.initialize(httpClientRequest);
  }


  /**
   * Check user permission.
   *
   * Create a request for the method "checkUserPermission".
   *
   * This request holds the parameters needed by the stampConfiguration server. After setting any
   * optional parameters, call the {@link CheckUserPermissionRequest#execute()} method to invoke the
   * remote operation.
   *
   * @param content the {@link app.user.model.UserTokenRequest}
   * @return the request
   */
  public CheckUserPermissionRequest checkUserPermission(UserTokenRequest content) throws java.io.IOException {
    // POST with the UserTokenRequest as its JSON body. The reply is parsed into UserRecord.
    CheckUserPermissionRequest result = new CheckUserPermissionRequest(content);
    // Must follow construction directly, so that any request initializer set on the builder sees
    // the request before execution.
    initialize(result);
    return result;
  }

  public class CheckUserPermissionRequest extends StampConfigurationRequest<UserRecord> {

    private static final String REST_PATH = "checkUserPermission";

    /**
     * Create a request for the method "checkUserPermission".
     *
     * This request holds the parameters needed by the stampConfiguration server. After setting
     * any optional parameters, call the {@link CheckUserPermissionRequest#execute()} method to invoke
     * the remote operation. <p> {@link
     * StampConfigurationClient#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link app.user.model.UserTokenRequest}
     */
    protected CheckUserPermissionRequest(UserTokenRequest content) {
      // The path resolves to ".../_ah/api/stampConfiguration/v1/checkUserPermission".
      super(StampConfigurationClient.this, "POST", REST_PATH, content, UserRecord.class);
    }

    @Override
    public CheckUserPermissionRequest set(String parameterName, Object value) {
      return (CheckUserPermissionRequest) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "userPermission".
   *
   * This request holds the parameters needed by the stampConfiguration server. After setting any
   * optional parameters, call the {@link UserPermissionRequest#execute()} method to invoke the
   * remote operation.
   *
   * @param content the {@link app.user.model.PrivacyRequest}
   * @return the request
   */
  public UserPermissionRequest userPermission(PrivacyRequest content) throws java.io.IOException {
    // POST with the PrivacyRequest as its JSON body. The reply is parsed into ResponseStatus.
    UserPermissionRequest result = new UserPermissionRequest(content);
    initialize(result);
    return result;
  }

  public class UserPermissionRequest extends StampConfigurationRequest<ResponseStatus> {

    private static final String REST_PATH = "userPermission";

    /**
     * Create a request for the method "userPermission".
     *
     * This request holds the parameters needed by the stampConfiguration server. After setting any
     * optional parameters, call the {@link UserPermissionRequest#execute()} method to invoke the
     * remote operation. <p> {@link
     * StampConfigurationClient#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param content the {@link app.user.model.PrivacyRequest}
     */
    protected UserPermissionRequest(PrivacyRequest content) {
      super(StampConfigurationClient.this, "POST", REST_PATH, content, ResponseStatus.class);
    }

    @Override
    public UserPermissionRequest set(String parameterName, Object value) {
      return (UserPermissionRequest) super.set(parameterName, value);
    }
  }

  /**
   * Create a request for the method "activateUserSms".
   *
   * This request holds the parameters needed by the stampConfiguration server. After setting any
   * optional parameters, call the {@link ActivateUserSmsRequest#execute()} method to invoke the
   * remote operation.
   *
   * @param activateId required activateId parameter
   * @return the request
   */
  public ActivateUserSmsRequest activateUserSms(String activateId) throws java.io.IOException {
    // A null activateId throws NullPointerException inside the constructor, so initialize is never
    // reached.
    ActivateUserSmsRequest result = new ActivateUserSmsRequest(activateId);
    initialize(result);
    return result;
  }

  public class ActivateUserSmsRequest extends StampConfigurationRequest<ResponseStatus> {

    /**
     * Resolved under the service path, giving ".../stampConfiguration/v1/user/activateUserSms".
     */
    private static final String REST_PATH = "user/activateUserSms";

    /**
     * Create a request for the method "activateUserSms".
     *
     * This request holds the parameters needed by the stampConfiguration server. After setting any
     * optional parameters, call the {@link ActivateUserSmsRequest#execute()} method to invoke the
     * remote operation. <p> {@link
     * StampConfigurationClient#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param activateId required activateId parameter
     */
    protected ActivateUserSmsRequest(String activateId) {
      // There is no body object. activateId travels as a query parameter because the path has no
      // placeholder.
      super(StampConfigurationClient.this, "POST", REST_PATH, null, ResponseStatus.class);
      // This null check is not bypassed by setSuppressRequiredParameterChecks.
      this.activateId = com.google.api.client.util.Preconditions.checkNotNull(activateId, "Required parameter activateId must be specified.");
    }

    @Override
    public ActivateUserSmsRequest set(String parameterName, Object value) {
      return (ActivateUserSmsRequest) super.set(parameterName, value);
    }

    @com.google.api.client.util.Key
    private String activateId;

  }

  /**
   * Reset user password
   *
   * Create a request for the method "resetPassword".
   *
   * This request holds the parameters needed by the stampConfiguration server. After setting any
   * optional parameters, call the {@link ResetPasswordRequest#execute()} method to invoke the
   * remote operation.
   *
   * @param email the email of the user
   * @return the request
   */
  public ResetPasswordRequest resetPassword(String email) throws java.io.IOException {
    // A null email throws NullPointerException before any request is initialized.
    ResetPasswordRequest result = new ResetPasswordRequest(email);
    initialize(result);
    return result;
  }

  public class ResetPasswordRequest extends StampConfigurationRequest<ResponseStatus> {

    /**
     * {email} is filled from the email field through URI template expansion. Because the path
     * consumes it, it is not sent again as a query parameter.
     */
    private static final String REST_PATH = "resetPassword/{email}";

    /**
     * Create a request for the method "resetPassword".
     *
     * This request holds the parameters needed by the stampConfiguration server. After setting any
     * optional parameters, call the {@link ResetPasswordRequest#execute()} method to invoke the
     * remote operation. <p> {@link
     * StampConfigurationClient#initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest)}
     * must be called to initialize this instance immediately after invoking the constructor. </p>
     *
     * @param email the email of the user
     */
    protected ResetPasswordRequest(String email) {
      // POST with no body object. The email reaches the server only through the path.
      super(StampConfigurationClient.this, "POST", REST_PATH, null, ResponseStatus.class);
      this.email = com.google.api.client.util.Preconditions.checkNotNull(email, "Required parameter email must be specified.");
    }

    @Override
    public ResetPasswordRequest set(String parameterName, Object value) {
      return (ResetPasswordRequest) super.set(parameterName, value);
    }

    /** the email of the user */
    @com.google.api.client.util.Key
    private String email;

  }

  /**
   * Builder for {@link StampConfigurationClient}.
   */
  public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer
     */
    public Builder(com.google.api.client.http.HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
        com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      // The base URL is DEFAULT_ROOT_URL followed by DEFAULT_SERVICE_PATH. The final false turns
      // off the legacy "data" wrapper.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
      // Relative to the root URL, giving ".../_ah/api/batch".
      setBatchPath("batch");
    }

    /** Builds a new instance of {@link StampConfigurationClient}. */
    @Override
    public StampConfigurationClient build() {
      return new StampConfigurationClient(this);
    }

    @Override
    public Builder setRootUrl(String rootUrl) {
      // The system property backend.rootUrl, when set, replaces the given root URL.
      return (Builder) super.setRootUrl(System.getProperty("backend.rootUrl", rootUrl));
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(com.google.api.client.http.HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    /**
     * Affects only the library's own required-parameter checks. The checkNotNull calls in the
     * request constructors still throw.
     */
    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        com.google.api.client.googleapis.services.GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }

    @Override
    public Builder setBatchPath(String batchPath) {
      return (Builder) super.setBatchPath(batchPath);
    }
  }
}
