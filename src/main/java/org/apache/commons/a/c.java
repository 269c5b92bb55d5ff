package org.apache.commons.a;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.output.StringBuilderWriter;

public class c {

    /**
     * The system separator character.
     */
    public static final char a = File.separatorChar;

    /**
     * The system line separator string.
     */
    public static final String b;

    static {
        // println() writes the platform line separator, and b takes it from buf's text.
        StringBuilderWriter buf = new StringBuilderWriter(4);
        PrintWriter out = new PrintWriter(buf);
        out.println();
        b = buf.toString();
        out.close();
    }

    /**
     * Reads bytes from an input stream until the buffer is full
     * or the end of the stream is reached.
     *
     * @param input where to read input from
     * @param buffer the buffer into which the data is read
     * @return the actual number of bytes read
     * @throws IOException if an I/O error occurs
     */
    public static int a(final InputStream input, final byte[] buffer) throws IOException {
        return a(input, buffer, 0, buffer.length);
    }

    /**
     * Reads bytes from an input stream until the requested length has been
     * read or the end of the stream is reached.
     *
     * @param input where to read input from
     * @param buffer destination
     * @param offset initial offset into buffer
     * @param length length to read, must be >= 0
     * @return actual length read; may be less than requested if EOF was reached
     * @throws IOException if a read error occurs
     */
    public static int a(InputStream input, byte[] buffer, int offset, int length)
            throws IOException {
        if (length < 0) {
            throw new IllegalArgumentException("Length must not be negative: " + length);
        }
        int remaining = length;
        // A single read() may return fewer bytes than asked, so this loops until length bytes are
        // stored or EOF is reached. For length 0 the loop never runs and 0 is returned.
        while (remaining > 0) {
            // location counts the bytes already stored. For example, length 10 with 4 remaining
            // writes at offset + 6.
            int location = length - remaining;
            int count = input.read(buffer, offset + location, remaining);
            if (-1 == count) { // EOF
                break;
            }
            remaining -= count;
        }
        // This is less than length only when EOF came first.
        return length - remaining;
    }

    /**
     * Copy chars from a <code>Reader</code> to a <code>Writer</code>.
     *
     * @param input the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @return the number of characters copied, or -1 if &gt; Integer.MAX_VALUE
     * @throws IOException if an I/O error occurs
     */
    public static int a(Reader input, Writer output) throws IOException {
        // Counting is done in a long. Past Integer.MAX_VALUE all chars are still copied, but -1 is
        // returned.
        long count = b(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    /**
     * Copy chars from a <code>Reader</code> to a <code>Writer</code>
     * using the provided buffer.
     *
     * @param input the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @param buffer the buffer to be used for the copy
     * @return the number of characters copied
     * @throws IOException if an I/O error occurs
     */
    public static long a(Reader input, Writer output, char[] buffer) throws IOException {
        long count = 0;
        int n = 0;
        // Only -1 ends the copy. A read of 0 chars adds nothing and the loop reads again.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Get the contents of an <code>InputStream</code> as a String
     * using the named character encoding.
     *
     * @param input the <code>InputStream</code> to read from
     * @param encoding the encoding to use
     * @return the requested String
     * @throws IOException if an I/O error occurs
     */
    public static String a(InputStream input, String encoding) throws IOException {
        return a(input, Charsets.toCharset(encoding));
    }

    public static String a(InputStream input, Charset encoding) throws IOException {
        StringBuilderWriter sw = new StringBuilderWriter();
        a(input, sw, encoding);
        return sw.toString();
    }

    /**
     * Closes a <code>Closeable</code>, ignoring any exception.
     *
     * @param closeable the object to close, may be null or already closed
     */
    public static void a(Closeable closeable) {
        // A null argument does nothing. Only IOException from close() is swallowed, so runtime
        // exceptions still reach the caller.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * Closes an <code>InputStream</code>, ignoring any exception.
     *
     * @param input the InputStream to close, may be null or already closed
     */
    public static void a(InputStream input) {
        // The cast selects the Closeable overload. Without it this call would resolve to this same
        // method and recurse.
        a((Closeable) input);
    }
    
    /**
     * Copy bytes from an <code>InputStream</code> to chars on a
     * <code>Writer</code> using the specified character encoding.
     *
     * @param input the <code>InputStream</code> to read from
     * @param output the <code>Writer</code> to write to
     * @param encoding the encoding to use
     * @throws IOException if an I/O error occurs
     */
    public static void a(InputStream input, Writer output, Charset encoding) throws IOException {
        // The reader is not closed here, and neither is input, so the caller keeps ownership. The
        // char count from the copy is discarded.
        InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(encoding));
        a(in, output);
    }

    /**
     * Closes an <code>OutputStream</code>, ignoring any exception.
     *
     * @param output the OutputStream to close, may be null or already closed
     */
    public static void a(OutputStream output) {
        // The cast is needed for the same reason as in the InputStream variant: it avoids calling
        // itself.
        a((Closeable) output);
    }

    /**
     * Copy chars from a <code>Reader</code> to a <code>Writer</code>
     * using a buffer of 4096 chars.
     *
     * @param input the <code>Reader</code> to read from
     * @param output the <code>Writer</code> to write to
     * @return the number of characters copied
     * @throws IOException if an I/O error occurs
     */
    public static long b(Reader input, Writer output) throws IOException {
        // Each call gets its own 4096-char buffer, so concurrent calls share no state.
        return a(input, output, new char[4096]);
    }
}
