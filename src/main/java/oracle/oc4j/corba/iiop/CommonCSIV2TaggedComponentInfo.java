package oracle.oc4j.corba.iiop;

import com.sun.corba.ee.org.omg.CSIIOP.CompoundSecMech;
import com.sun.corba.ee.org.omg.CSIIOP.TAG_NULL_TAG;
import com.sun.corba.ee.org.omg.CSIIOP.TLS_SEC_TRANS;

import java.util.Iterator;
import java.util.logging.Logger;

import oracle.oc4j.corba.orb.OrbManager;

import org.omg.CORBA.ORB;
import org.omg.IOP.TaggedComponent;

/**
 * Class definition for CommonCSIV2TaggedComponentInfo
 * This class provides extractors method necessary for getting
 * information from the tagged components.
 */
public class CommonCSIV2TaggedComponentInfo {

    protected static final boolean debug = false;

    protected ORB     orb;

    public CommonCSIV2TaggedComponentInfo (ORB orb) {
	 this.orb = orb;
    }


     /**
     * getSecurityMechanisms is the access method for retrieving
     * the security mechanisms contained in the IOR.
     * @param obj CORBA Object from which mechanisms should be
     * extracted.
     */
    public CompoundSecMech[] getSecurityMechanisms (Object obj ) {
        
        // Expects exactly one CSI mechanism list component in the object reference; zero returns
        // null, more than one throws.
        Iterator itr = OrbManager.getCsiSecMechList( obj );

        if( itr.hasNext() == false ) {
            // Callers must handle null, meaning the object reference carries no CSIv2 security
            // information.
            return null;
        }
        Object c =  itr.next();
        
        if( itr.hasNext() == true ) {
            String msg = "More than one TAG_CSI_SEC_MECH_LIST tagged component found ";
            
            Logger.getLogger("oc4j.orb.logger").severe(msg);
        
            // Duplicate lists are rejected outright rather than choosing one, since the intended
            // mechanism list would be ambiguous.
            throw new RuntimeException( msg );
        }

        TaggedComponent comp = OrbManager.getTaggedComponent( c );

        byte[] b = comp.component_data;

        return OrbManager.getCompoundSecMechList( b );

    }

    /**
     *  getSSLInformation extracts information from the 
     * TAG_TLS_SEC_TRANS tagged component.
     * @param mech CompoundSecMech from which it tries to extract 
     * the SSL information
     */
    public TLS_SEC_TRANS getSSLInformation( CompoundSecMech mech ) {
        // The transport mechanism is itself a tagged component whose data holds the TLS settings.
        TaggedComponent pcomp = mech.transport_mech;

        return getSSLComponent( pcomp );
    }


    /* Helper method for the one above */
    private TLS_SEC_TRANS getSSLComponent( TaggedComponent comp ) {
        // The null tag is treated as a null transport tag: no TLS component, so null is returned and the
        // caller must check for it.
        if ( comp.tag == TAG_NULL_TAG.value )
            return null;
 
        byte[] b = comp.component_data;
        
        return OrbManager.getTlsSecTransComponent( b );
    }

}
