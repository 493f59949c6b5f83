// Stand-in for the Singular SDK (singular_sdk) com.singular.sdk.SingularConfig.
package com.singular.sdk;

public class SingularConfig {
    public final String apiKey;
    public final String secret;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}
