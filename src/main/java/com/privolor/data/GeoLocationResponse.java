/*
 * Gson-mapped geolocation reply whose region, continent and country codes are filled from matching
 * JSON keys; only the country code has a getter, and the country name stays private.
 */
package com.privolor.data;

import com.google.gson.annotations.SerializedName;

public class GeoLocationResponse {

  @SerializedName("regionName")
  public String regionName;

  @SerializedName("continentCode")
  public String continentCode;

  @SerializedName("countryCode")
  private String countryCode;
  @SerializedName("country")
  private String country;
  public String getCountryCode() {
    return countryCode;
  }
}
