package app.barcode;

import app.barcode.common.BitMatrix;
import app.barcode.core.Dimension;
import app.barcode.core.Writer;
import app.barcode.datamatrix.DefaultPlacement;
import app.barcode.datamatrix.ErrorCorrection;
import app.barcode.datamatrix.HighLevelEncoder;
import app.barcode.datamatrix.SymbolInfo;
import app.barcode.matrix.ByteMatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.util.Map;

public final class DataMatrixWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) {

        // Null contents throws NullPointerException here; empty contents are rejected before any
        // encoding work.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero is allowed and yields the symbol at its native size, one pixel per module.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Try to get force shape & min / max size
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        // Each hint is optional; absent keys keep the defaults of no forced shape and no size
        // bounds.
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        // 1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);

        // The symbol is chosen from the encoded codeword count, so this must follow high-level
        // encoding and use the same shape and size hints.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);
        // 2. step: ECC generation
        String codewords = ErrorCorrection.encode(encoded, symbolInfo);

        // 3. step: Module placement in Matrix
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // Placement must run before buildSymbolMatrix reads getBit.
        placement.place();

        // 4. step: low-level encoding
        return buildSymbolMatrix(placement, symbolInfo, width, height);
    }

    /**
     * Encode the given symbol info to a bit matrix.
     * @param placement  The DataMatrix placement.
     * @param symbolInfo The symbol info to encode.
     * @param width      The requested barcode width
     * @param height     The requested barcode height.
     * @return The bit matrix for the symbol info.
     */
    private static BitMatrix buildSymbolMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {

        int symbolDataWidth = symbolInfo.getSymbolDataWidth();
        int symbolDataHeight = symbolInfo.getSymbolDataHeight();

        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        // matrixX and matrixY are output cursors that run ahead of the data coordinates x and y,
        // because border rows and columns are inserted between data modules.
        int matrixY = 0;

        for (int y = 0; y < symbolDataHeight; y++) {
            // Fill the top edge with alternate 0 / 1
            int matrixX;
            if ((y % (symbolDataHeight / symbolInfo.verticalDataRegions)) == 0) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(matrixX, matrixY, (x % 2) == 0);
                    matrixX++;
                }
                matrixY++;
            }
            matrixX = 0;
            for (int x = 0; x < symbolDataWidth; x++) {
                // Fill the left edge with full 1
                if ((x % (symbolDataWidth / symbolInfo.horizontalDataRegions)) == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, placement.getBit(x, y));
                matrixX++;
                // Fill the right edge with alternate 0 / 1
                if ((x % (symbolDataWidth / symbolInfo.horizontalDataRegions)) == ((symbolDataWidth / symbolInfo.horizontalDataRegions) - 1)) {
                    matrix.set(matrixX, matrixY, (y % 2) == 0);
                    matrixX++;
                }
            }
            matrixY++;
            // Fill the bottom edge with full 1
            if ((y % (symbolDataHeight / symbolInfo.verticalDataRegions)) == ((symbolDataHeight / symbolInfo.verticalDataRegions) - 1)) {
                matrixX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(matrixX,  matrixY, true);
                    matrixX++;
                }
                matrixY++;
            }
        }

        return renderBitMatrix(matrix, width, height);
    }

    /**
     * Convert the ByteMatrix to BitMatrix.
     *
     * @param matrix The input matrix.
     * @param width  The requested barcode width
     * @param height The requested barcode height.
     * @return The output matrix.
     */
    private static BitMatrix renderBitMatrix(ByteMatrix matrix, int width, int height) {

        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        // Scale by a whole number so every module is an equal square block. Example: a 12x12
        // matrix requested at 100x50 gives multiple min(8, 4) = 4, a 48x48 symbol, left padding 26
        // and top padding 1.
        int multiple = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

        BitMatrix output;

        // remove padding if requested width and height are too small
        if (height >= matrixHeight && width >= matrixWidth) {
            output = new BitMatrix(width, height);
        } else {
            output = new BitMatrix(matrixWidth, matrixHeight);
            leftPadding = 0;
            topPadding  = 0;
        }

        output.clear();
        // Each set input module fills a multiple x multiple square; unset modules stay clear.
        for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the bitmap
            for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }
}
