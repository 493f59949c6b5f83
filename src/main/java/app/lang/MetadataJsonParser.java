/*
 * Turns a JSON array of dictionary metadata objects into an unmodifiable list of DictionaryInfo.
 * parseJsonList walks the array and calls parseEntry for each object. parseEntry collects the
 * object's fields as strings, checks the required ones and builds one DictionaryInfo.
 */
package app.lang;

import android.text.TextUtils;
import android.util.JsonReader;

import com.privolor.keyboard.inputmethod.dictionarypack.BadFormatException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class used to parse dictionary metadata.
 */
public class MetadataJsonParser {

    public static List<DictionaryInfo> parseJsonList(final InputStreamReader in) throws IOException, BadFormatException {
        JsonReader reader = new JsonReader(in);
        ArrayList<DictionaryInfo> infoList = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            final DictionaryInfo dictionaryMetadata = parseEntry(reader);
            if (!TextUtils.isEmpty(dictionaryMetadata.locale)) {  // Only add valid DictionaryInfo
                infoList.add(dictionaryMetadata);
            }
        }
        return Collections.unmodifiableList(infoList);
    }

    private static DictionaryInfo parseEntry(final JsonReader reader) throws IOException, BadFormatException {
        Map<String, String> map = new TreeMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Fields with an empty name are skipped, and their values are consumed so the reader
            // stays in step.
            if (TextUtils.isEmpty(name)) { reader.skipValue(); continue; }
            // nextString also accepts a number and returns its text, but throws
            // IllegalStateException on a nested object, array, boolean or null. A repeated name
            // overwrites the earlier value in the map.
            map.put(name, reader.nextString());
        }
        reader.endObject();
        // All nine required fields must be present and non-empty; otherwise BadFormatException
        // carries the collected fields.
        if (TextUtils.isEmpty(map.get("id")) || TextUtils.isEmpty(map.get("locale")) || TextUtils.isEmpty(map.get("description")) || TextUtils.isEmpty(map.get("update")) || TextUtils.isEmpty(map.get("filesize")) || TextUtils.isEmpty(map.get("checksum")) || TextUtils.isEmpty(map.get("url")) || TextUtils.isEmpty(map.get("version")) || TextUtils.isEmpty(map.get("formatversion"))) {
            throw new BadFormatException(map.toString());
        }
        // Numbers are parsed here, so a value such as "abc" for filesize throws
        // NumberFormatException. Type is fixed at 2 and filename is null.
        return new DictionaryInfo(map.get("id"), 2, map.get("description"), Long.parseLong(map.get("update")), Long.parseLong(map.get("filesize")), map.get("checksum"), null /* filename */, map.get("url"), Integer.parseInt(map.get("version")), Integer.parseInt(map.get("formatversion")), 0, map.get("locale"));
    }

}
