/*
 * Marker type for state components, Serializable so they can be stored or passed on.
 */
package com.privolor.feature.state;

import java.io.Serializable;

public interface Component extends Serializable {
}
