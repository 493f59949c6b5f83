package videoads;

import android.os.Handler;

/**
 * As provider provide video ads
 */
public abstract class VideoAdProvider {

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the provider.
	 */
	protected Handler handler = new Handler();

	public abstract boolean isVideoReady();

}
