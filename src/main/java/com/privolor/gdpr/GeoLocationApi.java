package com.privolor.gdpr;

import com.privolor.data.GeoLocationResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Looks up the country and region of the device's network address.
 */
public interface GeoLocationApi {

    @GET(".")
    Observable<GeoLocationResponse> fetchGeoLocation(@Query("key") String key);
}
