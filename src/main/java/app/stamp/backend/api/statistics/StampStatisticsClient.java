/*
 * Builds the StampStatistics service's two calls on the Google API client library:
 * saveConfiguration posts a usage record, customerStatistics posts a customer query, and both
 * replies are parsed into ApiResponse. The ClientBuilder sets the root URL, service path and batch
 * path. Each public method builds its request, runs it through initialize() and returns it without
 * sending it.
 */
package app.stamp.backend.api.statistics;

import app.stamp.backend.api.statistics.model.ApiResponse;
import app.stamp.backend.api.statistics.model.ConfigurationSaveRequest;
import app.stamp.backend.api.statistics.model.CustomerStatisticsRequest;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

/**
 * Service definition for StampStatistics (v1): usage records and the customer's totals.
 */
public class StampStatisticsClient extends AbstractGoogleJsonClient {

    public static final String DEFAULT_ROOT_URL = "https://backend.example/_ah/api/";

    /**
     * The root URL, this path and the method name are joined in that order, so customerStatistics
     * resolves to the root followed by stampStatistics/v1/customerStatistics.
     */
    public static final String DEFAULT_SERVICE_PATH = "stampStatistics/v1/";

    StampStatisticsClient(ClientBuilder builder) {
        super(builder);
    }

    @Override
    protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
        super.initialize(httpClientRequest);
    }

    /** Records a usage event (POST saveConfiguration). */
    public SaveConfigurationRequest saveConfiguration(ConfigurationSaveRequest content) throws IOException {
        SaveConfigurationRequest result = new SaveConfigurationRequest(content);
        // Applies the builder's request initializer, if one was set, before the request is handed
        // back.
        initialize(result);
        return result;
    }

    /** Points and awards of a customer (POST customerStatistics). */
    public CustomerStatisticsCall customerStatistics(CustomerStatisticsRequest content) throws IOException {
        CustomerStatisticsCall result = new CustomerStatisticsCall(content);
        initialize(result);
        return result;
    }

    public class SaveConfigurationRequest extends AbstractGoogleJsonClientRequest<ApiResponse> {
        protected SaveConfigurationRequest(ConfigurationSaveRequest content) {
            // The ConfigurationSaveRequest is serialized as the JSON body; the reply is parsed
            // into ApiResponse, the same type that customerStatistics uses.
            super(StampStatisticsClient.this, "POST", "saveConfiguration", content, ApiResponse.class);
        }
    }

    public class CustomerStatisticsCall extends AbstractGoogleJsonClientRequest<ApiResponse> {
        protected CustomerStatisticsCall(CustomerStatisticsRequest content) {
            super(StampStatisticsClient.this, "POST", "customerStatistics", content, ApiResponse.class);
        }
    }

    /**
     * Builder for {@link StampStatisticsClient}.
     */
    public static final class ClientBuilder extends AbstractGoogleJsonClient.Builder {

        public ClientBuilder(HttpTransport transport, JsonFactory jsonFactory,
                             HttpRequestInitializer httpRequestInitializer) {
            // false disables the legacy data wrapper; the batch path set on the next line is
            // resolved against the root URL.
            super(transport, jsonFactory, DEFAULT_ROOT_URL,
                    DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
            setBatchPath("batch");
        }

        @Override
        public StampStatisticsClient build() {
            return new StampStatisticsClient(this);
        }

        /** The system property backend.rootUrl, when set, replaces the given root URL. */
        @Override
        public ClientBuilder setRootUrl(String rootUrl) {
            // When the backend.rootUrl property is present it replaces the argument. The property
            // is read at each call, so changing it affects only builders configured afterwards.
            return (ClientBuilder) super.setRootUrl(System.getProperty("backend.rootUrl", rootUrl));
        }

        @Override
        public ClientBuilder setGoogleClientRequestInitializer(
                GoogleClientRequestInitializer googleClientRequestInitializer) {
            return (ClientBuilder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }
    }
}
