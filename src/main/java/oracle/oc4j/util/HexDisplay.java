package oracle.oc4j.util;

/**
 * A hex dump of bytes: sixteen a line, with the offset and the printable characters.
 */
public class HexDisplay {
    public static String format(byte[] bytes) {
        StringBuffer text = new StringBuffer();
        // An empty array gives an empty string. For example, 20 bytes give two lines, at offsets
        // 00000000 and 00000010.
        for (int line = 0; line < bytes.length; line += 16) {
            text.append(String.format("%08x ", line));
            // A short last line is padded with three spaces per missing byte, so the character
            // column stays aligned.
            for (int i = line; i < line + 16; i++)
                text.append(i < bytes.length ? String.format(" %02x", bytes[i] & 0xff) : "   ");
            text.append("  ");
            for (int i = line; i < line + 16 && i < bytes.length; i++) {
                int c = bytes[i] & 0xff;
                text.append(c >= 32 && c < 127 ? (char) c : '.');
            }
            text.append('\n');
        }
        return text.toString();
    }
}
