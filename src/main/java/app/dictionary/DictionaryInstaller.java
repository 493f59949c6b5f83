/*
 * Lets the user install a keyboard dictionary file from the shared Download folder into the app's
 * dictionary location. showDictionaryPicker lists the folder files that DictionaryFiles.parse
 * accepts. With none it shows a message, with one it goes straight to the confirmation dialog, and
 * with several it shows a chooser that leads there. On OK, installDictionary copies the file to a
 * temporary file and renames it into place. Every dialog is built from the given Context and shown
 * at once, so that context must be able to host a dialog.
 */
package app.dictionary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import app.utils.DictionaryFiles;
import app.common.LocaleUtils;
import app.common.ThemeRegistry;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.makedict.KeyboardViewApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import app.fileio.DictionaryPaths;
import app.fileio.StreamCopier;

public class DictionaryInstaller {


    /**
     * Resolved once when the class loads; listing and installing both rebuild file paths from
     * names relative to this folder.
     */
    private final static String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/Download";
    static String getDownloadDir() {
        return downloadDir;
    }

    /**
     * Package-private entry point that does the same copy as the confirmation dialog's OK button,
     * without showing a dialog.
     */
    static void copyDictionary(Context context, File dictPath, KeyboardViewApi.DictionaryInfo dictionaryInfo) {
        installDictionary(context, dictPath, dictionaryInfo);
    }


    public static void showInstallDialog(final Context context, final String dir, final String fileName, final Runnable callback) {
        // Show the dictionary's header attributes and let the user confirm the install.
        final File dictPath = new File(dir, fileName.toString());
        // When called from the picker, this name has already passed this same parse.
        final KeyboardViewApi.DictionaryInfo dictionaryInfo = DictionaryFiles.parse(dictPath);
        StringBuilder sb = new StringBuilder();
        final String name = dictionaryInfo.getLocale();

        // One line per header attribute, as "key = value"; the text becomes the dialog body.
        for(String key : dictionaryInfo.header.attributes.keySet()){
            sb.append(key + " = " + dictionaryInfo.header.attributes.get(key));
            sb.append("\n");
        }

        // The header's locale tag becomes a name in the device language for the title; for
        // example, a French locale shows as "French" when the default locale is English.
        final Locale locale = LocaleUtils.fromTag(name);
        final String dictName = locale.getDisplayName(Locale.getDefault());
        final String dialogMessage = String.format(
                context.getString(R.string.read_external_dictionary_confirm_install_message),
                dictName);
        // callback runs once, for whichever way the dialog closes: Cancel, OK, or a back press or
        // outside touch, which fires the cancel listener instead of a button.
        new AlertDialog.Builder(context)
                .setTitle(dialogMessage)
                .setMessage(sb)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (null != callback) callback.run();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The copy finishes before the dialog is dismissed and before callback
                        // runs, so callback follows either an installed file or an error dialog.
                        copyDictionary(context, dictPath, dictionaryInfo);
                        dialog.dismiss();
                        if (null != callback) callback.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (null != callback) callback.run();
                    }
                })
                .create().show();
    }


    public static void showDictionaryPicker(Context context) {
        // Holds names only, not paths, so both branches below join them with getDownloadDir()
        // again.
        final String[] dictionaryPickerContent = listDictionaryFiles();
        if (0 == dictionaryPickerContent.length) {
            showNoFilesDialog(context);
        } else if (1 == dictionaryPickerContent.length) {
            // If there is exactly one dictionary file, just show the details and confirmation
            // dialog. Don't ask the user to pick when there is no choice.
            showInstallDialog(context, getDownloadDir(), dictionaryPickerContent[0], null);
        } else {
            // There is more than one file: display a picker.
            showFileChooser(context, dictionaryPickerContent);
        }
    }



    private static void installDictionary(Context context, File dictionaryPath, KeyboardViewApi.DictionaryInfo dictInfo) {
        InputStream dictionaryInputStream = null;
        OutputStream dictionaryOutputStream = null;
        File tempFile = null;
        try {
            final String locale = dictInfo.getLocale();
            // Every file installs as the main word list for its header locale; locale en_US gives
            // "main:en_US". The id picks the temp and final paths, so a later file for the same
            // locale replaces the earlier one.
            final String wordListId = "main:" + locale;
            final String destinationFilename = DictionaryFiles.installPath(wordListId, locale, context);
            final String tempFilename = DictionaryPaths.tempPath(wordListId, context);

            tempFile = new File(tempFilename);
            // Copying into a temp file first means a failed copy never touches the installed
            // dictionary.
            tempFile.delete();
            dictionaryOutputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
            dictionaryInputStream = new BufferedInputStream(new FileInputStream(dictionaryPath));
            StreamCopier.copy(dictionaryInputStream, dictionaryOutputStream);
            // Flush before the rename so the buffered tail is in the file that gets moved.
            dictionaryOutputStream.flush();

            final File destinationFile = new File(destinationFilename);
            // The old dictionary is removed before the rename, and a false result from renameTo
            // becomes an IOException so it reaches the same error dialog.
            destinationFile.delete();
            if (!tempFile.renameTo(destinationFile)) {
                throw new IOException("Can't move the file to its final name");
            }
        } catch (IOException e) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(e.toString())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } finally {
            try {
                if (null != dictionaryInputStream) dictionaryInputStream.close();
            } catch (IOException e) {
            }
            try {
                if (null != dictionaryOutputStream) dictionaryOutputStream.close();
                // After a successful rename the temp name no longer exists, so this only removes a
                // partial copy left by a failure.
                if (null != tempFile) tempFile.delete();
            } catch (IOException e) {
            }
        }
    }


    private static void showFileChooser(final Context context, final String[] dictionaryPickerContent) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.read_external_dictionary_multiple_files_title)
                .setItems(dictionaryPickerContent, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Picking an item opens the confirmation dialog with no callback;
                        // AlertDialog dismisses an item list on selection.
                        showInstallDialog(context, getDownloadDir(), dictionaryPickerContent[position], null);
                    }
                }).create().show();
    }


    private static void showNoFilesDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.read_external_dictionary_no_files_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }



    private static String[] listDictionaryFiles() {
        final File[] files = new File(downloadDir).listFiles();
        // The download folder may be missing or unreadable.
        if (null == files) {
            return new String[0];
        }
        final ArrayList<String> dictionariesFound = ThemeRegistry.newList();
        for (File file: files) {
            // Every folder entry is handed to parse, and only those it returns non-null for are
            // listed, by file name.
            if (null != DictionaryFiles.parse(file)) {
                dictionariesFound.add(file.getName());
            }
        }
        return dictionariesFound.toArray(new String[0]);
    }

}
