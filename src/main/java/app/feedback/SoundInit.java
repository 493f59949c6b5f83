package app.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;

import app.logging.CrashLogger;
import app.settings.ThemeManager;
import com.privolor.sound.SoundPoolManager;
import keyboard.InputAttributes;
import keyboard.KeyboardUtils;

/**
 * Class for managing the keyboard sounds and vibration.
 */
public final class SoundInit
{
	/**
	 * Created eagerly, but the services, context and settings stay null until init is called.
	 */
	private static final SoundInit instance = new SoundInit();
	
	public static SoundInit getInstance()
	{
		return instance;
	}
	
	/**
	 * Initializes sound or vibration functions on the given Context for use throughout the app.
	 * @param context Context the feedback should be run on
	 */
	public static void init(Context context)
	{
		// Calling init again replaces the stored context and reloads all settings.
		instance.attach(context);
	}
	
	// ---------------Non-static code----------------
	
	private AudioManager audioManager;
	private Vibrator vibrator;
	private SoundPoolManager.SoundDef soundDef;
	private Context context = null;
	
	private boolean soundOn;
	private boolean vibrateOn;
	
	private InputAttributes soundProfile;
	
	private SoundInit()
	{
	}
	
	/**
	 * Attaches this object to the given Context.<br>
	 * Retrieves necessary services from the Context and loads the settings.
	 * @param context Context to use for initialization.
	 */
	private void attach(Context context)
	{
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.context = context;
		loadSettings();
	}
	
	private boolean evaluateSoundOn()
	{
		// The key sound is one setting, kept with vibration in the default preferences, where the
		// settings screens and the keyboard's sound card set it; on unless the user turns it off.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        
        Log.d("AudioHapticFeedback", "reevaluateIfSoundIsOn " + this.soundProfile + " mAudioManager " + this.audioManager);
		
		// There is no sound without a profile that enables it and an audio service.
		if (this.soundProfile == null || !this.soundProfile.soundEnabled || this.audioManager == null)
			return false;
		
		// Silent and vibrate ringer modes both turn sound off.
		boolean ringOK = (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
		
		if (!ringOK)
			return false;
		
		return prefs.getBoolean("sound_on", true);
	}
	
	/**
	 * Checks if hardware provides access to a Vibrator.
	 * @return true if a vibrator is available
	 */
	public boolean hasVibrator()
	{
		return this.vibrator != null && this.vibrator.hasVibrator();
	}
	
	// ======== Sound ========
	
	/**
	 * Re-evaluates if sound should be on.
	 */
	public void refreshSoundState()
	{
		// soundOn is cached, so call this after the ringer mode or the sound preference changes.
		this.soundOn = evaluateSoundOn();
	}
	
	/**
	 * Sets the InputAttributes to be used for sound callback.
	 * @param attributes The target InputAttributes.
	 */
	public void setSoundProfile(final InputAttributes attributes)
	{
		this.soundProfile = attributes;
		this.soundOn = this.evaluateSoundOn();
	}
	
	/**
	 * Plays a sound.
	 * @param code Sound ID number.
	 */
	public void playSound(final int code)
	{
		// The ringer mode is checked again here because it may have changed since soundOn was
		// cached.
		if (this.audioManager == null || this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
			return;
		
		// soundOn is only true when the last evaluation saw a non-null profile.
		if (this.soundOn)
			SoundPoolManager.getInstance().play(this.context, this.soundDef, code, this.soundProfile.soundVolume);
	}
	
	/**
	 * Plays a sound for feedback. Also feedbacks with vibrator or haptic feedback.
	 * @param code Sound ID number.
	 * @param view View to send haptic feedback to.
	 */
	public void feedback(final int code, final View view)
	{
		// Haptic feedback runs first, so a vibration still happens when sound is off.
		hapticFeedback(view);
		playSound(code);
	}
	
	// ======== Haptics ========
	
	/**
	 * Sends haptic feedback to the given view; uses duration provided in current profile settings.
	 * A negative duration uses the view's haptic feedback instead of the vibrator.
	 * @param v View to send haptic feedback to.
	 */
	public void hapticFeedback(View v)
	{
		if (!this.vibrateOn)
			return;
		
		int duration = this.soundProfile.vibrationDuration;
		if (duration < 0)
		{
			if (v != null)
			{
				try
				{
					// This fires even when the system haptic setting is off. Failures are recorded
					// rather than thrown, so key handling continues.
					v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				}
				catch (NullPointerException e)
				{
					CrashLogger.recordException(e);
				}
				catch (Exception e)
				{
					CrashLogger.recordException(e);
				}
			}
		}
		else
		{
			vibrate(duration);
		}
	}
	
	public void loadSettings()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// This evaluates soundOn before soundDef is assigned; soundDef is only read when a sound
		// plays.
		setSoundProfile(KeyboardUtils.getInstance().getInputAttributes());
		
		SoundPoolManager.getInstance().loadDefaultSounds(context);
		
        soundDef = ThemeManager.getInstance(null).getSoundDef();
        vibrateOn = prefs.getBoolean("vibrate_on", false);
	}
	
	/**
	 * Vibrates the device for the given amount of time.
	 * @param millis Duration in milliseconds.
	 */
	public void vibrate(long millis)
	{
		if (this.vibrator == null)
			return;
		
		vibrator.vibrate(millis);
	}
}
