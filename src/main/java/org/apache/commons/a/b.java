package org.apache.commons.a;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;

public class b {

    /**
     * Byte constants: 1024 raised to the powers 1 to 8.
     */
    public static final BigInteger a = BigInteger.valueOf(1024);
    /**
     * Each constant is the previous one times 1024: b = 1024^2 = 1,048,576, c = 1024^3, and so on.
     */
    public static final BigInteger b = a.multiply(a);
    public static final BigInteger c = a.multiply(b);
    public static final BigInteger d = a.multiply(c);
    public static final BigInteger e = a.multiply(d);
    public static final BigInteger f = a.multiply(e);
    /**
     * The long literal is 2^60, which is 1024^6, so g is 1024^7 = 2^70. That already exceeds
     * Long.MAX_VALUE, which is why all of these constants are BigInteger.
     */
    public static final BigInteger g = BigInteger.valueOf(1024).multiply(
            BigInteger.valueOf(1152921504606846976L)
    );
    /**
     * h = 1024^8 = 2^80.
     */
    public static final BigInteger h = a.multiply(g);

    /**
     * An empty array of type <code>File</code>.
     */
    public final static File[] i = {};

    /**
     * Construct a file from the set of name elements.
     *
     * @param directory the parent directory
     * @param names the name elements
     * @return the file
     */
    public static File a(File directory, String... names) {
        if (directory == null) {
            throw new NullPointerException("directory must not be null");
        }
        if (names == null) {
            throw new NullPointerException("names must not be null");
        }
        File file = directory;
        // Each name is resolved against the file built so far, so (dir, "x", "y") gives dir/x/y.
        // An empty names array returns directory itself.
        for (String name : names) {
            file = new File(file, name);
        }
        return file;
    }
    
    /**
     * Creates the directory named by this abstract pathname, including any
     * necessary but nonexistent parent directories. Note that if this
     * operation fails it may have succeeded in creating some of the necessary
     * parent directories.
     * 
     * @param directory 
     *         directory to create, must not be {@code null}
     * 
     * @throws NullPointerException 
     *         if the directory is {@code null}
     * @throws IOException 
     *         if the directory was not created
     */
    public static void a(File directory) throws IOException {
        if (directory.exists()) {
            // An existing file that is not a directory is rejected rather than accepted as done.
            if (!directory.isDirectory()) {
                String message =
                        "File "
                        + directory
                        + " exists and is not a directory. Unable to create directory.";
                throw new IOException(message);
            }
        } else {
            // mkdirs() also returns false when the directory appeared in the meantime, so the
            // isDirectory() recheck counts that case as success.
            if (!directory.mkdirs() && !directory.isDirectory()) {
                String message = "Unable to create directory " + directory;
                throw new IOException(message);
            }
        }
    }
}
