package barcode.writer;

/**
 * <p>Encodes UPC-E barcodes.</p>
 *
 * @see UpcaBarcodeWriter
 */
public final class UpcEBarcodeWriter extends UpcaBarcodeWriter {

  private static final int[] guardPattern = {1, 1, 1, 1, 1, 1};

  static final int[][] patternTable =
      {{0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25},
          {0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A}};

  /**
   * Expands a UPC-E value back into its full, equivalent UPC-A code value.
   *
   * @param contents UPC-E code
   * @return equivalent UPC-A code as string of digits
   */
  public static String compressToUpcE(String contents) {

    // Characters 1 to 6 are the six UPC-E digits, so contents needs at least 7 characters or
    // getChars throws.
    char[] upce = new char[6];
    contents.getChars(1, 7, upce, 0);
    StringBuilder result = new StringBuilder(12);
    result.append(contents.charAt(0));
    char lastChar = upce[5];
    // The last digit decides where the zeros are inserted. Example: "01234505" gives "0" + "12" +
    // "0" + "0000" + "345", and with the eighth character this becomes "012000003455".
    switch (lastChar) {
      case '0' :
      case '1' :
      case '2' :
          result.append(upce, 0, 2);
          result.append(lastChar);
          result.append("0000");
          result.append(upce, 2, 3);
          break;
      case '3' :
          result.append(upce, 0, 3);
          result.append("00000");
          result.append(upce, 3, 2);
          break;
      case '4' :
          result.append(upce, 0, 4);
          result.append("00000");
          result.append(upce[4]);
          break;
      default :
          result.append(upce, 0, 5);
          result.append("0000");
          result.append(lastChar);
          break;
    }
    // Keep the eighth character of the input, if there is one.
    if(contents.length()>=8){
    	result.append(contents.charAt(7));
    }
    return result.toString();
  }

}
