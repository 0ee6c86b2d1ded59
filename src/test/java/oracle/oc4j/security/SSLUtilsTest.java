/*
 * Checks the order in which SSLUtils.getValues merges store settings from an environment, a
 * properties file and an SSLUtilsForJSSE override, each call taking the values gathered so far as
 * its first argument, along with "rmi".
 */
package oracle.oc4j.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import org.junit.Test;

public class SSLUtilsTest {
    @Test
    public void valuesFollowThePrecedence() throws Exception {
        File file = File.createTempFile("ejb_sec", ".properties");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("oc4j.keyStoreLoc=/file/keys\noc4j.keyStorePass=filepass\n"
                     + "oc4j.trustStoreLoc=/file/trust\noc4j.rmi.trustStoreLoc=/file/rmi-trust\n"
                     + "trustStorePass=plain\noc4j.trustStorePass=prefixed\n");
        writer.close();

        Hashtable environment = new Hashtable();
        environment.put(SSLUtils.KEYSTORE_LOC_PROP, "/env/keys");
        SSLUtils.Values values = SSLUtils.getValues(null, environment, null, "rmi", null);
        // The environment's key store location survives although the file sets one, so values
        // already gathered win. The file fills the rest: its rmi-prefixed trust store location
        // beats the general one, and the unprefixed trustStorePass beats the prefixed one.
        values = SSLUtils.getValues(values, file.getPath(), null, "rmi", null);

        assertEquals("/env/keys", values.getKeyStoreLocation());
        assertEquals("filepass", values.getKeyStorePassword());
        assertEquals("/file/rmi-trust", values.getTrustStoreLocation());
        assertEquals("plain", values.getTrustStorePassword());

        SSLUtilsForJSSE overrides = new SSLUtilsForJSSE() {
            public String getKeyStorePassword() { return "override"; }
        };
        // An override of getKeyStorePassword beats the file's filepass.
        assertEquals("override", SSLUtils.getValues(null, file.getPath(), null, "rmi", overrides).getKeyStorePassword());
    }
}
