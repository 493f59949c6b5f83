/*
 * Shows a quick menu whose buttons open sections of the main screen through Navigator or start a
 * feedback email. The dialog uses a system alert window type and asks for the soft keyboard again
 * when it is shown or cancelled. While attached to a window it is registered on the global event
 * bus, where a DialogEvent hides it.
 */
package quickmenu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.privolor.keyboard.R;
import com.privolor.ui.SoftKeyboardManager;

import app.events.EventHandler;

import app.navigation.Navigator;

import app.util.GlobalEventBus;

public class QuickMenuDialog extends Dialog implements View.OnClickListener {
    private Button themeEditorButton;
    private Button languagesButton;
    private Button fontsButton;
    private Button soundsButton;
    private Button advancedSettingsButton;
    private Button feedbackButton;
    private Context context;

    public QuickMenuDialog(Context context, boolean shouldDismiss) {
        super(context);
        this.context = context;
        // The system alert type makes this a system window rather than one tied to an activity.
        // The title feature is requested before setContentView, because a window accepts it only
        // before content is set.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
        // When shouldDismiss is true, no layout is set and the button fields stay null, so the
        // listener wiring is skipped as well.
        if (!shouldDismiss) {
            setCanceledOnTouchOutside(true);
            setContentView(R.layout.dialog_quick_menu);
            initViews();
            setClickListeners();
        }
    }

    private void initViews() {
        this.themeEditorButton = findViewById(R.id.buttonThemeEditor);
        this.languagesButton = findViewById(R.id.buttonLanguages);
        this.fontsButton = findViewById(R.id.buttonFonts);
        this.soundsButton = findViewById(R.id.buttonSounds);
        this.advancedSettingsButton = findViewById(R.id.buttonAdvancedSettings);
        this.feedbackButton = findViewById(R.id.buttonFeedback);
    }

    private void sendFeedbackEmail() {
        // The recipient address comes from a string resource, and a chooser lets the user pick the
        // mail app.
        Intent emailIntent = new Intent(
                "android.intent.action.SENDTO",
                Uri.fromParts(
                        "mailto",
                        this.context.getResources().getString(R.string.mailTo),
                        null));
        emailIntent.addFlags(268435456);
        Intent chooserIntent = Intent.createChooser(emailIntent, "Send email...");
        chooserIntent.addFlags(268435456);
        this.context.startActivity(chooserIntent);
    }

    private void setClickListeners() {
        this.themeEditorButton.setOnClickListener(this);
        this.languagesButton.setOnClickListener(this);
        this.fontsButton.setOnClickListener(this);
        this.soundsButton.setOnClickListener(this);
        this.advancedSettingsButton.setOnClickListener(this);
        this.feedbackButton.setOnClickListener(this);
    }

    @Override
    public void cancel() {
        // Cancelling, by the back key or an outside tap, brings the keyboard back once the dialog
        // is gone.
        super.cancel();
        SoftKeyboardManager.showKeyboardImplicit(this.context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Registration is tied to the window's lifetime, and any exception from the bus is
            // swallowed, as it is on unregistering.
            GlobalEventBus.getBus().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(final View v) {
        // Each button opens the main screen on a named fragment, and the theme editor also passes
        // the type "new". Every click, matched or not, ends by dismissing the dialog.
        switch (v.getId()) {
            case R.id.buttonAdvancedSettings:
                Navigator.openMainWithFragment(
                        v.getContext(), "Settings");
                break;
            case R.id.buttonFeedback:
                sendFeedbackEmail();
                break;
            case R.id.buttonFonts:
                Navigator.openMainWithFragment(
                        v.getContext(), "TabSettingFragment");
                break;
            case R.id.buttonLanguages:
                Navigator.openMainWithFragment(
                        v.getContext(), "DictionaryFragment");
                break;
            case R.id.buttonSounds:
                Navigator.openMainWithFragment(
                        v.getContext(), "SoundSettingFragment");
                break;
            case R.id.buttonThemeEditor:
                Navigator.openMainWithFragmentAndType(
                        v.getContext(),
                        "ThemeSelectionFragment",
                        "new");
                break;
        }
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @EventHandler
    public void onDialog(DialogEvent event) {
        try {
            // hide only makes the window invisible without dismissing it, so the dialog stays
            // attached and registered on the bus and can be shown again.
            if (isShowing()) {
                hide();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        super.show();
        SoftKeyboardManager.showKeyboardImplicit(this.context);
    }
}
