package standin;

/**
 * Declared exception of IIOPSample.divide.
 */
public class SampleException extends Exception {
    public SampleException(String message) {
        super(message);
    }
}
