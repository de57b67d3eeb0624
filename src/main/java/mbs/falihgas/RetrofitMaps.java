/*
 * Retrofit interface for a directions endpoint; the four arguments become query parameters and the
 * JSON reply maps to Example.
 */
package mbs.falihgas;

import mbs.falihgas.POJO.Example;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

public interface RetrofitMaps {

    @GET("api/directions/json?key=YOUR_API_KEY")
    Call<Example> getDistanceDuration(@Query("units") String units, @Query("origin") String origin, @Query("destination") String destinations, @Query("mode") String mode);

}
