package standin;

/**
 * Declared exception of Sample.divide.
 */
public class SampleException extends Exception {
    public SampleException(String message) {
        super(message);
    }
}
