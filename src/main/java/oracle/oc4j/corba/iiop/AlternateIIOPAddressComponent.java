package oracle.oc4j.corba.iiop;

import org.omg.CORBA.portable.IDLEntity;

/**
 * AlternateIIOPAddressComponent is the CORBAObject embedded in IIOP
 * profile tagged component.  For Activation, a list of alternate
 * IIOP addresses is built into the IOR, as the alternate_iiop_addresses
 * field in IIOP profile.  The iiop profile may look like following
 * in a non-clustering setup:
 *
 *      IIOPProfile                                 
 *                major version=1                   
 *                minor version=0                   
 *                host=`hostname -f`                
 *                port=9001                         
 *                object_key: POA name/servant id          
 *                IIOP components:                  
 *                    codeset component             
 *                    ORB type component            
 *                    Alternate IIOP Address list:  
 *                       host=`hostname -f` port=9001
 */

public final class AlternateIIOPAddressComponent
    implements IDLEntity {

    /**
     * Tag number under which this struct is carried as an IIOP profile tagged component; readers
     * and writers of the profile must agree on it.
     */
    public final static int TAG_ALTERNATE_IIOP_ADDRESS_ID = 89374;

    public String host = null;
    /**
     * Marshalled as a CORBA short, so ports above 32767 are held as negative values and must be
     * widened with a mask to read back.
     */
    public short port = 0;

    public AlternateIIOPAddressComponent() {
    }

    /**
     * Host may be null here, but the helper writes it with write_string, so a null host cannot be
     * marshalled.
     */
    public AlternateIIOPAddressComponent(String _host, short _port) {
        this.host=_host;
        this.port=_port;
    }

}
