package com.privolor.navigation;

/**
 * setActionBar posts nothing for IGNORE, leaving the bar to the fragment.
 */
public enum ActionBarConfig {
	NONE,
    // top level, needs hamburger
	DRAWER,
    // deep level, needs home button from action bar
	HOME_BUTTON,
	//ignoring the use of this fragment, who does an operation to the action bar will need to manage
	//what happens with it.
    IGNORE
}
