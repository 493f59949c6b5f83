package tc;

/**
 * Where the last key preview was drawn, relative to its key; the more-keys panel is placed from
 * visibleOffset.
 */
public class BuilderParams {
    public int visibleWidth;
    public int visibleHeight;
    public int visibleOffset;
    public int mode;
}
