/*
 * Decodes a wrapped stream byte by byte. The first bytes read are replaced with a fixed prefix,
 * and every later byte is XORed with one of two keys. FilterManager reads its filter asset through
 * it with jsonHeader; the one-argument constructor uses jpegHeader.
 */
package xyz.obneza.film.tokyo.system;

import java.io.IOException;
import java.io.InputStream;

public final class PrefixedXorInputStream extends InputStream {
    public static final int[] jpegHeader = {255, 216, 255, 224};
    public static final int[] jsHeader = {47, 42, 32, 71, 76, 83, 76, 32};
    public static final int[] jsonHeader = {91, 10, 32, 32, 123, 10, 32, 32};

    private InputStream wrapped;
    /**
     * Count of bytes returned so far, where the first byte is 1. reset sets it back to 0, and skip
     * advances it by the requested count.
     */
    private int position;
    private int[] prefix;

    public PrefixedXorInputStream(InputStream input) {
        this(input, jpegHeader);
    }

    public PrefixedXorInputStream(InputStream input, int[] prefix) {
        this.wrapped = input;
        this.prefix = prefix;
    }

    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public synchronized void mark(int readLimit) {
        wrapped.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() throws IOException {
        // Bulk reads inherited from InputStream call this method once per byte, so they are
        // decoded too.
        int original = wrapped.read();
        if (original == -1) {
            return -1;
        }

        // Leading bytes are replaced by the prefix; the rest is unmasked with alternating XOR keys.
        int now = ++position;
        // With an 8-byte prefix, bytes 1 to 8 come from the prefix, byte 9 is XORed with 0x88 and
        // byte 10 with 0x18.
        if (now <= prefix.length) {
            return prefix[position - 1];
        } else if (now % 2 == 1) {
            return original ^ 0x88;
        } else {
            return original ^ 0x18;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        position = 0;
        wrapped.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        position += byteCount;
        return wrapped.skip(byteCount);
    }
}
