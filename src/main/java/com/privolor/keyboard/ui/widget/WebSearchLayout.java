/*
 * Search bar view: an edit field with close and back buttons. The field is announced on the global
 * event bus, and openSearch launches a web search for the typed text when it gets a SearchRequest.
 * The edit field sits in a static field shared by all instances. initViews sets it and detaching
 * nulls it, so attaching runs initViews again to restore it. Close clears the text and resets the
 * keyboard's search input, while back posts TypeEvent(4).
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.events.Produce;
import app.logging.CrashLogger;
import app.util.GlobalEventBus;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;

public class WebSearchLayout extends RelativeLayout implements View.OnClickListener {
    Context context;
    ImageView closeButton, backButton;
    /**
     * Static, so the last instance to run initViews wins. It stays null after any instance
     * detaches until initViews runs again.
     */
    public static EditText searchEditText;


    public WebSearchLayout(Context context) {
        super(context);
        this.context = context;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        inflate(context, R.layout.web_search, this);
        initViews();
    }

    /**
     * This constructor neither inflates nor sets up views; onAttachedToWindow still calls
     * initViews.
     */
    public WebSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews(){

        searchEditText = (EditText) findViewById(R.id.editSearch);
        // The hint string is wrapped in small italic HTML markup and parsed into styled text.
        searchEditText.setHint(Html.fromHtml("<small><i>" + getResources().getString(R.string.qob_type_to_search) + "</i></small>"));
        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.requestFocus();

        closeButton = (ImageView) findViewById(R.id.btnClose);
        backButton = (ImageView) findViewById(R.id.btnBack);

        // Posted on every initViews run, so subscribers get the current edit field after each
        // attach.
        GlobalEventBus.getBus().post(new LatinIME.SearchFieldEvent(searchEditText));

        setListeners();



    }

    private void setListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift as text appears.
                if (s.length() > 0) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                else{
                    closeButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing and resetting happen only for non-empty text; the button is hidden in
                // both cases.
                if (searchEditText.getText().toString().length() > 0) {
                    searchEditText.getText().clear();
                    LatinIME.instance.resetSearchInput();
                    LatinIME.instance.refreshInputView();
                }

                closeButton.setVisibility(View.INVISIBLE);
            }

        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(4));
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup runs again because onDetachedFromWindow nulls the shared edit field; the view is
        // registered with the bus only while attached.
        initViews();
        GlobalEventBus.register(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);

        // The null check turns a repeated detach into a no-op. The text is cleared and the
        // keyboard's search input reset before the reference is dropped.
        if (searchEditText != null) {
            searchEditText.getText().clear();
            LatinIME.instance.resetSearchInput();
            LatinIME.instance.refreshInputView();
            searchEditText = null;
        }


    }


    @Produce
    public void openSearch(SearchRequest searchRequest) {

        // Searches only when there is typed text and this view is visible; otherwise the request
        // is ignored.
        if (searchEditText.getText().toString().length() > 0 && this.getVisibility() == View.VISIBLE)  {
            LatinIME.instance.resetSearchInput();
            LatinIME.instance.refreshInputView();

            try {

                Intent searchIntent = new Intent("android.intent.action.WEB_SEARCH");
                // Add extras
                String query = searchEditText.getText().toString();


                // NEW_TASK is required when starting an activity from a non-activity context.
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // "query" is the extra key from which the WEB_SEARCH action reads the search text.
                searchIntent.putExtra("query", query);

                context.startActivity(searchIntent);

            } catch (Exception e) {
                // Failures, such as no app handling WEB_SEARCH, are recorded instead of crashing
                // the keyboard.
                CrashLogger.recordException(e);
            }



        }
    }

    /**
     * Carries no data; openSearch takes it as its parameter type.
     */
    public static class SearchRequest{

    }


}
