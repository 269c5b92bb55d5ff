/*
 * Glide cache key wrapping one int: equal ints give equal keys and the same disk cache digest.
 */
package xyz.obneza.film.tokyo.system;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

final class IntKey implements Key {
    private int value;

    IntKey(int value) {
        this.value = value;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest md) throws UnsupportedEncodingException {
        // Feeds the value as four big-endian bytes, ByteBuffer's default order, so 1 becomes 00 00
        // 00 01.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        byte[] bytes = buffer.putInt(this.value).array();
        md.update(bytes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IntKey intKey = (IntKey) o;
        if (value != intKey.value) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the value itself, which is consistent with equals.
        return value;
    }
}
