import java.io.Serializable;

/** A class only the stand-in server is given (see RMIInitialContextFactoryTest and the README). */
public class Parcel implements Serializable {
    /**
     * Set when the object is made on the server, so toString shows the server's clock.
     */
    private final long madeAt = System.currentTimeMillis();

    public String toString() {
        return "Parcel made by the server at " + madeAt;
    }
}
