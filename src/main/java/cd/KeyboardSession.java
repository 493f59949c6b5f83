package cd;

/**
 * Helpers for a reusable pair of coordinates stored in an int[2].
 */
public final class KeyboardSession {
    private KeyboardSession() {
    }

    public static int[] newCoordinates() {
        return new int[2];
    }

    public static int x(final int[] coords) {
        return coords[0];
    }

    public static int y(final int[] coords) {
        return coords[1];
    }

    public static void set(final int[] coords, final int x, final int y) {
        coords[0] = x;
        coords[1] = y;
    }
}
