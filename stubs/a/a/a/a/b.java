// Stand-in for commons-codec's org.apache.commons.codec.DecoderException (checked).
package a.a.a.a;

/**
 * Thrown when hex text cannot be decoded.
 */
public class b extends Exception {

    public b(String message, Throwable cause) {
        super(message, cause);
    }
}
