/*
 * Fetches the manifest and per-theme values YAML text for one project from a remote service over
 * HTTP. createService builds the Retrofit client; its endpoint can be overridden through the
 * tools.hone.cloud.endpoint system property. The provider calls that client with its stored
 * project id and token and reads each response body into a string.
 */
package tools.hone.library.network;

import java.io.IOException;

import retrofit.RestAdapter;
import retrofit.client.Response;

import tools.hone.library.model.HoneYamlProvider;
import tools.hone.library.util.Utils;

public class CloudYamlProvider implements HoneYamlProvider {
    String projectId;
    String projectToken;
    private final HoneCloudService service;

    public static HoneCloudService createService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(System.getProperty("tools.hone.cloud.endpoint", "https://cloud.example/v1"))
                .build();

        return restAdapter.create(HoneCloudService.class);
    }

    public CloudYamlProvider(String projectId, String projectToken, HoneCloudService service) {
        this.projectId = projectId;
        this.projectToken = projectToken;
        this.service = service;
    }

    @Override
    public String openManifest() {
        // The call blocks the current thread until the response arrives. A failure to read the
        // body is printed and returned as an empty string rather than thrown, and openThemeValues
        // handles it the same way.
        Response response = service.loadManifest(projectId, projectToken);
        try {
            return Utils.readInputStream(response.getBody().in());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String openThemeValues(String theme) {
        Response response = service.loadValues(projectId, theme, projectToken);
        try {
            return Utils.readInputStream(response.getBody().in());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
