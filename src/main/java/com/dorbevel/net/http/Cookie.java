package com.dorbevel.net.http;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A cookie a server set, kept to be sent back on later requests.
 */
public class Cookie {
    private final String m_name;
    private final String m_value;

    private Cookie(String name, String value) {
        m_name = name;
        m_value = value;
    }

    /**
     * Adds the cookies of a Set-Cookie header to those known; a cookie of the same name is
     * replaced. A header that cannot be parsed adds nothing.
     */
    public static Cookie[] parse(Cookie[] cookies, String setCookieHeader) {
        // This is a copy, so the caller's array is never changed. A header that fails to parse
        // returns that same array.
        List result = new ArrayList(Arrays.asList(cookies));
        List parsed;
        try {
            parsed = HttpCookie.parse(setCookieHeader);
        } catch (IllegalArgumentException e) {
            return cookies;
        }
        for (Iterator i = parsed.iterator(); i.hasNext();) {
            HttpCookie cookie = (HttpCookie) i.next();
            for (Iterator j = result.iterator(); j.hasNext();) {
                // Names match case-sensitively, and a replaced cookie moves to the end.
                if (((Cookie) j.next()).getName().equals(cookie.getName()))
                    j.remove();
            }
            // Only the name and value are kept; path, domain and expiry are dropped.
            result.add(new Cookie(cookie.getName(), cookie.getValue()));
        }
        return (Cookie[]) result.toArray(new Cookie[result.size()]);
    }

    public String getName() {
        return m_name;
    }

    public String toExternalForm() {
        return m_name + "=" + m_value;
    }
}
