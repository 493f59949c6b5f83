/*
 * Hosts the one-screen activation flow as child fragments and records the chosen theme in the
 * activity-scoped ActivationViewModel. newInstance puts the theme shortname in the arguments
 * bundle, and onCreate reads it back and stores it on the shared model along with the theme info
 * that ActivationUtils loads for it. onCreate also observes user actions from
 * CustomizationViewModel, and onViewCreated places OneHomeFragment in the content container on
 * first creation only.
 */
package com.privolor.keyboard.theme.activation.onescreen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ActivationViewModel;
import com.privolor.keyboard.theme.activation.onescreen.home.OneHomeFragment;
import com.privolor.keyboard.theme.activation.onescreen.home.OneHomeViewModel;

/**
 * A fragment that hosts the one-screen activation fragments in its child fragment manager.
 */
public class OneFragmentContainer extends Fragment
{

    /**
     * Returns null when no arguments were set, and an empty string when arguments exist without
     * the key; newInstance always sets the key.
     */
    private String getThemeShortname()
    {
        if ( null != getArguments() )
        {
            return getArguments().getString( "extra_theme_shortname", "" );
        }

        return null;
    }

    /**
     * The argument key must match the one getThemeShortname reads.
     */
    public static OneFragmentContainer newInstance( String themeShortname )
    {

        Bundle args = new Bundle();
        args.putString( "extra_theme_shortname", themeShortname );

        OneFragmentContainer fragment = new OneFragmentContainer();
        fragment.setArguments( args );

        return fragment;
    }


    /**
     * Set in onCreate from the activity's ViewModelProviders, so it is null before onCreate runs.
     */
    private ActivationViewModel activationModel;

    /**
     * Returns true when the press was handled here; false tells the caller to handle it, once the
     * checked count is 1 or less.
     */
    public boolean handleBackPress()
    {
        //Pop the child back stack while more than one screen is on it
        if ( getChildFragmentManager().d0() > 1 )
        {
            getChildFragmentManager().G0();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        activationModel = ViewModelProviders.of( getActivity() ).a( ActivationViewModel.class );

        final String themeShortname = getThemeShortname();
        activationModel.setThemeShortname( getThemeShortname() );
        // Loaded with the same shortname, which may be empty or null as getThemeShortname
        // describes.
        activationModel.setThemeInfo( ActivationUtils.loadThemeInfo( getContext(), themeShortname ) );

        ViewModelProviders.of( getActivity() ).a( CustomizationViewModel.class ).getUserActions().g( this, userAction -> {
            //Return to the previous screen when the Main action is requested
            if ( OneHomeViewModel.UserAction.MAIN.equals( userAction ) )
            {
                getChildFragmentManager().G0();
            }
        } );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Inflate the layout for this fragment
        return inflater.inflate( R.layout.fragment_onescreen_container, container, false );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        // After recreation the child fragment manager restores its own fragments, so adding the
        // home screen again would put a second copy on top.
        if ( null == savedInstanceState )
        {
            //Only add the home screen on first creation
            FragmentTransaction ft = getChildFragmentManager().j();
            ft.r( R.id.fragment_onescreen_content, OneHomeFragment.newInstance(),
                    "OneHomeFragment" );
            ft.g( null );
            ft.i();
        }
    }
}
