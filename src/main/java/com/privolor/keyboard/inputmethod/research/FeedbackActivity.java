/*
 * Shows the feedback layout and hands it this activity so the layout can forward Back presses, and
 * on Back tells the research session that feedback was closed before finishing.
 */
package com.privolor.keyboard.inputmethod.research;

import android.app.Activity;
import android.os.Bundle;

import com.privolor.keyboard.R;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.research_feedback_activity);
		((FeedbackLayout) findViewById(R.id.research_feedback_layout)).setActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		// The session is notified before the default Back handling finishes the activity.
		ResearchSession.getInstance().onFeedbackClosed();
		super.onBackPressed();
	}
	
}
