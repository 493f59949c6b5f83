/*
 * Background service that reads a replay log named by the intent's filename extra and replays it
 * through the shared Replayer. Its worker thread blocks until the replay's completion callback
 * notifies it, or for at most 60 seconds.
 */
package com.privolor.keyboard.inputmethod.research;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ReplayerService extends IntentService {
	private static final String TAG = ReplayerService.class.getSimpleName();
	private static final long timeoutMillis = TimeUnit.SECONDS.toMillis(60);

	public ReplayerService() {
		super(ReplayerService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		final String filename = intent.getStringExtra("com.android.inputmethod.research.extra.FILENAME");
		// An intent without the filename extra is ignored.
		if (filename == null) {
			return;
		}

		final LogReader.ReplayData replayData = new LogReader().read(new File(filename));
		// The monitor is held from before replay starts until wait releases it. The callback's
		// notify therefore cannot run before this thread is waiting, so an early finish is not
		// missed.
		synchronized (this) {
			Replayer player = Replayer.getInstance();
			player.replay(replayData, new Runnable() {
				@Override
				public void run() {
					synchronized (ReplayerService.this) {
						ReplayerService.this.notify();
					}
				}
			});
			try {
				// Returns on notify or after the timeout, with no way to tell which. The next
				// intent is then handled.
				this.wait(timeoutMillis);
			} catch (InterruptedException e) {
				Log.e(TAG, "Timeout while replaying.", e);
			}
		}
	}

}
