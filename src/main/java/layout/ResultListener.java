package layout;

/**
 * Gets the measured size of a view asked for with a {@link LoadResultEvent}.
 */
public interface ResultListener {
    void onSizeChanged(int width, int height);
}
