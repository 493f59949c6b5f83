/*
 * Loads dictionary descriptions and picks the one to use for a word list. loadDictionaryList
 * queries through ClientUtils, reads every row into a DictionaryInfo and returns an unmodifiable
 * list. parseMetadata passes a JSON stream to MetadataJsonParser for the same kind of list.
 * findBestMatch then chooses among the entries of such a list.
 */
package app.lang;

import android.content.Context;
import android.database.Cursor;

import com.privolor.keyboard.inputmethod.dictionarypack.BadFormatException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DictionaryCatalog {

    private static final String LOG_TAG = "DictionaryProvider:" + DictionaryCatalog.class.getSimpleName();

    /**
     * Returns the entry with this id and the highest format version not above 2, or null when none
     * qualifies, including for an empty list. Example: matching entries with format versions 1, 3
     * and 2 give the version 2 entry, since 3 is skipped. On a tie the first entry seen is kept,
     * because the comparison is strict.
     */
    public static DictionaryInfo findBestMatch(List<DictionaryInfo> infoList, String wordlistId) {
        DictionaryInfo bestMatch = null;
        int bestVersion = Integer.MIN_VALUE;
        for (final DictionaryInfo info : infoList) {
            if (!wordlistId.equals(info.id)) continue;
            // Skip format versions newer than 2
            if (info.formatVersion > 2) continue;
            if (info.formatVersion > bestVersion) {
                bestVersion = info.formatVersion;
                bestMatch = info;
            }
        }
        return bestMatch;
    }

    public static List<DictionaryInfo> loadDictionaryList(Context context, String clientId) {
        final Cursor c = ClientUtils.queryDictionaries(context, clientId);
        final List<DictionaryInfo> l = readListFromCursor(c);
        c.close();
        return l;
    }

    /**
     * Helper method to read a list of DictionaryInfo from a cursor.
     */
    private static List<DictionaryInfo> readListFromCursor(Cursor cursor) {
        final ArrayList<DictionaryInfo> list = new ArrayList<>();
        // moveToFirst is false when the cursor has no rows, so the result is an empty unmodifiable
        // list and the column lookups below are skipped.
        if (!cursor.moveToFirst()) {
            return Collections.unmodifiableList(list); //  Empty dictionary list
        }
        // Column indexes are looked up once by name and reused for every row.
        final int localeColumn = cursor.getColumnIndex("locale");
        final int typeColumn = cursor.getColumnIndex("type");
        final int descriptionColumn = cursor.getColumnIndex("description");
        final int idColumn = cursor.getColumnIndex("id");
        final int lastUpdateColumn = cursor.getColumnIndex("date");
        final int fileSizeColumn = cursor.getColumnIndex("filesize");
        final int rawChecksumColumn = cursor.getColumnIndex("checksum");
        final int filenameColumn = cursor.getColumnIndex("filename");
        final int urlColumn = cursor.getColumnIndex("url");
        final int versionColumn = cursor.getColumnIndex("version");
        final int formatVersionColumn = cursor.getColumnIndex("formatversion");
        do {
            // Type, versions and dates come from the row, while the eleventh argument is always 0.
            final DictionaryInfo info = new DictionaryInfo(cursor.getString(idColumn), cursor.getInt(typeColumn), cursor.getString(descriptionColumn), cursor.getLong(lastUpdateColumn), cursor.getLong(fileSizeColumn), cursor.getString(rawChecksumColumn), cursor.getString(filenameColumn), cursor.getString(urlColumn), cursor.getInt(versionColumn), cursor.getInt(formatVersionColumn), 0, cursor.getString(localeColumn));
            list.add(info);
        } while (cursor.moveToNext());
        cursor.close();

        // Callers get a read-only view, so adding to or removing from the returned list throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(list);
    }

    public static List<DictionaryInfo> parseMetadata(final InputStreamReader in) throws IOException, BadFormatException {
        return MetadataJsonParser.parseJsonList(in);
    }
}
