package advertising.api;

import advertising.api.model.AdvertisingListRequest;
import advertising.api.model.AdvertisingListResponse;
import advertising.api.model.MessageInfo;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

public class AdvertisingClient extends AbstractGoogleJsonClient {
  static {
    // Runs once when the class loads. A google-api-client whose major version is not 1, or whose
    // minor version is below 15, makes loading fail. For example, 1.14 and 2.0 are rejected and
    // 1.25 passes.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. You need at least version "
            + "1.15 of google-api-client to run version "
            + "1.25.0 of the advertisingTransaction library.",
        GoogleUtils.VERSION);
  }

  /**
   * Package-private, so instances come only from Builder.build().
   */
  AdvertisingClient(Builder builder) {
    super(builder);
  }

  /**
   * Builds a GET request whose three arguments travel as query parameters, because the path has no
   * placeholders. A null argument throws NullPointerException in the constructor, so initialize is
   * never reached.
   */
  public GetMessageInfoRequest getMessageInfo(Long fkUser, Long id, String loginToken) throws IOException {
    AdvertisingClient.GetMessageInfoRequest result =
        new GetMessageInfoRequest(fkUser, id, loginToken);
    // Must follow construction directly, so that any request initializer set on the builder sees
    // the request before it can be executed.
    initialize(result);
    return result;
  }

  /**
   * Create a request for the method "listAdvertisingWithCache".
   *
   * This request holds the parameters needed by the advertisingTransaction server. After setting any
   * optional parameters, call the {@link ListAdvertisingWithCacheRequest#execute()} method to invoke the remote
   * operation.
   *
   * @param content the {@link advertising.api.model.AdvertisingListRequest}
   * @return the request
   */
  public ListAdvertisingWithCacheRequest listAdvertisingWithCache(AdvertisingListRequest content) throws IOException {
    // The content object becomes the JSON body of a POST. A null content is passed on without a
    // check.
    ListAdvertisingWithCacheRequest result =
        new ListAdvertisingWithCacheRequest(content);
    initialize(result);
    return result;
  }

  public class GetMessageInfoRequest extends AdvertisingRequest<MessageInfo> {

    /**
     * Resolved against root URL plus service path, giving
     * ".../_ah/api/advertisingTransaction/v1/card/getMessageInfo".
     */
    private static final String REST_PATH = "card/getMessageInfo";

    @Key
    private Long fkUser;

    @Key
    private Long id;

    @Key
    private String loginToken;

    /**
     * Create a request for the method "getMessageInfo".
     *
     * This request holds the parameters needed by the advertisingTransaction server.  After setting any
     * optional parameters, call the {@link GetMessageInfoRequest#execute()} method to invoke
     * the remote operation. <p> {@link AdvertisingClient#initialize(com.google.api.client
     * .googleapis.services.AbstractGoogleClientRequest)} must be called to initialize this
     * instance immediately after invoking the constructor. </p>
     *
     * @param fkUser required fkUser parameter
     * @param id required id parameter
     * @param loginToken required loginToken parameter
     */
    protected GetMessageInfoRequest(
        Long fkUser, Long id, String loginToken) {
      super(
          AdvertisingClient.this,
          "GET",
          REST_PATH,
          null,
          MessageInfo.class);
      // These plain null checks still run when the builder suppresses required-parameter checks.
      this.fkUser = Preconditions.checkNotNull(fkUser, "Required parameter fkUser must be specified.");
      this.id = Preconditions.checkNotNull(id, "Required parameter id must be specified.");
      this.loginToken = Preconditions.checkNotNull(loginToken, "Required parameter loginToken must be specified.");
    }

    /**
     * Widened to public so callers can send HEAD instead of GET with the same URL and parameters.
     */
    @Override
    public HttpRequest buildHttpRequestUsingHead() throws IOException {
      return super.buildHttpRequestUsingHead();
    }

    @Override
    public HttpResponse executeUsingHead() throws IOException {
      return super.executeUsingHead();
    }

    /**
     * Covariant override that keeps chained calls typed. A name that matches no field is sent as
     * an extra query parameter.
     */
    @Override
    public GetMessageInfoRequest set(String parameterName, Object value) {
      return (GetMessageInfoRequest) super.set(parameterName, value);
    }
  }

  public class ListAdvertisingWithCacheRequest extends AdvertisingRequest<AdvertisingListResponse> {

    private static final String REST_PATH = "listAdvertisingWithCache";

    /**
     * Create a request for the method "listAdvertisingWithCache".
     *
     * This request holds the parameters needed by the advertisingTransaction server.  After setting any
     * optional parameters, call the {@link ListAdvertisingWithCacheRequest#execute()} method to
     * invoke the remote operation. <p> {@link
     * AdvertisingClient#initialize(com.google.api.client.googleapis.services
     * .AbstractGoogleClientRequest)} must be called to initialize this instance immediately after
     * invoking the constructor. </p>
     *
     * @param content the {@link advertising.api.model.AdvertisingListRequest}
     */
    protected ListAdvertisingWithCacheRequest(AdvertisingListRequest content) {
      super(
          AdvertisingClient.this,
          "POST",
          REST_PATH,
          content,
          AdvertisingListResponse.class);
    }

    @Override
    public ListAdvertisingWithCacheRequest set(String parameterName, Object value) {
      return (ListAdvertisingWithCacheRequest) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link AdvertisingClient}.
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
      // The final false turns off the legacy "data" wrapper, so bodies are plain JSON objects.
      super(
          transport,
          jsonFactory,
          "https://api-backend.example/_ah/api/",
          "advertisingTransaction/v1/",
          httpRequestInitializer,
          false);
      // The batch path is relative to the root URL, not the service path, giving
      // ".../_ah/api/batch".
      setBatchPath("batch");
    }

    /** Builds a new instance of {@link AdvertisingClient}. */
    @Override
    public AdvertisingClient build() {
      return new AdvertisingClient(this);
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

  @Override
  protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }
}
