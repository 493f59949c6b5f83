/*
 * Same rendering, with a default total margin of 9 modules.
 */
package barcode.writer;

public abstract class CompactMarginBarcodeWriter extends AbstractBarcodeWriter {

    @Override
    public int getDefaultMargin() {
        return 4 * 2 + 1;
    }

}
