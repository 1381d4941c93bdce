/*
 * ByteArrayOutputStream whose backing array can be taken uncopied. Only its first size() bytes
 * hold written data.
 */
package com.lorrovio.sdk.io;

import java.io.ByteArrayOutputStream;

public final class ExposedByteArrayOutputStream extends ByteArrayOutputStream {

    public ExposedByteArrayOutputStream() {

    }

    public ExposedByteArrayOutputStream(int size) {
        super(size);
    }

    public final byte[] getBuffer() {
        return super.buf;
    }
}
