/*
 * Retrofit interface for the two synchronous GET calls. The id and theme fill path segments, and
 * the token is sent as the access_token query parameter.
 */
package tools.hone.library.network;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface HoneCloudService {
    @GET("/projects/{id}/manifest")
    Response loadManifest(@Path("id") String id, @Query("access_token") String token);

    @GET("/projects/{id}/resources/{theme}/values.yaml")
    Response loadValues(@Path("id") String id, @Path("theme") String theme, @Query("access_token") String token);
}
