/*
 * Holds the message text for the deployment log ids; DeploymentMessages logs the id with the tag
 * name as {0} and the entry name as {1}.
 */
package oracle.j2ee.deployment;

import oracle.j2ee.util.LogMessageBundle;

public class DeploymentMessageBundle extends LogMessageBundle {
    public static final String KEY_CONFIG_HAS_NO_MATCHING_ENTRY = "J2EE DEPLOY0001";

    private static final Object[][] CONTENTS = {
        { KEY_CONFIG_HAS_NO_MATCHING_ENTRY,
          "The {0} for \"{1}\" in the deployment descriptor matches no entry of the standard descriptor and is ignored." },
    };

    protected Object[][] getContents() { return CONTENTS; }
}
