/*
 * Queries a content provider for the word lists available to one dictionary-pack client and shows
 * each as a preference row in a ListView through DictionaryAdapter. The list is built in
 * onCreateView and rebuilt on the UI thread when DictionaryPackManager reports a successful
 * metadata download or a finished word list download. The fragment is registered for those reports
 * from onResume to onPause. Rows are keyed by a sort string, and preferences from the previous
 * build are kept in mCurrentPreferenceMap so that unchanged entries are reused. When the provider
 * cannot be queried or returns no rows, a single disabled error row is shown instead.
 */
package com.privolor.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.dictionarypack.DictionaryPackManager;
import com.privolor.keyboard.inputmethod.dictionarypack.DictionaryService;
import com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference;

import titles.TitleProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import adapter.DictionaryAdapter;

import app.lang.ClientUtils;
import app.lang.DictionaryFacilitator;
import app.common.LocaleUtils;

/**
 * Displays the list of available dictionaries.
 */
public class InputLanguageFragment extends BaseFragment implements DictionaryPackManager.DictionaryListener, TitleProvider {

    private static final String TAG = "InputLanguageFragment";

    /**
     * Path segment placed after the client id in the query URI.
     */
    private static final String DICT_LIST_ID = "list";

    /**
     * Read from resources in onCreateView, which must run first, because the query URI, every
     * WordListPreference and the unknown-client check in onResume all use it.
     */
    private String mClientId;
    /**
     * The adapter is given this list, and each rebuild replaces it with a new ArrayList.
     */
    private List<Preference> prefList = new ArrayList<>();
    private ListView dictionaryListView;
    private DictionaryAdapter dictionaryAdapter;

    // The word list preferences currently shown, keyed by their sort string.
    // They are reused when the list is rebuilt.
    private TreeMap<String, WordListPreference> mCurrentPreferenceMap = new TreeMap<>();

    /**
     * One shared instance is passed to every WordListPreference built by this fragment.
     */
    private DictionaryFacilitator mDictionaryListInterfaceState =
            new DictionaryFacilitator();

    /**
     * Builds a title-only, disabled row that serves as a placeholder when no dictionaries can be
     * listed.
     */
    private Preference createErrorMessage(final Activity context, final int resourceId) {
        final Preference errorMessage = new Preference(context);
        errorMessage.setTitle(resourceId);
        errorMessage.setEnabled(false);
        return errorMessage;
    }

    private Collection<? extends Preference> createInstalledDictSettingsCollection(String clientId) {
        final Uri dictionaryListUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(getString(R.string.authority)).appendPath(clientId).appendPath(DICT_LIST_ID).appendQueryParameter("protocol", "2").build();
        final FragmentActivity context = getActivity();
        final Cursor dictList;
        // getActivity is null once the fragment is detached, and that case takes the same error
        // path as a failed query.
        if (null == context) {
            dictList = null;
        } else {
            dictList = context.getContentResolver().query(dictionaryListUri, null, null, null, null);
        }

        if (null == dictList) {
            // The dictionary provider could not be queried: show an error entry.
            ArrayList<Preference> list = new ArrayList<>();
            list.add(createErrorMessage(context, R.string.cannot_connect_to_dict_service));
            return list;
        }

        // An empty cursor is closed here because this branch returns before the close at the end.
        if (!dictList.moveToFirst()) {
            // No dictionary was found: show an error entry.
            ArrayList<Preference> list = new ArrayList<>();
            list.add(createErrorMessage(context, R.string.no_dictionaries_available));
            dictList.close();
            return list;
        }

        final String systemLocale = Locale.getDefault().toString();
        final TreeMap<String, WordListPreference> prefMap = new TreeMap<>();
        {
            // Column indexes are resolved once, before the loop, rather than for every row.
            final int indexOfId = dictList.getColumnIndex("id");
            final int indexOfVersion = dictList.getColumnIndex("version");
            final int indexOfLocale = dictList.getColumnIndex("locale");
            final int indexOfDescription = dictList.getColumnIndex("description");
            final int indexOfStatus = dictList.getColumnIndex("status");
            final int indexOfSize = dictList.getColumnIndex("filesize");
            do {
                final String wordListId = dictList.getString(indexOfId);
                final int version = dictList.getInt(indexOfVersion);
                final String locale = dictList.getString(indexOfLocale);
                final Locale dictionaryLocale = new Locale(locale);
                final String description = dictList.getString(indexOfDescription);
                final int status = dictList.getInt(indexOfStatus);
                // The match level between the system default locale and the dictionary locale
                // becomes the leading part of the sort key, so rows are ordered by match level
                // first.
                final int localeMatchLevel = LocaleUtils.getMatchLevel(systemLocale, locale);
                final String matchLevelString = LocaleUtils.getMatchLevelSortedString(localeMatchLevel);
                final int filesize = dictList.getInt(indexOfSize);
                // Sort key: locale match level first, then description, then word list id.
                final String localeString = matchLevelString + "." + description + "." + wordListId;
                // Two rows with the same key collide: the later row replaces the stored one only
                // when isReplaceableBy(status) on the stored preference returns true, otherwise
                // the first row is kept.
                final WordListPreference oldPref = prefMap.get(localeString);
                if (null == oldPref || oldPref.isReplaceableBy(status)) {
                    // Reuse the currently shown preference if it still has the same version and
                    // locale, otherwise create a new one.
                    WordListPreference pref = mCurrentPreferenceMap.get(localeString);
                    if (null == pref || pref.version != version || !pref.locale.equals(dictionaryLocale)) {
                        pref = new WordListPreference(context, mDictionaryListInterfaceState, mClientId, wordListId, version, dictionaryLocale, description, status, filesize);
                    } else {
                        // Update the reused preference with the current status.
                        pref.setStatus(status);
                    }
                    // put overwrites any earlier preference stored under the same key.
                    prefMap.put(localeString, pref);
                }
            } while (dictList.moveToNext());
        }
        dictList.close();
        // Keeps this build so the next refresh can reuse preferences whose version and locale are
        // unchanged.
        mCurrentPreferenceMap = prefMap;
        return prefMap.values();
    }

    public static InputLanguageFragment newInstance() {
        InputLanguageFragment inputLanguageFragment = new InputLanguageFragment();
        return inputLanguageFragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.dictionarylist;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts an update check each time the fragment is created, passing the application
        // context, which outlives this fragment.
        Context context = requireContext().getApplicationContext();
        DictionaryService.checkForUpdates(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mClientId = getString(R.string.dictionary_pack_client_id);
        prefList = new ArrayList<>(createInstalledDictSettingsCollection(mClientId));
        // The adapter receives the same list instance, and refreshInterface later swaps it through
        // setItems.
        dictionaryAdapter = new DictionaryAdapter(getActivity(), prefList);
        dictionaryListView = view.findViewById(R.id.availableDictLayout);
        dictionaryListView.setAdapter(dictionaryAdapter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops download callbacks while paused. onResume registers the fragment again.
        DictionaryPackManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DictionaryPackManager.registerListener(this);
        final Context context = getActivity();
        // For an unrecognised client, a broadcast limited to the com.privolor.keyboard package carries
        // the client id.
        if (!ClientUtils.isKnownClient(context, mClientId)) {
            Log.i(TAG, "Unknown dictionary pack client: "
                    + mClientId + ". Requesting info.");
            final Intent intent = new Intent("com.privolor.keyboard.inputmethod.dictionarypack.aosp.UNKNOWN_CLIENT");
            intent.setPackage("com.privolor.keyboard");
            intent.putExtra("client", mClientId);
            context.sendBroadcast(intent);
        }

        final IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void downloadedMetadata(boolean succeeded) {
        // A failed metadata download leaves the current list as it is.
        if (!succeeded) return;
        final Activity context = getActivity();
        // A detached fragment has no activity and so nothing to refresh.
        if (null == context) return;
        // The rebuild touches the adapter and views, so it is posted to the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshInterface();
            }
        });
    }

    @Override
    public void updateCycleCompleted() {

    }

    /**
     * Re-queries the provider and hands the result to the adapter. The cast holds because prefList
     * was just created as an ArrayList. Both callers run this on the UI thread.
     */
    private void refreshInterface() {
        prefList = new ArrayList<>(createInstalledDictSettingsCollection(mClientId));
        dictionaryAdapter.setItems((ArrayList<Preference>) prefList);
        dictionaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void wordListDownloadFinished(final String wordListId, final boolean succeeded) {
        // The refresh runs whether or not the download succeeded, so the row shows the new status
        // either way.
        final Activity context = getActivity();
        if (null == context) return;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshInterface();
                // Moves the list selection back to the top after the rebuild.
                dictionaryListView.setSelectionAfterHeaderView();
            }
        });
    }

    @Override
    public String provideTitle(Context context) {
        return context.getResources().getString(R.string.input_styles_title);
    }

}
