/*
 * Reads big-endian 32-bit ints from one index file and several block files, then answers lookups
 * by position. Each index entry covers blockSize consecutive positions and gives an offset into a
 * block's int list. getValue first checks hasEntry, then adds the position's remainder to that
 * offset.
 */
package app.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A table of ints stored in fixed-size blocks; an index entry of -1 marks a missing block.
 */
public class LookupTable {
    private final ArrayList<Integer> index;
    private final ArrayList<ArrayList<Integer>> blocks;
    private final int blockSize;
    private final int blockCount;

    public LookupTable(ArrayList<Integer> index, ArrayList<ArrayList<Integer>> blocks, int blockSize) {
        this.blockSize = blockSize;
        this.blockCount = blocks.size();
        this.index = index;
        this.blocks = blocks;
    }

    /**
     * Each group of four bytes becomes one int, high byte first, so bytes 00 00 01 02 give 258;
     * the buffer length must be a multiple of four, or the inner loop reads past the end.
     */
    private static ArrayList<Integer> parseInts(byte[] buffer) {
        ArrayList<Integer> result = new ArrayList<>(buffer.length / 4);

        for (int i = 0; i < buffer.length; i += 4) {
            int tmp = 0;
            for (int j = i; j < i + 4; ++j) {
                tmp = (tmp << 8) | (buffer[j] & 0xFF);
            }

            result.add(tmp);
        }

        return result;
    }

    private static byte[] readFile(File inputFile) throws IOException {
        // The buffer is sized from the file length cast to int, so the whole file is read into
        // memory at once.
        byte[] buffer = new byte[(int)inputFile.length()];

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(inputFile);
            fis.read(buffer);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

        return buffer;
    }

    public static LookupTable load(File indexFile, File[] blockFiles, int blockSize) throws IOException {
        // Block lists keep the order of blockFiles, so the block argument of getValue is a
        // position in that array.
        ArrayList<ArrayList<Integer>> blocks = new ArrayList<>(blockFiles.length);
        for (int i = 0; i < blockFiles.length; ++i) {
            blocks.add(parseInts(readFile(blockFiles[i])));
        }

        return new LookupTable(parseInts(readFile(indexFile)), blocks, blockSize);
    }

    public boolean hasEntry(int index) {
        // The slot is index / blockSize: with blockSize 16, index 35 uses slot 2, and negative or
        // out-of-range slots give false.
        return (index >= 0) && ((index / blockSize) < this.index.size()) && (this.index.get(index / blockSize) != -1);
    }

    public int getValue(int block, int index) {
        if (!hasEntry(index)) {
            return -1;
        } else {
            // One index is shared by all blocks, so with blockSize 16 and index 35, the value is
            // read at offset index.get(2) + 3 in the chosen block.
            return blocks.get(block).get(this.index.get(index / blockSize) + (index % blockSize));
        }
    }
}
