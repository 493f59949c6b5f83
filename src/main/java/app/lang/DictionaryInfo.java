package app.lang;

/**
 * One word list offered by the dictionary pack, as listed by its provider or its metadata file.
 */
public class DictionaryInfo {
    public final String id;
    public final String description;
    public final long fileSize;
    public final int version;
    public final int formatVersion;
    public final String locale;

    public DictionaryInfo(String id, int type, String description, long lastUpdate, long fileSize, String rawChecksum,
                          String filename, String url, int version, int formatVersion, int flags, String locale) {
        this.id = id;
        this.description = description;
        this.fileSize = fileSize;
        this.version = version;
        this.formatVersion = formatVersion;
        this.locale = locale;
    }
}
