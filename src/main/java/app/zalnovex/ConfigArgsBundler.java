/*
 * Supplies the arguments for the detail theme screen. fill writes a fixed data-source marker into
 * the given bundle and returns that same bundle.
 */
package app.zalnovex;

import android.os.Bundle;

import app.callback.BundleProvider;

class ConfigArgsBundler extends BundleProvider {

    final ZalnoVexFragment homeFragment;

    ConfigArgsBundler(ZalnoVexFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public Bundle fill(Bundle bundle) {
        bundle.putString("arg_data_source", "data_source_config_resp");
        return bundle;
    }

}
