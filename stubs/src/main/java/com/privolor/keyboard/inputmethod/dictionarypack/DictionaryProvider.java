// Stand-in for the dictionary pack's content provider (the authority R.string.authority): the pack itself, with its
// metadata downloads, word-list downloads and installs, is not part of this app. The stand-in answers only the
// keyboard's list query, content://<authority>/<client id>/list?protocol=2, from the word-list metadata file that
// ships with it (the asset dictionary_metadata.json, read with MetadataJsonParser on each query). Of each word list,
// the entry the keyboard reads best (DictionaryCatalog.findBestMatch: the highest format it reads) is installed;
// the other entries are available. A test's own call may point it at another metadata file.
package com.privolor.keyboard.inputmethod.dictionarypack;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import app.lang.DictionaryCatalog;
import app.lang.DictionaryInfo;
import app.lang.MetadataJsonParser;

public class DictionaryProvider extends ContentProvider {

    private static final String TAG = "DictionaryProvider";
    private static final String METADATA_ASSET = "dictionary_metadata.json";
    private static final String[] COLUMNS = {"id", "version", "locale", "description", "status", "filesize"};
    private static final int STATUS_AVAILABLE = 1;
    private static final int STATUS_INSTALLED = 3;

    private static File metadataFileForTest;

    /** For tests: the metadata file read in place of the shipped one; null goes back to the shipped one. */
    public static void setMetadataFileForTest(File file) {
        metadataFileForTest = file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !"list".equals(path.get(1)) || !"2".equals(uri.getQueryParameter("protocol"))) {
            return null;
        }
        final List<DictionaryInfo> wordLists = readMetadata();
        final MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (DictionaryInfo info : wordLists) {
            final int status = info == DictionaryCatalog.findBestMatch(wordLists, info.id)
                    ? STATUS_INSTALLED : STATUS_AVAILABLE;
            cursor.addRow(new Object[]{info.id, info.version, info.locale, info.description, status, info.fileSize});
        }
        return cursor;
    }

    /** The word lists of the metadata file; none when it can't be read. */
    private List<DictionaryInfo> readMetadata() {
        final File file = metadataFileForTest;
        try (InputStream in = file != null ? new FileInputStream(file) : getContext().getAssets().open(METADATA_ASSET)) {
            return MetadataJsonParser.parseJsonList(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | BadFormatException e) {
            Log.w(TAG, "No word lists: the metadata can't be read", e);
            return Collections.emptyList();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
