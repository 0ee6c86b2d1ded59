package oracle.oc4j.corba.iiop;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * AlternateIIOPAddressComponent Helper Class
 */

public abstract class AlternateIIOPAddressComponentHelper {

    /**
     * Repository ID naming the IDL struct; it is placed into the struct TypeCode and must match on
     * both ends of the wire.
     */
    private static String  _id = "IDL:com/sun/enterprise/iiop/AlternateIIOPAddressComponent:1.0";

    /**
     * Insert AlternateIIOPAddressComponent into an any
     * @param a an Any object
     * @param that the AlternateIIOPAddressComponent value
     */
    public static void insert (Any a, AlternateIIOPAddressComponent that) {
        // Marshal into a stream created by the Any itself, then load the Any from that stream, so
        // the Any holds the encoded value under this TypeCode.
        OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    /**
     * Extract a AlternateIIOPAddressComponent from an any
     * @param a an Any object
     * @return the extracted AlternateIIOPAddressComponent value
     */
    public static AlternateIIOPAddressComponent extract(Any a) {
        return read(a.create_input_stream());
    }

    private static TypeCode __typeCode = null;
    private static boolean __active = false;

    /**
     * Return the AlternateIIOPAddressComponent TypeCode
     * @ return the AlternateIIOPAddressComponent TypeCode
     */
    public static synchronized TypeCode type () {
        if (__typeCode == null) {
            // Double-checked build of the TypeCode, also locked on the TypeCode class; the method
            // is already synchronized, so this is a second guard.
            synchronized (TypeCode.class) {
                if (__typeCode == null) {
                    // Re-entry during construction returns a recursive TypeCode reference instead
                    // of recursing forever; this struct has no self reference, so the flag only
                    // matters if building is re-entered.
                    if (__active) {
                        return ORB.init().create_recursive_tc ( _id );
                    }
                    __active = true;
                    StructMember[] _members0 = new StructMember [2];
                    TypeCode _tcOf_members0 = null;
                    // Bound 0 means an unbounded string.
                    _tcOf_members0 = ORB.init ().create_string_tc (0);
                    _members0[0] = new StructMember (
                            "host",
                            _tcOf_members0,
                            null);
                    _tcOf_members0 = ORB.init ().get_primitive_tc (TCKind.tk_short);
                    // Member order must match read and write: host first, then port.
                    _members0[1] = new StructMember (
                            "port",
                            _tcOf_members0,
                            null);
                    __typeCode = ORB.init().create_struct_tc (id(), "AlternateIIOPAddressComponent", _members0);
                    __active = false;
                }
            }
        }
        return __typeCode;
    }

    /**
     * Return the AlternateIIOPAddressComponent IDL ID
     * @ return the AlternateIIOPAddressComponent IDL ID
     */
    public static String id() {
        return _id;
    }

    /**
     * Read AlternateIIOPAddressComponent from a marshalled stream
     * @param istream the input stream
     * @return the read AlternateIIOPAddressComponent value
     */
    public static AlternateIIOPAddressComponent read(InputStream istream) {
        // Field order mirrors the TypeCode members; changing one without the others corrupts the
        // stream.
        AlternateIIOPAddressComponent value = new AlternateIIOPAddressComponent();
        value.host = istream.read_string();
        value.port = istream.read_short();
        return value;
    }

    /**
     * Write AlternateIIOPAddressComponent into a marshalled stream
     * @param ostream the output stream
     * @param value the AlternateIIOPAddressComponent value
     */
    public static void write(OutputStream ostream, AlternateIIOPAddressComponent value) {
        ostream.write_string(value.host);
        ostream.write_short(value.port);
    }

}
