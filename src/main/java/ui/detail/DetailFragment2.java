/*
 * Base fragment that reads the theme and its source details from the argument bundle and falls
 * back to empty values when the arguments or keys are missing.
 */
package ui.detail;

import android.os.BaseBundle;

import androidx.annotation.NonNull;

import com.privolor.data.PackageName;
import com.privolor.ui.fragment.BaseFragment;

public abstract class DetailFragment2 extends BaseFragment {

    @NonNull
    protected PackageName getTheme() {
        // No arguments gives PackageName.EMPTY, while arguments without the key give
        // PackageName.from("").
        if (getArguments() == null)
            return PackageName.EMPTY;

        return PackageName.from(getArguments().getString("themeName", ""));
    }


    protected String getSourceDetail() {
        BaseBundle bundle = getArguments();
        // containsKey is checked rather than null, so a key stored with a null value returns null,
        // not "".
        if (bundle != null && bundle.containsKey("sourceDetail")) {
            return bundle.getString("sourceDetail");
        }
        return "";
    }

    protected String getSourceSection() {
        BaseBundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("sourceSection")) {
            return bundle.getString("sourceSection");
        }
        return "";
    }
}
