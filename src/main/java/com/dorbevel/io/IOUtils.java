/*
 * Reads and writes compressed ints, big-endian shorts and length-prefixed modified-UTF-8 strings,
 * and reads a URL's whole content. Every reader takes its bytes through read, so a stream that
 * ends mid-value raises EOFException instead of giving -1 as a byte.
 */
package com.dorbevel.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Encodings shared by both ends of a connection. A compressed int is one byte for 0..127,
 * else 0x80 followed by the int in four bytes, big-endian.
 */
public class IOUtils {
    public static void writeCompressedInt(OutputStream out, int value) throws IOException {
        // Only 0..127 fit in one byte; negatives and 128 upward take five bytes, e.g. 200 becomes
        // 80 00 00 00 C8.
        if (value >= 0 && value < 0x80) {
            out.write(value);
        } else {
            out.write(0x80);
            // OutputStream.write keeps only the low eight bits, so each shift selects one byte
            // without masking.
            out.write(value >>> 24);
            out.write(value >>> 16);
            out.write(value >>> 8);
            out.write(value);
        }
    }

    public static int readCompressedInt(InputStream in) throws IOException {
        int first = read(in);
        // Any lead byte of 0x80 or more counts as the marker; its value is otherwise unused.
        if (first < 0x80)
            return first;
        return (read(in) << 24) | (read(in) << 16) | (read(in) << 8) | read(in);
    }

    public static int readShort(InputStream in) throws IOException {
        // The cast sign-extends: bytes FF FE give -2, not 65534.
        return (short) ((read(in) << 8) | read(in));
    }

    public static void writeUTF(OutputStream out, String value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(value);
        bytes.writeTo(out);
    }

    public static String readUTF(InputStream in) throws IOException {
        return DataInputStream.readUTF(new DataInputStream(in));
    }

    public static byte[] getContent(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static int read(InputStream in) throws IOException {
        int value = in.read();
        if (value < 0)
            throw new EOFException();
        return value;
    }
}
