/*
 * A mutable holder for an int index, so code holding the reference can read or change the position
 * later.
 */
package app.promo;

public class PositionHolder {
    public int index;

    public PositionHolder(int index) {
        this.index = index;
    }
}
