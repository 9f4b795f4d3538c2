/*
 * Builds the StampLoyalty service's calls on the Google API client library: uploading stamps, and
 * fetching cards either for a stamp device or by syncing the user's stamp cards. Each public
 * method wraps its request body in a request object bound to this client, runs it through
 * initialize() and returns it unsent, so the caller decides when to execute it. The ClientBuilder
 * fixes the address of each call: the root URL, then the service path, then the method name.
 */
package app.stamp.backend.api.loyalty;

import app.loyalty.model.CardListResponse;
import app.loyalty.model.DeviceSession;
import app.loyalty.model.ResponseStatus;
import app.loyalty.model.StampCardsSyncRequest;
import app.loyalty.model.StampSyncRequest;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/**
 * Service definition for StampLoyalty (v1): stamps and the user's stamp cards.
 */
public class StampLoyaltyClient extends AbstractGoogleJsonClient {

    /**
     * StampStatisticsClient uses the same root, so the two services differ only in their service
     * paths.
     */
    public static final String DEFAULT_ROOT_URL = "https://backend.example/_ah/api/";

    public static final String DEFAULT_SERVICE_PATH = "stampLoyalty/v1/";

    StampLoyaltyClient(ClientBuilder builder) {
        super(builder);
    }

    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /** Uploads stamps (POST syncStamps). */
    public SyncStampsRequest syncStamps(StampSyncRequest content) throws IOException {
        SyncStampsRequest result = new SyncStampsRequest(content);
        // initialize() lets a GoogleClientRequestInitializer set on the builder adjust the request
        // before it is returned.
        initialize(result);
        return result;
    }

    /** Cards of a stamp device, with the user's stamp card for each (POST getCards). */
    public GetCardsRequest getCards(DeviceSession content) throws IOException {
        GetCardsRequest result = new GetCardsRequest(content);
        initialize(result);
        return result;
    }

    /** The user's stamp cards and their cards (POST syncCards). */
    public SyncCardsRequest syncCards(StampCardsSyncRequest content) throws IOException {
        SyncCardsRequest result = new SyncCardsRequest(content);
        initialize(result);
        return result;
    }

    public class SyncStampsRequest extends AbstractGoogleJsonClientRequest<ResponseStatus> {
        protected SyncStampsRequest(StampSyncRequest content) {
            super(StampLoyaltyClient.this, "POST", "syncStamps", content, ResponseStatus.class);
        }
    }

    public class GetCardsRequest extends AbstractGoogleJsonClientRequest<CardListResponse> {
        protected GetCardsRequest(DeviceSession content) {
            // The DeviceSession goes in the POST body as JSON, not in the URL; syncCards parses
            // its reply into the same CardListResponse type.
            super(StampLoyaltyClient.this, "POST", "getCards", content, CardListResponse.class);
        }
    }

    public class SyncCardsRequest extends AbstractGoogleJsonClientRequest<CardListResponse> {
        protected SyncCardsRequest(StampCardsSyncRequest content) {
            super(StampLoyaltyClient.this, "POST", "syncCards", content, CardListResponse.class);
        }
    }

    /**
     * Builder for {@link StampLoyaltyClient}.
     */
    public static final class ClientBuilder extends AbstractGoogleJsonClient.Builder {

        public ClientBuilder(HttpTransport transport, JsonFactory jsonFactory,
                             HttpRequestInitializer httpRequestInitializer) {
            // The final false turns off the legacy data wrapper, so request and reply bodies are
            // not nested under a data key.
            super(transport, jsonFactory, DEFAULT_ROOT_URL,
                    DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
            // Batched calls go to the root URL followed by batch, not under the service path.
            setBatchPath("batch");
        }

        @Override
        public StampLoyaltyClient build() {
            return new StampLoyaltyClient(this);
        }

        /** The system property backend.rootUrl, when set, replaces the given root URL. */
        @Override
        public ClientBuilder setRootUrl(String rootUrl) {
            // A set backend.rootUrl wins over any argument, even null; with the property set to a
            // local server's root R, for example, syncStamps is sent to R followed by
            // stampLoyalty/v1/syncStamps.
            return (ClientBuilder) super.setRootUrl(System.getProperty("backend.rootUrl", rootUrl));
        }

        @Override
        public ClientBuilder setGoogleClientRequestInitializer(
                GoogleClientRequestInitializer googleClientRequestInitializer) {
            // This override only narrows the return type; the initializer stored here is the one
            // that initialize() applies to each request of the built client.
            return (ClientBuilder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }
    }
}
