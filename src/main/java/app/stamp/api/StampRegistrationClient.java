/*
 * Defines the HTTP client for the stamp registration service and the request types for its
 * endpoints. A caller builds the client once through ClientBuilder, then calls a factory method
 * such as loginUser or getCardInformation; each factory constructs an inner request bound to this
 * client, runs it through initialize and returns it unsent, so the caller still calls execute (or
 * adjusts it with set first). Every request resolves its REST_PATH template against the root URL
 * and service path held by the client. Annotated fields on a request fill the template
 * placeholders, and any that the template does not name go out as query parameters.
 */
package app.stamp.api;

import app.api.model.AccountRequest;
import app.api.model.CardResponse;
import app.api.model.CompanyRegistration;
import app.api.model.PasswordChangeRequest;
import app.api.model.ResponseStatus;
import app.api.model.SessionRequest;
import app.api.model.SignUpRequest;
import app.api.model.UserProfile;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for StampRegistration (v1).
 */
public class StampRegistrationClient extends AbstractGoogleJsonClient {

    static {
        // Runs once when the class loads and throws IllegalStateException if the library is too
        // old or too new: version 1.14 fails the minor check, 1.25 passes, and any 2.x fails
        // because the major must equal 1.
        Preconditions.checkState(
                GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.25.0 of the stampRegistration library.", GoogleUtils.VERSION);
    }

    /**
     * The default encoded root URL of the service.
     */
    public static final String DEFAULT_ROOT_URL = "https://loyalty-service.example/_ah/api/";

    /**
     * The default encoded service path of the service.
     */
    public static final String DEFAULT_SERVICE_PATH = "stampRegistration/v1/";

    /**
     * @param builder builder
     */
    StampRegistrationClient(ClientBuilder builder) {
        // Root URL, service path, batch path, transport and initializers all come from the
        // builder's state at build time.
        super(builder);
    }

    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        // The base step applies the GoogleClientRequestInitializer set on the builder, if any;
        // extra per-request setup belongs here, before or after this call.
        super.initialize(httpClientRequest);
    }

    /**
     * Every factory below follows the same three steps, and initialize must run before the request
     * is returned so builder-level initializers reach each request.
     */
    public ChangePasswordRequest changePassword(PasswordChangeRequest content) throws IOException {
        ChangePasswordRequest result = new ChangePasswordRequest(content);
        initialize(result);
        return result;
    }

    /**
     * A null id or loginToken throws NullPointerException inside the constructor, so initialize is
     * never reached.
     */
    public CardInformationRequest getCardInformation(Long id, String loginToken) throws IOException {
        CardInformationRequest result = new CardInformationRequest(id, loginToken);
        initialize(result);
        return result;
    }

    public UserLoginRequest loginUser(SignUpRequest content) throws IOException {
        UserLoginRequest result = new UserLoginRequest(content);
        initialize(result);
        return result;
    }

    public RegisterFacebookUserRequest registerFacebookUser(AccountRequest content) throws IOException {
        RegisterFacebookUserRequest result = new RegisterFacebookUserRequest(content);
        initialize(result);
        return result;
    }

    /**
     * Sends no body; gcmToken, id and loginToken all travel as query parameters because the path
     * has no placeholders for them.
     */
    public RegisterRequest registerUser(String gcmToken, Long id, String loginToken) throws IOException {
        RegisterRequest result = new RegisterRequest(gcmToken, id, loginToken);
        initialize(result);
        return result;
    }

    public RegisterUserCustomerRequest registerUserCustomer(CompanyRegistration content) throws IOException {
        RegisterUserCustomerRequest result = new RegisterUserCustomerRequest(content);
        initialize(result);
        return result;
    }

    /**
     * Like registerUser, this POST carries its two values only as query parameters.
     */
    public UnregisterRequest unregisterUser(Long id, String loginToken) throws IOException {
        UnregisterRequest result = new UnregisterRequest(id, loginToken);
        initialize(result);
        return result;
    }

    public UpdateCustomerInfoRequest updateCustomerInfo(SessionRequest content) throws IOException {
        UpdateCustomerInfoRequest result = new UpdateCustomerInfoRequest(content);
        initialize(result);
        return result;
    }

    /**
     * Builder for {@link StampRegistrationClient}.
     */
    public static final class ClientBuilder extends AbstractGoogleJsonClient.Builder {

        /**
         * Returns an instance of a new builder.
         *
         * @param transport              HTTP transport
         * @param jsonFactory            JSON factory
         * @param httpRequestInitializer HTTP request initializer or {@code null} for none
         */
        public ClientBuilder(HttpTransport transport, JsonFactory jsonFactory,
                             HttpRequestInitializer httpRequestInitializer) {
            // The final false turns off the legacy data wrapper, so response bodies are parsed as
            // they arrive rather than unwrapped from an outer data field.
            super(
                    transport,
                    jsonFactory,
                    DEFAULT_ROOT_URL,
                    DEFAULT_SERVICE_PATH,
                    httpRequestInitializer,
                    false);
            // Batch requests resolve against this path under the root URL.
            setBatchPath("batch");
        }

        /** Builds a new instance of {@link StampRegistrationClient}. */
        @Override
        public StampRegistrationClient build() {
            // The client copies the builder's settings here, so later changes to the builder do
            // not affect a client already built.
            return new StampRegistrationClient(this);
        }

        @Override
        public ClientBuilder setRootUrl(String rootUrl) {
            // The system property backend.rootUrl, when set, replaces the given root URL.
            return (ClientBuilder) super.setRootUrl(System.getProperty("backend.rootUrl", rootUrl));
        }

        @Override
        public ClientBuilder setServicePath(String servicePath) {
            // Each setter override only narrows the return type to ClientBuilder so chained calls
            // keep access to build(); the cast holds because the base setter returns the same
            // builder.
            return (ClientBuilder) super.setServicePath(servicePath);
        }

        @Override
        public ClientBuilder setBatchPath(String batchPath) {
            return (ClientBuilder) super.setBatchPath(batchPath);
        }

        @Override
        public ClientBuilder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
            return (ClientBuilder) super.setHttpRequestInitializer(httpRequestInitializer);
        }

        @Override
        public ClientBuilder setApplicationName(String applicationName) {
            return (ClientBuilder) super.setApplicationName(applicationName);
        }

        @Override
        public ClientBuilder setSuppressPatternChecks(boolean suppressPatternChecks) {
            return (ClientBuilder) super.setSuppressPatternChecks(suppressPatternChecks);
        }

        @Override
        public ClientBuilder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
            return (ClientBuilder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
        }

        @Override
        public ClientBuilder setSuppressAllChecks(boolean suppressAllChecks) {
            // Turning this on covers both the pattern checks and the required-parameter checks set
            // by the two setters above.
            return (ClientBuilder) super.setSuppressAllChecks(suppressAllChecks);
        }

        @Override
        public ClientBuilder setGoogleClientRequestInitializer(
                GoogleClientRequestInitializer googleClientRequestInitializer) {
            // This initializer is what initialize applies to every request created by the factory
            // methods.
            return (ClientBuilder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }
    }

    /**
     * Change password (POST user/changePassword).
     */
    public class ChangePasswordRequest extends AbstractStampRequest<ResponseStatus> {

        /**
         * Relative to the root URL plus service path, so the request targets
         * stampRegistration/v1/user/changePassword.
         */
        private static final String REST_PATH = "user/changePassword";

        protected ChangePasswordRequest(PasswordChangeRequest content) {
            // The request is an inner instance, so it can only be created through a client and
            // always uses that client's URLs and initializers.
            super(StampRegistrationClient.this, "POST", REST_PATH, content, ResponseStatus.class);
        }

        @Override
        public ChangePasswordRequest set(String parameterName, Object value) {
            // A name matching an annotated field writes that field; any other name is sent as an
            // extra query parameter.
            return (ChangePasswordRequest) super.set(parameterName, value);
        }


    }

    /**
     * Get card information response (GET cardinformationresponse/{id}/{loginToken}).
     */
    public class CardInformationRequest extends AbstractStampRequest<CardResponse> {

        /**
         * With id 42 and loginToken abc, the path expands to
         * stampRegistration/v1/cardinformationresponse/42/abc.
         */
        private static final String REST_PATH = "cardinformationresponse/{id}/{loginToken}";

        /**
         * The field name must match the template placeholder exactly, or the value ends up as a
         * query parameter instead of in the path.
         */
        @Key
        private Long id;

        @Key
        private String loginToken;

        protected CardInformationRequest(Long id, String loginToken) {
            // GET with a null body; both path values are set right after the super call, before
            // anything can build the URL.
            super(StampRegistrationClient.this, "GET", REST_PATH, null, CardResponse.class);
            this.id = Preconditions.checkNotNull(id, "Required parameter id must be specified.");
            this.loginToken = Preconditions.checkNotNull(loginToken, "Required parameter loginToken must be specified.");
        }

        @Override
        public HttpResponse executeUsingHead() throws IOException {
            // Made public here because the base method is protected; HEAD is allowed only for GET
            // requests, which is why only this request exposes it.
            return super.executeUsingHead();
        }

        @Override
        public HttpRequest buildHttpRequestUsingHead() throws IOException {
            // Builds the same URL as execute but with the HEAD method, without sending it.
            return super.buildHttpRequestUsingHead();
        }

        @Override
        public CardInformationRequest set(String parameterName, Object value) {
            return (CardInformationRequest) super.set(parameterName, value);
        }

    }

    /**
     * User login (POST user/login).
     */
    public class UserLoginRequest extends AbstractStampRequest<UserProfile> {

        private static final String REST_PATH = "user/login";

        protected UserLoginRequest(SignUpRequest content) {
            // The SignUpRequest body is serialized to JSON and the reply is parsed into
            // UserProfile.
            super(StampRegistrationClient.this, "POST", REST_PATH, content, UserProfile.class);
        }

        @Override
        public UserLoginRequest set(String parameterName, Object value) {
            return (UserLoginRequest) super.set(parameterName, value);
        }


    }

    /**
     * Register a Facebook user (POST user/registerFBCustomerUser).
     */
    public class RegisterFacebookUserRequest extends AbstractStampRequest<UserProfile> {

        private static final String REST_PATH = "user/registerFBCustomerUser";

        protected RegisterFacebookUserRequest(AccountRequest content) {
            // Same response model as login, but the body type is AccountRequest.
            super(StampRegistrationClient.this, "POST", REST_PATH, content, UserProfile.class);
        }

        @Override
        public RegisterFacebookUserRequest set(String parameterName, Object value) {
            return (RegisterFacebookUserRequest) super.set(parameterName, value);
        }


    }

    /**
     * Register a GCM token (POST user/register).
     */
    public class RegisterRequest extends AbstractStampRequest<Void> {

        private static final String REST_PATH = "user/register";

        /**
         * Has no placeholder in REST_PATH, so it is appended as a query parameter.
         */
        @Key
        private String gcmToken;

        @Key
        private Long id;

        @Key
        private String loginToken;

        protected RegisterRequest(String gcmToken, Long id, String loginToken) {
            // Void.class means no response model is parsed for the caller.
            super(StampRegistrationClient.this, "POST", REST_PATH, null, Void.class);
            this.gcmToken = Preconditions.checkNotNull(gcmToken, "Required parameter gcmToken must be specified.");
            this.id = Preconditions.checkNotNull(id, "Required parameter id must be specified.");
            // Checks run in declaration order, so with several nulls the message names gcmToken
            // first.
            this.loginToken = Preconditions.checkNotNull(loginToken, "Required parameter loginToken must be specified.");
        }

        @Override
        public RegisterRequest set(String parameterName, Object value) {
            return (RegisterRequest) super.set(parameterName, value);
        }

    }

    /**
     * Register a customer user (POST registerUserCustomer).
     */
    public class RegisterUserCustomerRequest extends AbstractStampRequest<UserProfile> {

        /**
         * Unlike the other paths this one has no user/ prefix, so it resolves directly under the
         * service path.
         */
        private static final String REST_PATH = "registerUserCustomer";

        protected RegisterUserCustomerRequest(CompanyRegistration content) {
            // The CompanyRegistration body is sent as JSON and the reply is parsed into
            // UserProfile.
            super(StampRegistrationClient.this, "POST", REST_PATH, content, UserProfile.class);
        }

        @Override
        public RegisterUserCustomerRequest set(String parameterName, Object value) {
            return (RegisterUserCustomerRequest) super.set(parameterName, value);
        }


    }

    /**
     * Unregister a user (POST user/unregister).
     */
    public class UnregisterRequest extends AbstractStampRequest<Void> {

        private static final String REST_PATH = "user/unregister";

        @Key
        private Long id;

        @Key
        private String loginToken;

        protected UnregisterRequest(Long id, String loginToken) {
            // Both values travel as query parameters because the path has no placeholders.
            super(StampRegistrationClient.this, "POST", REST_PATH, null, Void.class);
            this.id = Preconditions.checkNotNull(id, "Required parameter id must be specified.");
            this.loginToken = Preconditions.checkNotNull(loginToken, "Required parameter loginToken must be specified.");
        }

        @Override
        public UnregisterRequest set(String parameterName, Object value) {
            return (UnregisterRequest) super.set(parameterName, value);
        }

    }

    /**
     * Update customer info (PUT user/updateCustomerInfo).
     */
    public class UpdateCustomerInfoRequest extends AbstractStampRequest<ResponseStatus> {

        private static final String REST_PATH = "user/updateCustomerInfo";

        protected UpdateCustomerInfoRequest(SessionRequest content) {
            // The only request here that uses PUT; SessionRequest is the body and ResponseStatus
            // the parsed reply.
            super(StampRegistrationClient.this, "PUT", REST_PATH, content, ResponseStatus.class);
        }

        @Override
        public UpdateCustomerInfoRequest set(String parameterName, Object value) {
            // The narrowed return type keeps chained set calls on UpdateCustomerInfoRequest, so
            // execute still yields ResponseStatus.
            return (UpdateCustomerInfoRequest) super.set(parameterName, value);
        }

    }
}
