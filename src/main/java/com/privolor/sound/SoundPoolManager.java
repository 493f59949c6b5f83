/*
 * A lazily created singleton that wraps one SoundPool, preloads keypress sounds and plays them by
 * key code. loadSounds first fills two maps. resourceSounds maps each raw resource named by
 * SoundDef to a sample ID. assetSounds maps "package/file.ogg" to theme asset samples. play only
 * looks IDs up in these maps, so sounds must be loaded before they can be heard. Raw-backed
 * definitions and the current theme can use separate space and return sounds. SoundDefault instead
 * plays a system sound effect through AudioManager.
 */
package com.privolor.sound;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.privolor.keyboard.R;

import app.theme.ThemeApp;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import app.util.StringUtils;

import app.settings.ThemeManager;

public class SoundPoolManager
{
    /**
     * Character codes for space and line feed, compared against play's primaryCode.
     */
    private static final int KEYCODE_SPACE = 32;
    private static final int KEYCODE_RETURN = 10;

    private static SoundPoolManager instance;
    private SoundPool soundPool;
    /**
     * Maps a raw resource ID to the SoundPool sample ID that load returned.
     */
    private HashMap<Integer, Integer> resourceSounds = new HashMap<>();
    private HashMap<Uri, Integer> uriSounds = new HashMap<>();
    /**
     * Keyed "packageName/filename"; only nonzero sample IDs are stored.
     */
    private HashMap<String, Integer> assetSounds = new HashMap<>();

    private String customSoundName;

    private SoundPoolManager()
    {
        init();
    }

    public static SoundPoolManager getInstance()
    {
        if (instance == null) instance = new SoundPoolManager();
        return instance;
    }

    public boolean isResourceLoaded(int resId)
    {
        // 0 is the value of SoundDef IDs that were never set, so it never counts as loaded.
        return resId != 0 && resourceSounds.containsKey(resId);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool()
    {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // SoundPool.Builder needs API 21, hence the @TargetApi above.
        soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
    }

    protected void init()
    {
        createSoundPool();
    }

    /**
     * Each constant carries an R.id view ID in defaultResId and, except for the first two, a raw
     * sound. SoundDefault and SoundCurrentTheme have no raw sound and are handled by play's
     * non-raw branch. Only SoundTypeWriter adds enter and space variants.
     */
    public enum SoundDef
    {
        SoundDefault(R.id.defaultsound),
        SoundCurrentTheme(R.id.defaultThemeSound),

        Sound1(R.raw.defaultsound1, R.id.defaultsound1),
        Sound2(R.raw.defaultsound2, R.id.defaultsound2),
        Sound3(R.raw.defaultsound3, R.id.defaultsound3),
        Sound4(R.raw.defaultsound4, R.id.defaultsound4),
        Sound5(R.raw.defaultsound5, R.id.defaultsound5),
        SoundBellding(R.raw.bellding, R.id.Bellding ),
        SoundBullet(R.raw.bullet, R.id.Bullet),
        SoundFrog(R.raw.frog, R.id.Frog),
        SoundGlassDing(R.raw.glassding, R.id.Glassding),
        SoundLaser(R.raw.laser, R.id.Laser),
        SoundMetalSharping(R.raw.metalsharping, R.id.Metalsharping),
        SoundPiano(R.raw.piano, R.id.Piano),


        SoundBubblePop(R.raw.bubblepop, R.id.bubblePop),
        SoundDogBark(R.raw.dogbark, R.id.dogbark),
        SoundKeyPress(R.raw.keypress, R.id.keypress),
        SoundKeyPress2(R.raw.keypress2, R.id.keypress2),
        SoundPiano2(R.raw.piano2, R.id.piano2),
        SoundRaindrop1(R.raw.raindrop1, R.id.raindrop1),
        SoundRainDrop2(R.raw.raindrop2, R.id.raindrop2),
        SoundRainDrop3(R.raw.raindrop3, R.id.raindrop3),
        SoundRainDrop4(R.raw.raindrop4, R.id.raindrop4),
        SoundThunder(R.raw.thunder, R.id.thunder),
        SoundTypeWriter(R.raw.typewriter1, R.raw.typewriter_enter, R.raw.typewriter_space, R.id.typewriter1);


        /**
         * Int fields left unset by a constructor stay 0, meaning "none".
         */
        int defaultResId;
        int rawResId;
        int enterResId;
        int spaceResId;

        SoundDef(int defaultResId)
        {
            this.defaultResId = defaultResId;
        }

        SoundDef(int rawResId, int defaultResId)
        {
            this.rawResId = rawResId;
            this.defaultResId = defaultResId;
        }

        /**
         * The argument order is raw, enter, space, then view ID, unlike the field order.
         */
        SoundDef(int rawResId, int enterId, int spaceId, int defaultResId)
        {
            this(rawResId, defaultResId);
            this.enterResId = enterId;
            this.spaceResId = spaceId;
        }
        public int getRawResId() {
            return rawResId;
        }
        public int getEnterResId() {
            return enterResId;
        }
        public Integer getSpaceResId() {
            return spaceResId;
        }
        public int getDefaultResId() { return defaultResId;  }
        public boolean hasRawSound() {return rawResId != 0;  }
    }

    public void play(Context context, SoundDef default_snd, int primaryCode, float volume)
    {
        Log.d("SoundPoolManager", "doPlay " + default_snd + " code " + primaryCode);
        // Raw-backed definitions play from resourceSounds; the others go to the theme or system
        // branch.
        if (default_snd.hasRawSound())
        {
            boolean streamPlayed = false;

            switch (primaryCode)
            {
                case KEYCODE_SPACE:
                    // The && only plays when the variant is loaded. The result is false when the
                    // variant is missing or SoundPool returns no stream.
                    streamPlayed = isResourceLoaded(default_snd.getSpaceResId()) && playStream(resourceSounds.get(default_snd.getSpaceResId()), volume);
                    break;
                case KEYCODE_RETURN:
                    streamPlayed = isResourceLoaded(default_snd.getEnterResId()) && playStream(resourceSounds.get(default_snd.getEnterResId()), volume);
                    break;
                default:
                    break;
            }

            // Falls back to the main sound. For example, Sound1 with code 32 has space ID 0, so it
            // plays defaultsound1. SoundTypeWriter plays typewriter_space if it is loaded and
            // starts, and typewriter1 otherwise.
            if (!streamPlayed) playStream(resourceSounds.get(default_snd.getRawResId()), volume);
        }
        else
        {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            switch (default_snd)
            {
                case SoundCurrentTheme:
                    // trying to get loaded theme asset sound
                    ThemeApp theme = ThemeManager.getInstance(context).getCurrentTheme();
                    Integer sound_id = null;
                    Log.d("SoundPoolManager", "doPlay code " + primaryCode + " space " + KEYCODE_SPACE + " enter " + KEYCODE_RETURN);
                    switch (primaryCode)
                    {
                        case KEYCODE_SPACE:
                            // This key has the same "package/file" form that loadAssetSound
                            // stores.
                            sound_id = assetSounds.get(theme.packageName + "/" + "space" + ".ogg");
                            break;
                        case KEYCODE_RETURN:
                            sound_id = assetSounds.get(theme.packageName + "/" + "enter" + ".ogg");
                            break;
                        default:
                            break;
                    }

                    if (sound_id == null)
                    {
                        // trying to get custom sound from theme assets
                        String soundName = theme.hasSound(context)
                                ? theme.getSoundPreference(context).replace(".ogg", "")
                                : "key";
                        // An empty preference falls back to the theme's key sound.
                        if (StringUtils.isEmpty(soundName)) soundName = "key";
                        sound_id = assetSounds.get(theme.packageName + "/" + soundName + ".ogg");
                        if (sound_id == null)
                        {
                            Log.e("SoundPoolManager", "no  custom sound is loaded ..");
                            // If no theme sound was loaded, nothing plays.
                            return;
                        }
                    }
                    playStream(sound_id, volume);
                    break;
                case SoundDefault:
                    // Plays the system navigation click at the given volume instead of a pooled
                    // sample.
                    am.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_LEFT, volume);
                    break;
                default:
                    break;
            }
        }
    }

    public void playByName(Context context, String default_snd_name, int primaryCode, float volume)
    {
        Log.d("SoundPoolManager", "doPlay " + default_snd_name);
        try
        {
            // valueOf throws for an unknown name; that exception, like any from play, is swallowed
            // and nothing plays.
            SoundDef def_snd = SoundDef.valueOf(default_snd_name);
            play(context, def_snd, primaryCode, volume);
        }
        catch (Exception e)
        {
        }
    }

    protected boolean playStream(int soundid, float volume)
    {
        // Plays at equal left and right volume, priority 1, no loop (0) and normal rate (1).
        // SoundPool returns 0 when the sample is not ready or cannot play.
        int streamid = soundPool.play(soundid, volume, volume, 1, 0, 1);
        Log.d("SoundPoolManager", "doPlay " + soundid + " streamId " + streamid);
        return streamid > 0;
    }

    public void loadDefaultSounds(Context context)
    {
        // Loads for whichever theme ThemeManager reports as current.
        loadSounds(context, ThemeManager.getInstance(context).getCurrentTheme());
    }

    public void loadSounds(Context context, ThemeApp theme)
    {
        for (SoundDef sound_def : SoundDef.values())
        {
            // Loads each raw, space and enter sound once; loadResourceSound skips IDs already
            // present.
            if (sound_def.hasRawSound()) loadResourceSound(context, sound_def.getRawResId());
            if (sound_def.getSpaceResId() != 0) loadResourceSound(context, sound_def.getSpaceResId());
            if (sound_def.getEnterResId() != 0)
            {
                loadResourceSound(context, sound_def.getEnterResId());
            }
        }

        // Each of the three standard names is stored only if found in the theme package or in the
        // app's own assets.
        loadAssetSound(context, theme.packageName ,"key.ogg");
        loadAssetSound(context, theme.packageName ,"space.ogg");
        loadAssetSound(context, theme.packageName ,"enter.ogg");

        if (theme.hasSound(context))
        {
            // get sound name
            customSoundName = theme.getSoundPreference(context);
            // load custom sound
            loadAssetSound(context, theme.packageName, customSoundName);
            Log.d("SoundPoolManager", "loaded asset sound " + customSoundName);
        }
    }

    protected void loadAssetSound(Context context, String packageName, String sound_filename)
    {
        // Already loaded for this package, so nothing is reloaded.
        if (assetSounds.containsKey(packageName + "/" + sound_filename)) return;

        // try to load from package asset folder
        int sound_id = 0;
        try
        {
            // Throws NameNotFoundException when the theme package is not installed, which leads to
            // the local-assets fallback.
            Resources themeResources = context.getPackageManager().getResourcesForApplication(packageName);
            // list("") covers only the asset root, so sound files in subfolders are not found.
            if (Arrays.asList(themeResources.getAssets().list("")).contains(sound_filename))
            {
                AssetFileDescriptor afd = themeResources.getAssets().openFd(sound_filename);
                // load reads from the descriptor and returns a sample ID; the descriptor is closed
                // right after.
                sound_id = soundPool.load(afd, 1);
                afd.close();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("SoundPoolManager", "loadSoundAsset", e);
        }
        catch (IOException e)
        {
            Log.e("SoundPoolManager", "loadSoundAsset", e);
        }

        // Falls back to the app's own assets but still stores under the theme's package key, so
        // play's lookups by theme package find it.
        if (sound_id == 0)
        {

            try
            {
                Log.d("SoundPoolManager", "loadSoundAsset - try to load the sound from local assets");
                // just try load from local assets
                if (Arrays.asList(context.getAssets().list("")).contains(sound_filename))
                {
                    AssetFileDescriptor afd = context.getAssets().openFd(sound_filename);
                    sound_id = soundPool.load(afd, 1);
                    afd.close();
                }
            }
            catch (IOException e)
            {
                Log.e("SoundPoolManager", "loadSoundAsset", e);
            }

        }

        // A file that failed stays unrecorded and is tried again on the next load.
        if (sound_id != 0) assetSounds.put(packageName + "/" + sound_filename, sound_id);

    }

    protected void loadResourceSound(Context context, int resourceId)
    {
        if (resourceSounds.containsKey(resourceId)) return;
        // SoundPool loads asynchronously, so a play issued before decoding finishes can return
        // stream 0, which playStream reports as false.
        int sound_id = soundPool.load(context, resourceId, 1);
        resourceSounds.put(resourceId, sound_id);
    }
}
