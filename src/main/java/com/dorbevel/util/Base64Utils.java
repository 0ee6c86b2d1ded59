package com.dorbevel.util;

import java.util.Base64;

/**
 * Base64 encoding, in lines of a given length or (length -1) on one line.
 */
public class Base64Utils {
    public static byte[] encode(byte[] data, int lineLength) {
        if (lineLength < 0)
            return Base64.getEncoder().encode(data);
        // The MIME encoder rounds the line length down to a multiple of 4 and puts no separator
        // after the last line.
        return Base64.getMimeEncoder(lineLength, new byte[] { '\n' }).encode(data);
    }
}
