/*
 * Lets the user pick a keyboard font and a key-press sound for a theme, shows a looping video or a
 * static image preview of that theme, and hosts a native ad. onViewCreated builds the font and
 * sound name lists from string-array resources, creates one ViewSoundFontOption per name, restores
 * the saved choices and wires the activity-scoped CustomizationSettingsViewModel's ad and loading
 * updates. Each selection is written both to the shared pref_custom_selections file and to a
 * per-theme config file. The SoundPool is rebuilt in onResume and released in onPause, and
 * soundIds caches ids for the current pool only, so it is cleared whenever the pool is dropped.
 */
package com.privolor.keyboard.theme.activation.onescreen.customization;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.analytics.Analytics;
import com.privolor.app.AppFiles;
import com.privolor.keyboard.R;
import com.privolor.keyboard.helper.LiveWallpaperInfo;
import com.privolor.keyboard.theme.activation.ActivationEvents;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ActivationViewModel;
import com.privolor.keyboard.theme.activation.FragmentWallpaper;
import com.privolor.keyboard.theme.activation.ThemeActivationActivity;
import com.privolor.keyboard.theme.activation.ViewSoundFontOption;
import com.privolor.keyboard.theme.activation.WallpaperViewModel;
import com.privolor.keyboard.theme.activation.onescreen.CustomizationViewModel;
import com.privolor.keyboard.theme.activation.onescreen.home.OneHomeViewModel;
import com.privolor.keyboard.theme.ads.AdLoadResult;
import com.privolor.keyboard.theme.ads.AdLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OneFragmentCustomization extends Fragment
{


    /**
     * Name of the preferences file shared by getSavedFont, getSavedSound, selectFont and
     * selectSound.
     */
    static final String PREF_CUSTOM_SELECTIONS = "pref_custom_selections";
    static final String FONT_SETTINGS_CUSTOM_SELECTION = "font.settings.custom.selection";
    static final String SOUND_SETTINGS_CUSTOM_SELECTION = "sound.settings.custom.selection";
    /**
     * Marker entry in soundList meaning no key sound; hasSound filters it out, so it is never
     * loaded or played.
     */
    static final String NO_SOUND = "noSound";

    /**
     * Activity-scoped model; backListener calls navigateBack on it.
     */
    private CustomizationViewModel homeModel;

    private AdLoader adLoader;

    /**
     * Holds the current font and sound names; selectFont and selectSound update it before
     * persisting.
     */
    Selections selections = new Selections();
    public static class Selections
    {
        public String font;
        public String sound;
    }


    LinearLayout fontContainer;

    private SoundPool soundPool;

    /**
     * Option views keyed by their list name, filled by addOptions; the select methods look up
     * every list entry here, so each map must be built from its list before selection.
     */
    HashMap<String, ViewSoundFontOption> fontOptions = new HashMap<>();
    HashMap<String, ViewSoundFontOption> soundOptions = new HashMap<>();
    String[] fontNames;
    String[] soundNames;
    /**
     * Order is NO_SOUND, then key.ogg if it loaded, then the R.array.sounds names; the entries
     * double as asset file names and as keys into soundIds.
     */
    List<String> soundList;
    List<String> fontList;
    LinearLayout soundContainer;

    private VideoView videoView;

    private FirebaseAnalytics analytics;

    private CustomizationSettingsViewModel customizationModel;

    private ViewGroup adContainer;

    //Loops the video and hides the loading views once it renders
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared( MediaPlayer player )
        {
            player.setLooping( true );
            player.setOnInfoListener( new MediaPlayer.OnInfoListener()
            {
                @Override
                public boolean onInfo( MediaPlayer infoPlayer, int what, int extra )
                {
                    CharSequence logInfo = "onInfo what " + what + " extra " + extra;
                    // The first rendered frame hides both loading views and the thumbnail so the
                    // video shows through.
                    if ( MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what )
                    {
                        hideLoading();
                        hideImage();
                        return true;
                    }

                    // After a rebuffer the overlays are hidden only if playback is running;
                    // returning false leaves every other info code unhandled.
                    if ( MediaPlayer.MEDIA_INFO_BUFFERING_END == what && videoView.isPlaying() )
                    {
                        hideLoading();
                        hideImage();
                        return true;
                    }

                    return false;
                }
            } );
        }
    };


    private ViewGroup loadingContainer;
    private View hideBlackVideo;
    private ImageView wallpaperThumb;
    private View loadingVideoView;
    /**
     * Logs the third activation step, then posts ApplyThemeEvent on the shared ActivationEvents
     * bus; the theme is applied by whoever receives that event, not here.
     */
    private final View.OnClickListener applyListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            Bundle bundle = new Bundle();
            bundle.putString( "third_step", "apply_theme" );
            Analytics.logEvent( "activation_steps", bundle );
            ActivationEvents.bus.post( new ThemeActivationActivity.ApplyThemeEvent() );
        }
    };


    /**
     * Navigation back is delegated to the activity-scoped CustomizationViewModel.
     */
    private final View.OnClickListener backListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            homeModel.navigateBack();
        }
    };

    /**
     * Maps an asset name to its SoundPool sample id; the ids belong to one pool instance, which is
     * why releaseSoundPool clears this map.
     */
    private HashMap<String, Integer> soundIds = new HashMap<>();

    /**
     * Static, so the saved font can be read without a fragment instance; returns default_ when
     * nothing has been saved.
     */
    public static String getSavedFont( Context ctx, String default_ )
    {

        SharedPreferences pref = getPreferences( ctx );
        return pref.getString( FONT_SETTINGS_CUSTOM_SELECTION, default_ );

    }

    /**
     * Private-mode file named by PREF_CUSTOM_SELECTIONS; both the font and the sound keys live in
     * it.
     */
    public static SharedPreferences getPreferences( Context ctx )
    {

        SharedPreferences pref = ctx.getSharedPreferences( PREF_CUSTOM_SELECTIONS, Context.MODE_PRIVATE );
        return pref;

    }

    /**
     * Returns null with no arguments and an empty string when the key is absent.
     */
    private String getThemeShortname()
    {
        if ( null != getArguments() )
        {
            return getArguments().getString( "extra_theme_shortname", "" );
        }

        return null;
    }

    public static String getSavedSound( Context ctx, String default_ )
    {

        SharedPreferences pref = getPreferences( ctx );
        return pref.getString( SOUND_SETTINGS_CUSTOM_SELECTION, default_ );

    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        homeModel = ViewModelProviders.of( getActivity() ).a( CustomizationViewModel.class );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        return inflater.inflate( R.layout.fragment_onescreen_customization, container, false );
    }

    /**
     * Frees the pool while the fragment is paused; onResume rebuilds it and reloads every sound.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        releaseSoundPool();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // initSoundPool drops any existing pool and its ids, so loadSounds must follow it;
        // soundList is already set because onViewCreated runs before the first onResume.
        initSoundPool();
        loadSounds();
        if ( null != videoView )
        {
            showVideo();
            // Playback paused in onStop is restarted with the loading overlay showing until the
            // info listener hides it.
            if ( !videoView.isPlaying() )
            {
                showLoading();
                videoView.start();
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Null when the theme uses the static preview instead of video.
        if ( null != videoView )
        {
            videoView.pause();
        }
    }

    private boolean hasSound( String soundPath )
    {
        return !NO_SOUND.equals( soundPath );
    }

    /**
     * Loads every real sound into the current pool; loadSound itself skips names already in
     * soundIds.
     */
    private void loadSounds()
    {
        for ( int i = 0; i < soundList.size(); i++ )
        {
            String sound = soundList.get( i );
            if ( hasSound( sound ) )
            {
                loadSound( getContext(), sound );
            }
        }
    }

    /**
     * Marks only the option whose name equals selectedFont; selectedFont must be non-null, and
     * each fontList name needs an entry in fontOptions, since get would return null otherwise.
     */
    private void selectFont( String selectedFont )
    {
        selections.font = selectedFont;
        for ( String s : fontList )
        {
            fontOptions.get( s ).setOptionSelected( selectedFont.equals( s ) );
        }

        //Save the selection and the theme's config
        SharedPreferences prefs = getPreferences( getContext() );
        prefs.edit().putString( FONT_SETTINGS_CUSTOM_SELECTION, selectedFont ).apply();
        // Per-theme file named config.<themePrefix>.<shortname>; mode 0 is MODE_PRIVATE.
        SharedPreferences prefs2 = getContext().getSharedPreferences( "config." + LiveWallpaperInfo.themePrefix + "." + getThemeShortname(), 0 );
        prefs2.edit().putString( "font", selectedFont ).apply();
    }

    /**
     * Same persistence as selectFont, plus an optional preview; setup passes false so restoring a
     * saved choice stays silent. Any exception, such as a name missing from soundIds whose null
     * value cannot unbox into playSound's int, is recorded to Crashlytics with the sound name
     * instead of propagating.
     */
    private void selectSound( String selectedSound, boolean playSound )
    {
        try
        {
            selections.sound = selectedSound;
            for ( String s : soundList )
            {
                soundOptions.get( s ).setOptionSelected( selectedSound.equals( s ) );
            }

            //Save the selection and the theme's config
            SharedPreferences prefs = getPreferences( getContext() );
            prefs.edit().putString( SOUND_SETTINGS_CUSTOM_SELECTION, selectedSound ).apply();
            SharedPreferences prefs2 = getContext().getSharedPreferences( "config." + LiveWallpaperInfo.themePrefix + "." + getThemeShortname(), 0 );
            prefs2.edit().putString( "sound", selectedSound ).apply();

            if ( playSound && hasSound( selectedSound ) )
            {
                playSound( soundIds.get( selectedSound ) );
            }
        }
        catch ( Exception e )
        {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey( "selectedSound", selectedSound );
            crashlytics.recordException( e );
        }
    }

    /**
     * Clears soundIds first so stale ids are dropped even when no pool exists; any exception from
     * release is swallowed.
     */
    private void releaseSoundPool()
    {
        try
        {
            soundIds.clear();
            if ( null == soundPool )
            {
                return;
            }

            soundPool.release();
            soundPool = null;
        }
        catch ( Exception ignored )
        {
        }
    }

    /**
     * Finds the preview views, sizes the VideoView to the full screen width, points it at the
     * theme's mp4 and installs the prepared and error listeners.
     */
    private void setupVideo( View v, String theme )
    {
        videoView = ( VideoView ) v.findViewById( R.id.fragment_customization_video_view );
        hideBlackVideo = v.findViewById( R.id.fragment_customization_hide_black_video );
        wallpaperThumb = ( ImageView ) v.findViewById( R.id.fragment_customization_imgWallpaperThumb );

        loadingVideoView = v.findViewById( R.id.fragment_customization_loadingVideoView );

        WindowManager wm = ( WindowManager ) getContext().getSystemService( Context.WINDOW_SERVICE );

        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics( displaymetrics );

        int width = displaymetrics.widthPixels;
        //Height follows the video's aspect ratio
        int height = ( int ) ( width / 1.3709677f );


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( width, height );
        params.addRule( RelativeLayout.CENTER_IN_PARENT );

        videoView.setLayoutParams( params );

        // The URL is WallpaperViewModel.videoUrlPrefix followed by the theme shortname and .mp4.
        Uri uri = Uri.parse( WallpaperViewModel.videoUrlPrefix + theme + ".mp4" );
        String path = WallpaperViewModel.videoUrlPrefix + theme + ".mp4";

        videoView.setVideoURI( uri );
        videoView.setZOrderOnTop( false );
        showVideo();

        videoView.setOnPreparedListener( preparedListener );

        //On error fall back to the static preview image
        videoView.setOnErrorListener( new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError( MediaPlayer mp, int what, int extra )
            {
                CharSequence logError = "what: " + what + " extra: " + extra;
                hideVideo();
                hideLoading();
                loadStaticPreview();


                // Returning true marks the error as handled, so VideoView does not run its default
                // error handling.
                return true;
            }
        } );

        // Playback starts with the thumbnail hidden and the loading views shown until the info or
        // error listener changes them.
        hideImage();
        showLoading();
    }

    /**
     * Does nothing when the thumbnail view was never found; the two lambdas passed on ignore both
     * the result and any error.
     */
    private void loadStaticPreview()
    {
        if ( null != wallpaperThumb )
        {
            loadPreviewImage( getThemeShortname() ).a0( hasImage -> {
            }, drawableMaybeThrowable -> {
            } );
        }

    }

    /**
     * Looks for preview_img with a .jpg or .png extension under
     * downloadedThemes/<themePrefix>.<shortname> in the app directory, and pairs that with the
     * bundled preview_img asset for the theme.
     */
    private io.reactivex.h_2<Boolean> loadPreviewImage( final String shortname )
    {
        final String dir = AppFiles.getDirectory( getContext(), "downloadedThemes/" ).getAbsolutePath()
                + File.separator + LiveWallpaperInfo.themePrefix + "." + shortname;
        final String localPreivewFilename = dir + File.separator + "preview_img";

        io.reactivex.h_2<Drawable> local = io.reactivex.h_2.L( ".jpg", ".png" )
                .z( FragmentWallpaper.fileExistsPredicate( localPreivewFilename ) ).A( "" )  //Only proceed if the file exists
                .n( ext ->
                {
                    //Get local image if it exists
                    return Drawable.createFromPath( localPreivewFilename + ext );
                } ).x();

        //Downloaded preview image combined with the bundled preview asset
        return
                local
                        .T( io.reactivex.n.m( LiveWallpaperInfo.themePrefix + "." + shortname )
                                .n( FragmentWallpaper.loadDrawableFunction( getContext(), "preview_img" ) )
                                .x() )
                        .e0( Schedulers.b() )
                        .Q( AndroidSchedulers.mainThread() )
                        .M( new Function<Drawable, Boolean>()
                        {
                            @Override
                            public Boolean apply( Drawable drawable ) throws Exception
                            {
                                // A null drawable becomes a FileNotFoundException naming the local
                                // path instead of showing a blank image.
                                if ( null == drawable )
                                {
                                    throw new FileNotFoundException( "Could not load image " + localPreivewFilename );
                                }

                                // Touches views, so it needs the main thread; the chain passes
                                // AndroidSchedulers.mainThread() before this step. The cast below
                                // needs the thumbnail's parent to be a RelativeLayout.
                                wallpaperThumb.setImageDrawable( drawable );
                                wallpaperThumb.setVisibility( View.VISIBLE );
                                //Make the parent background transparent
                                ( ( RelativeLayout ) wallpaperThumb.getParent() ).setBackgroundColor( Color.TRANSPARENT );
                                return true;
                            }
                        } );
    }

    /**
     * Null-safe because the video helpers can run before setupVideo or when the theme has no video
     * preview.
     */
    private void showVideo()
    {
        if ( null == videoView )
        {
            return;
        }

        videoView.setVisibility( View.VISIBLE );
    }


    /**
     * Hides both loading views; either may be null when setupVideo never ran.
     */
    private void hideLoading()
    {
        if ( null != loadingVideoView )
        {
            loadingVideoView.setVisibility( View.GONE );
        }

        if ( null != hideBlackVideo )
        {
            hideBlackVideo.setVisibility( View.GONE );
        }
    }

    private void showLoading()
    {
        if ( null != loadingVideoView )
        {
            loadingVideoView.setVisibility( View.VISIBLE );
        }

        if ( null != hideBlackVideo )
        {
            hideBlackVideo.setVisibility( View.VISIBLE );
        }
    }

    private void hideImage()
    {
        if ( null != wallpaperThumb )
        {
            wallpaperThumb.setVisibility( View.GONE );
        }
    }

    private void hideVideo()
    {
        if ( null == videoView )
        {
            return;
        }

        videoView.setVisibility( View.GONE );
    }

    /**
     * Steps run in order: views and listeners, the name lists, the saved selections, the option
     * views, the preview, then the model wiring on first creation.
     */
    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        analytics = FirebaseAnalytics.getInstance( getActivity() );

        adContainer = view.findViewById( R.id.native_ad_container );


        final ImageButton backNav = ( ImageButton ) view.findViewById( R.id.fragment_customization_arrow_back );
        backNav.setOnClickListener( backListener );


        Button btnApply = ( Button ) view.findViewById( R.id.fragment_customization_apply_theme );
        btnApply.setOnClickListener( applyListener );


        fontContainer = ( LinearLayout ) view.findViewById( R.id.horizontalScrollFont );
        soundContainer = ( LinearLayout ) view.findViewById( R.id.horizontalScrollSound );


        fontNames = getResources().getStringArray( R.array.fonts );
        fontList = new ArrayList<>();
        // The localized R.string.font entry always comes first, and any array entry equal to it
        // ignoring case is skipped. Example: a string Default and an array [default, Serif] give
        // [Default, Serif].
        fontList.add( getResources().getString( R.string.font ) );
        for ( String fontName : fontNames )
        {
            if ( !fontName.toLowerCase().equals( fontList.get( 0 ).toLowerCase() ) )
                fontList.add( fontName );
        }

        soundNames = getResources().getStringArray( R.array.sounds );
        soundList = new ArrayList<>();
        // NO_SOUND is always index 0.
        soundList.add( NO_SOUND );


        final String key_ogg = "key.ogg";

        //The sound pool is only created in onResume, which runs after this
        if ( null == soundPool )
        {
            initSoundPool();
        }

        // soundId stays 0 when key.ogg cannot be opened, and key.ogg joins the list only when the
        // id is non-zero. This first pool is replaced in onResume, and loadSounds then loads
        // key.ogg again because it is in soundList.
        int soundId = 0;
        try
        {
            AssetFileDescriptor asset = getContext().getResources().getAssets().openFd( key_ogg );
            soundId = soundPool.load( asset, 1 );
            asset.close();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }


        if ( 0 != soundId )
            soundList.add( key_ogg );

        if ( soundList.isEmpty() )
        {
            soundList = Arrays.asList( getResources().getStringArray( R.array.sounds ) );
        }
        else
        {
            for ( String soundName : soundNames )
            {
                soundList.add( soundName );
            }

        }

        // Defaults: the first font, which is the R.string.font entry; for sound, index 1 is
        // key.ogg when it loaded, otherwise index 0 is NO_SOUND. Example: a list starting
        // [noSound, key.ogg, …] makes key.ogg the default on first run.
        selections.font = getSavedFont( getContext(), fontList.get( 0 ) );

        if ( 0 != soundId )
            selections.sound = getSavedSound( getContext(), soundList.get( 1 ) );
        else
            selections.sound = getSavedSound( getContext(), soundList.get( 0 ) );

        CharSequence logsounds = "sounds_local_array " + soundNames.length;
        CharSequence logfonts = "fonts_local_array " + fontNames.length;
        CharSequence logfontlist = "fonts_list " + fontList;
        CharSequence logsoundlist = "sounds_list " + soundList;

        // 16 dp becomes 32 px on a density-2.0 screen; addOptions uses it as the gap after each
        // option.
        final int horizontalMarginDp = 16;

        //Convert dp to pixels
        final int marginPx = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, horizontalMarginDp, getContext().getResources().getDisplayMetrics() );

        // Options must be added before selectFont and selectSound look them up in the maps; the
        // initial sound is selected without playing.
        addOptions( marginPx, fontContainer, fontOptions, fontList, true );
        selectFont( selections.font );

        addOptions( marginPx, soundContainer, soundOptions, soundList, false );
        selectSound( selections.sound, false );

        Bundle eventBundle = new Bundle();
        eventBundle.putString( "Screen", "Customization" );
        analytics.logEvent( "Show_Screen", eventBundle );

        // The activity decides between the video preview and the static image.
        if ( ActivationUtils.hasVideoPreview( getActivity() ) )
        {
            setupVideo( view, getThemeShortname() );
        }
        else
        {
            //Otherwise show the static preview image
            loadStaticPreview();
        }


        loadingContainer = ( ViewGroup ) view.findViewById( R.id.fragment_customization_loading );
        //Hidden until the view model asks to show it
        loadingContainer.setVisibility( View.GONE );
        // Runs on first creation only; after a restore this block is skipped, so
        // customizationModel stays null and the ad and loading updates are not observed.
        if ( null != getActivity() && null == savedInstanceState )
        {
            ActivationViewModel activationModel = ViewModelProviders.of( getActivity() ).a( ActivationViewModel.class );
            OneHomeViewModel homeModel = ViewModelProviders.of( getActivity() ).a( OneHomeViewModel.class );
            customizationModel = ViewModelProviders.of( getActivity() ).a( CustomizationSettingsViewModel.class );
            // The settings model gets the activation data and the home model before initialize and
            // load run.
            customizationModel.setActivationData( activationModel.getActivationData() );
            customizationModel.setHomeModel( homeModel );

            customizationModel.initialize();

            customizationModel.load();

            //Show the native ad once it is loaded
            customizationModel.getAdResult().g( this, this::showAd );

            // The loading overlay's visibility follows the model's flag.
            customizationModel.getShowLoading().g( this, new Observer<Boolean>()
            {
                @Override
                public void onChanged( Boolean shouldShow )
                {
                    CharSequence logs = "getShowLoading - onChanged " + shouldShow;
                    setLoadingVisible( shouldShow );
                }
            } );


        }

        // Used by showAd to build the ad view.
        adLoader = new AdLoader( getContext() );
    }

    /**
     * Ignores a null result, a missing container and any result after a view is already placed, so
     * the first loaded ad stays. The content and app-install layout ids are both passed to
     * createAdView.
     */
    private void showAd( AdLoadResult adLoadResult )
    {
        if ( null == adLoadResult )
        {
            return;
        }

        if ( null == adContainer )
        {
            return;
        }

        //Only one ad is shown
        if ( adContainer.getChildCount() > 0 )
        {
            return;
        }

        View adView = adLoader.createAdView( adLoadResult.ad , R.layout.admob_native_content_icon_head_cta,
                R.layout.admob_native_app_install_icon_head_cta);
        adContainer.removeAllViews();
        adContainer.addView( adView );
    }

    private void setLoadingVisible( boolean show )
    {
        loadingContainer.setVisibility( show ? View.VISIBLE : View.GONE );
    }


    /**
     * Creates one option per name, labels it as a font or a sound, stores it in options under that
     * name and appends it to container. Example: three names with 32 px spacing give right margins
     * of 32, 32 and 0. With a duplicate name only the last view stays in the map.
     */
    private void addOptions( int spacingPx, LinearLayout container, final HashMap<String, ViewSoundFontOption> options,
                             final List<String> listFont, final boolean isFont )
    {
        for ( int i = 0; i < listFont.size(); i++ )
        {
            final String name = listFont.get( i );
            final ViewSoundFontOption option = new ViewSoundFontOption( getContext() );
            if ( isFont )
            {
                option.setFontName( name );
            }
            else
            {
                option.setSoundName( name );
            }
            options.put( name, option );
            final int lastIndex = listFont.size() - 1;
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            int margin = i != lastIndex ? spacingPx : 0;
            llp.setMargins( 0, 0, margin, 0 );
            container.addView( option, llp );
            option.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {

                    // Font clicks save the new font and mark it; sound clicks also play the
                    // sample. Both log a Customization event.
                    if ( isFont )
                    {
                        selectFont( name );
                        Bundle bundle = new Bundle();
                        bundle.putString( "Custom_Font", "Click" );
                        analytics.logEvent( "Customization", bundle );
                    }
                    else
                    {
                        selectSound( name, true );
                        Bundle bundle = new Bundle();
                        bundle.putString( "Custom_Sound", "Click" );
                        analytics.logEvent( "Customization", bundle );

                    }
                }
            } );

            // Sound options turn off the system click sound so it does not overlap the sample
            // preview.
            if(!isFont)
                option.setSoundEffectsEnabled( false );


        }
    }

    /**
     * Plays at half volume on both channels, priority 1, no loop and normal rate; SoundPool
     * returns stream id 0 on failure, so the result is true only for a positive id. soundPool must
     * be non-null.
     */
    protected boolean playSound( int soundID )
    {
        int streamId = soundPool.play( soundID, 0.5f, 0.5f, 1, 0, 1f );

        CharSequence logData = "doPlay " + soundID + " streamId " + streamId;
        if ( streamId > 0 )
        {
            return true;
        }

        return false;
    }


    /**
     * Opens the name as an asset, loads it at priority 1 and records the id; an IOException or a 0
     * id leaves the name out of soundIds.
     */
    protected void loadSound( Context ctx, String soundName )
    {
        //Skip sounds that are already loaded
        if ( soundIds.containsKey( soundName ) )
        {
            return;
        }

        int soundId = 0;

        try
        {
            AssetFileDescriptor asset = ctx.getResources().getAssets().openFd( soundName );
            soundId = soundPool.load( asset, 1 );
            asset.close();

        }
        catch ( IOException e )
        {

        }

        if ( 0 != soundId )
            soundIds.put( soundName, soundId );
    }

    /**
     * Game usage with sonification content; the maximum stream count stays at the builder default.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPoolApi21()
    {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage( AudioAttributes.USAGE_GAME )
                .setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
                .build();
        soundPool = new SoundPool.Builder().setAudioAttributes( audioAttributes )
                .build();
    }

    /**
     * Allows up to 20 simultaneous streams on the notification stream; the last argument is the
     * source quality, which SoundPool does not use.
     */
    protected void createSoundPoolLegacy()
    {
        soundPool = new SoundPool( 20, AudioManager.STREAM_NOTIFICATION, 0 );
    }

    /**
     * Releases any existing pool first, which also clears soundIds, then uses the builder on API
     * 21 and above and the older constructor below that. Every caller must reload its sounds
     * afterwards.
     */
    protected void initSoundPool()
    {
        if ( null != soundPool )
        {
            releaseSoundPool();
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            createSoundPoolApi21();
        }
        else
        {
            createSoundPoolLegacy();
        }
    }
}
