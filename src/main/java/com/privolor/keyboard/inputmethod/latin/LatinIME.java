package com.privolor.keyboard.inputmethod.latin;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.privolor.keyboard.giphy.GiphyShareHelper;
import com.privolor.keyboard.inputmethod.keyboard.InputViewController;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardMode;

import java.util.ArrayList;
import java.util.List;

import app.events.Produce;
import app.feedback.SoundInit;
import app.settings.ThemeManager;
import app.util.GlobalEventBus;
import keyboard.KeyboardUtils;
import pc.AccessibilityUtils;
import settings.InitOptions;
import settings.SettingsStore;

/**
 * The keyboard's input method service. It builds the input view through InputViewController and
 * is the key-action listener of the keyboard view: a key's code or text goes to the editor's
 * InputConnection (or, while a search field inside the keyboard holds the input, into that field),
 * delete removes the character before the cursor or the selection, enter performs the field's
 * action (or types a new line when the field has none), and every code is passed on to the
 * layout state (shift, symbols, emoji) afterwards.
 */
public class LatinIME extends InputMethodService implements KeyboardMode {
    private static final String TAG = "LatinIME";

    public static final int CODE_ENTER = 10;
    public static final int CODE_SPACE = 32;
    public static final int CODE_DELETE = -5;
    public static final int CODE_OUTPUT_TEXT = -4;

    /** The running service, or null when none runs. */
    public static LatinIME instance;
    /** The same service, for callers that only need the InputMethodService. */
    public static InputMethodService service;

    public SettingsStore settings;
    public final InputState inputState = new InputState();
    public final EditTextInput editTextInput = new EditTextInput();

    private int selectionStart;
    private int selectionEnd;

    /**
     * Each text copied while the keyboard runs is added to the end of the "clipboard_items" list
     * that the clipboard panel shows, newest first.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            final ClipData clip = ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            final CharSequence text = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).coerceToText(LatinIME.this) : null;
            if (TextUtils.isEmpty(text)) return;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LatinIME.this);
            final String json = prefs.getString("clipboard_items", "");
            final List<String> items = TextUtils.isEmpty(json) ? new ArrayList<String>()
                    : new Gson().<List<String>>fromJson(json, new StringListTypeToken(LatinIME.this).getType());
            items.add(text.toString());
            prefs.edit().putString("clipboard_items", new Gson().toJson(items)).apply();
        }
    };

    /** Posted by a search field inside the keyboard that wants the typed keys. */
    public static class SearchFieldEvent {
        public final EditText editText;

        public SearchFieldEvent(final EditText editText) {
            this.editText = editText;
        }
    }

    /** The text of the current editor field. */
    public class InputState {
        public String getCurrentText() {
            final InputConnection ic = getCurrentInputConnection();
            if (ic == null) return "";
            final ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (extracted != null && extracted.text != null) {
                return extracted.text.toString();
            }
            final CharSequence before = ic.getTextBeforeCursor(10000, 0);
            final CharSequence after = ic.getTextAfterCursor(10000, 0);
            return (before != null ? before.toString() : "") + (after != null ? after.toString() : "");
        }
    }

    /**
     * An EditText inside the keyboard (a search field, the boom text field) that takes the typed
     * keys instead of the editor while it is attached.
     */
    public static class EditTextInput {
        private EditText editText;

        public void attach(final EditText editText) {
            this.editText = editText;
        }

        public void detach() {
            editText = null;
        }

        public boolean isAttached() {
            return editText != null;
        }

        public EditText getEditText() {
            return editText;
        }

        /** Replaces the selection with the text. */
        public void insert(final String text) {
            final int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            final int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            editText.getText().replace(start, end, text);
        }

        /** Deletes the selection, or the character before the cursor. */
        public void delete() {
            final int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            final int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            if (start != end) {
                editText.getText().delete(start, end);
            } else if (start > 0) {
                final int before = Character.isLowSurrogate(editText.getText().charAt(start - 1)) && start > 1 ? 2 : 1;
                editText.getText().delete(start - before, start);
            }
        }

        /** Enter runs the field's own action. */
        public void enter() {
            editText.onEditorAction(editText.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        service = this;
        SettingsStore.init(this);
        settings = SettingsStore.getInstance();
        KeyboardUtils.init(this);
        AccessibilityUtils.init(this);
        // The sounds and the keyboard views read the current theme.
        ThemeManager.getInstance(this);
        SoundInit.init(this);
        InputViewController.init(this);
        GlobalEventBus.getBus().register(this);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onDestroy() {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception ignored) {
        }
        if (instance == this) {
            instance = null;
            service = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        return InputViewController.getInstance().createInputView(isFullscreenMode());
    }

    @Override
    public void onStartInput(final EditorInfo attribute, final boolean restarting) {
        super.onStartInput(attribute, restarting);
        if (attribute != null) {
            selectionStart = attribute.initialSelStart;
            selectionEnd = attribute.initialSelEnd;
        }
    }

    /**
     * Loads the settings for the field and the keyboard that suits it (letters, number or phone
     * pad), then shows it.
     */
    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        settings.loadSettings();
        KeyboardUtils.getInstance().load(settings.getCurrentLocale(), new InitOptions(editorInfo, isFullscreenMode()));
        SoundInit.getInstance().loadSettings();
        final InputViewController controller = InputViewController.getInstance();
        controller.loadKeyboard(this, editorInfo, KeyboardUtils.getInstance().getInputAttributes());
        controller.updateKeyboardVisibility(true);
        controller.onStartKeyboard(0, !restarting);
        controller.updateKeyboardLayout();
        // A GIF goes to an editor that takes GIF content as a file, to others as its address.
        GiphyShareHelper.shareAsFile = acceptsContent(editorInfo, "image/gif");
    }

    @Override
    public void onFinishInputView(final boolean finishingInput) {
        final InputViewController controller = InputViewController.getInstance();
        controller.saveKeyboardState();
        controller.updateKeyboardVisibility(false);
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        InputViewController.getInstance().onFinishInput();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        settings.setInputBlocked(false);
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        settings.setInputBlocked(true);
        InputViewController.getInstance().dismissKeyboardPanel();
    }

    @Override
    public void onUpdateSelection(final int oldSelStart, final int oldSelEnd, final int newSelStart,
                                  final int newSelEnd, final int candidatesStart, final int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        selectionStart = newSelStart;
        selectionEnd = newSelEnd;
        // A jump not made by typing (the user moved the cursor) counts as replacing the text.
        final boolean jumped = newSelStart != oldSelStart + 1 && newSelStart != oldSelStart - 1
                && newSelStart != oldSelStart;
        InputViewController.getInstance().onUpdateCursor(newSelStart, jumped);
        InputViewController.getInstance().notifySelectionState();
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            InputViewController.getInstance().deallocateMemory();
        }
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    // ======== Key actions ========

    @Override
    public void onPressKey(final int primaryCode, final int repeatCount, final boolean isSinglePointer) {
        final InputViewController controller = InputViewController.getInstance();
        SoundInit.getInstance().feedback(primaryCode, controller.getCurrentInputView());
    }

    @Override
    public void onReleaseKey(final int primaryCode, final boolean withSliding) {
    }

    @Override
    public void onCodeInput(final int primaryCode, final int x, final int y) {
        if (editTextInput.isAttached()) {
            sendCodeToEditText(primaryCode);
        } else {
            sendCodeToEditor(primaryCode);
        }
        InputViewController.getInstance().onKeyInput(primaryCode);
    }

    private void sendCodeToEditText(final int code) {
        if (code == CODE_DELETE) {
            editTextInput.delete();
        } else if (code == CODE_ENTER) {
            editTextInput.enter();
        } else if (code > 0) {
            editTextInput.insert(new String(Character.toChars(code)));
        }
    }

    private void sendCodeToEditor(final int code) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        if (code == CODE_DELETE) {
            deleteBeforeCursor(ic);
        } else if (code == CODE_ENTER) {
            performEnter(ic);
        } else if (code > 0) {
            ic.commitText(new String(Character.toChars(code)), 1);
        }
    }

    /** Deletes the selection, or one character (both halves of a surrogate pair) before the cursor. */
    private void deleteBeforeCursor(final InputConnection ic) {
        final CharSequence selected = ic.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            ic.commitText("", 1);
            return;
        }
        final CharSequence before = ic.getTextBeforeCursor(2, 0);
        if (before == null) {
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        if (before.length() == 0) return;
        final int length = before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1;
        ic.deleteSurroundingText(length, 0);
    }

    /**
     * The field's action (go, search, send, next, done, previous) when it has one and allows it,
     * otherwise a new line.
     */
    private void performEnter(final InputConnection ic) {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        final int action = editorInfo != null ? editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION : EditorInfo.IME_ACTION_NONE;
        final boolean noEnterAction = editorInfo == null || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0;
        if (!noEnterAction && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            ic.performEditorAction(action);
        } else {
            ic.commitText("\n", 1);
        }
    }

    @Override
    public void onTextInput(final String text) {
        if (text == null) return;
        if (editTextInput.isAttached()) {
            editTextInput.insert(text);
            return;
        }
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, 1);
        }
    }

    @Override
    public void onFinishSlidingInput() {
        InputViewController.getInstance().onFinishSliding();
    }

    /** Request 1 (a long press on the language key) opens the system's keyboard picker. */
    @Override
    public boolean onCustomRequest(final int requestCode) {
        if (requestCode == CUSTOM_CODE_SHOW_INPUT_METHOD_PICKER) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showInputMethodPicker();
                return true;
            }
        }
        return false;
    }

    // ======== Calls from the keyboard's panels ========

    public void insertText(final String text) {
        onTextInput(text);
    }

    public void commitComposing() {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /** Typing goes back to the editor. */
    public void resetInputState() {
        editTextInput.detach();
        InputViewController.getInstance().refreshInputState();
    }

    /** The GIF's address is typed into the editor. */
    public void commitGifUrl(final String url) {
        onTextInput(url);
    }

    public void commitGifContent(final Uri contentUri) {
        commitContent(contentUri, "image/gif");
    }

    /** The content's type is the one its provider gives (a GIF file, a JPEG in the media store). */
    public void commitContentUri(final Uri contentUri) {
        final String type = getContentResolver().getType(contentUri);
        commitContent(contentUri, type != null ? type : "image/png");
    }

    /** Whether the editor takes content of this MIME type through commitContent. */
    private static boolean acceptsContent(final EditorInfo editorInfo, final String mimeType) {
        if (Build.VERSION.SDK_INT < 25 || editorInfo == null || editorInfo.contentMimeTypes == null) return false;
        for (final String accepted : editorInfo.contentMimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, accepted)) return true;
        }
        return false;
    }

    /**
     * Sends the content to an editor that accepts its type, with read permission granted;
     * otherwise its address is typed.
     */
    private void commitContent(final Uri contentUri, final String mimeType) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;
        if (acceptsContent(getCurrentInputEditorInfo(), mimeType)) {
            final InputContentInfo info = new InputContentInfo(contentUri,
                    new ClipDescription("", new String[]{mimeType}));
            ic.commitContent(info, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
            return;
        }
        ic.commitText(contentUri.toString(), 1);
    }

    @Produce
    public void onSearchField(final SearchFieldEvent event) {
        editTextInput.attach(event.editText);
    }

    /** The search field gives the input back to the editor. */
    public void exitSearchMode() {
        editTextInput.detach();
    }

    public void clearSearchField() {
        if (editTextInput.isAttached()) {
            editTextInput.getEditText().setText("");
        }
        InputView.GiphySearchState.clearSearchText();
    }

    public void resetSearchInput() {
        InputView.GiphySearchState.clearSearchText();
        editTextInput.detach();
    }

    /** Back from a panel to the letters. */
    public void restoreInputView() {
        editTextInput.detach();
        InputViewController.getInstance().showMainKeyboard();
    }

    /** Back from the GIF search field to the GIF panel. */
    public void showGifPanel() {
        InputViewController.getInstance().hideGiphyPanel();
    }

    public void refreshInputView() {
        InputViewController.getInstance().refreshInputState();
    }

    /** Closes the long-press panel and previews of the keyboard view. */
    public void dismissKeyboard() {
        InputViewController.getInstance().dismissKeyboardPanel();
    }

    /** Builds the keyboard again for the current field, e.g. after a resize or theme change. */
    public void refreshKeyboard() {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (KeyboardUtils.getInstance().getInputAttributes() == null) {
            KeyboardUtils.getInstance().load(settings.getCurrentLocale(), new InitOptions(editorInfo, isFullscreenMode()));
        }
        InputViewController.getInstance().loadKeyboard(this, editorInfo, KeyboardUtils.getInstance().getInputAttributes());
    }
}
