/*
 * Holds header parameters in insertion order and converts them to and from text. parse drops a
 * leading scheme word and collects each name=value pair, quoted or not, while toString always
 * writes values quoted. Byte values are stored as Base64 text and decoded on request.
 */
package oracle.oc4j.util;

import com.dorbevel.util.Base64Utils;

import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parameters of an HTTP authentication header: name="value" pairs joined by ", ",
 * byte values in Base64.
 */
public class NamedParameterList {
    /**
     * Group 1 is the name, group 2 a quoted value without its quotes, and group 3 an unquoted
     * value ending at a comma or whitespace; a quoted value cannot contain a double quote.
     */
    private static final Pattern PAIR = Pattern.compile("([^=,\\s]+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");
    private final LinkedHashMap m_parameters = new LinkedHashMap();

    public static NamedParameterList create() {
        return new NamedParameterList();
    }

    /**
     * Reads the pairs of a header value; a leading scheme word such as KeyExchange is skipped.
     */
    public static NamedParameterList parse(String text) {
        NamedParameterList list = new NamedParameterList();
        String pairs = text.trim();
        int space = pairs.indexOf(' ');
        int equals = pairs.indexOf('=');
        // For KeyExchange a="1" the space comes before the first '=', so the word is dropped; for
        // a="x y" the '=' comes first, so nothing is dropped.
        if (space > 0 && (equals < 0 || space < equals))
            pairs = pairs.substring(space + 1);
        Matcher matcher = PAIR.matcher(pairs);
        while (matcher.find())
            list.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        return list;
    }

    public void put(String name, String value) {
        m_parameters.put(name, value);
    }

    public void put(String name, byte[] value) {
        put(name, new String(Base64Utils.encode(value, -1)));
    }

    public byte[] getBase64Decoded(String name) {
        String value = (String) m_parameters.get(name);
        // Decodes with the JDK's basic Base64 alphabet; an invalid value raises
        // IllegalArgumentException.
        return value == null ? null : Base64.getDecoder().decode(value);
    }

    public String toString() {
        StringBuffer text = new StringBuffer();
        for (Iterator i = m_parameters.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            text.append(entry.getKey()).append("=\"").append(entry.getValue()).append('"');
            if (i.hasNext())
                text.append(", ");
        }
        return text.toString();
    }
}
