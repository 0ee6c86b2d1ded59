/*
 * Holds the message text for the security log ids; {0} is the key exchange bit length that was
 * refused.
 */
package oracle.j2ee.security;

import oracle.j2ee.util.LogMessageBundle;

public class SecurityMessageBundle extends LogMessageBundle {
    private static final Object[][] CONTENTS = {
        { "J2EE SECUR0020",
          "Unsupported key exchange bit length {0}: use 512 or 1024. The default is used instead." }
    };

    protected Object[][] getContents() { return CONTENTS; }
}
