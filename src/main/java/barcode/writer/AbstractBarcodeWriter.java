/*
 * Turns text into a single row of bar modules through the subclass's boolean encode, then scales
 * that row into a BitGrid. The public encode checks its input, takes the quiet-zone width from the
 * MARGIN hint or from getDefaultMargin, and hands the pattern to renderMatrix. renderMatrix widens
 * each module by one whole-number factor and centres the result. fillRuns is a helper that
 * subclasses can use to write alternating bar and space runs into the pattern.
 */
package barcode.writer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import encoding.SymbolWriter;
import matrix.BitGrid;

import java.util.Map;

public abstract class AbstractBarcodeWriter implements SymbolWriter {

  /**
   * Writes each run's cells as value, flipping the value between runs, and returns the number of
   * cells written. For example, runs {1,2} with value true at position 0 write true,false,false
   * and return 3. The array must have room for every cell.
   */
  protected static int fillRuns(boolean[] output, int position, int[] runs, boolean value) {
    // Fill all the runs of this bar
    int start = position;
    for (int run : runs) {
      for (int u = 0; u < run; u++) {
        output[position++] = value;
      }
      value = !value;
    }
    return position - start;
  }

  private static BitGrid renderMatrix(boolean[] code,
                                                 int width,
                                                 int height,
                                                 int sidesMargin) {
    int inputWidth = code.length;
    // Add quiet zone on both sides.
    int fullWidth = inputWidth + sidesMargin;
    int outputWidth = Math.max(width, fullWidth);
    // A height of 0 still yields one row.
    int outputHeight = Math.max(1, height);

    // Example: 95 modules with a margin of 10 give fullWidth 105. A requested width of 300 gives
    // multiple 2 and leftPadding (300-190)/2 = 55. A width below 105 is raised to 105, which gives
    // multiple 1.
    int multiple = outputWidth / fullWidth;
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

    BitGrid output = new BitGrid(outputWidth, outputHeight);
    for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
      if (code[inputX]) {
        // Each true module fills a band of multiple columns over the full height; false modules
        // leave their band unset.
        output.fillRegion(outputX, 0, multiple, outputHeight);
      }
    }
    return output;
  }

  @Override
  public BitGrid encode(String contents,
                                             BarcodeFormat format,
                                             int width,
                                             int height,
                                             Map<EncodeHintType,?> hints) throws WriterException {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Negative size is not allowed. Input: "
          + width + 'x' + height);
    }

    int sidesMargin = getDefaultMargin();
    // The hint value is read through toString, so an Integer or a numeric String both work; other
    // text makes parseInt throw NumberFormatException.
    if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
        sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
    }

    boolean[] code = this.encode(contents);
    return renderMatrix(code, width, height, sidesMargin);
  }

  public abstract boolean[] encode(String contents);

  /**
   * This is the total for both sides together; renderMatrix centres the code, so each side gets
   * about half.
   */
  public int getDefaultMargin() {
    // L and R quiet zones
    return 2 * 5;
  }

}
