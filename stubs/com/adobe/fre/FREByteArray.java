// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves; see README.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FREByteArray extends FREObject {
    private byte[] bytes = new byte[0];
    private boolean acquired;

    private FREByteArray() {
        super(null);
    }

    public static FREByteArray newByteArray() throws FREASErrorException, FREWrongThreadException {
        return new FREByteArray();
    }

    @Override
    public void setProperty(String name, FREObject value)
            throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
            FRENoSuchNameException, FREReadOnlyException, FREWrongThreadException {
        if ("length".equals(name)) {
            bytes = Arrays.copyOf(bytes, value.getAsInt());
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Only sets a flag in this stub, while AIR's acquire locks the ActionScript ByteArray until
     * release.
     */
    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = true;
    }

    /** The bytes, valid only between acquire and release. */
    public ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException {
        if (!acquired) {
            throw new IllegalStateException("getBytes outside acquire and release");
        }
        return ByteBuffer.wrap(bytes);
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return bytes.length;
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = false;
    }
}
