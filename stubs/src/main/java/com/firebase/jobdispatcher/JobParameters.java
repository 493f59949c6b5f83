// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher, deprecated, not on Maven Central)
// com.firebase.jobdispatcher.JobParameters: what a running job is told about itself.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getService();

    String getTag();

    Bundle getExtras();
}
