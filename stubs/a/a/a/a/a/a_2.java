// Stand-in for commons-codec's org.apache.commons.codec.binary.Hex (encodeHex / decodeHex),
// handing on to commons-codec.
package a.a.a.a.a;

import a.a.a.a.b;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex text of bytes (lower case) and back.
 */
public class a_2 {

    public static char[] a(byte[] data) {
        return Hex.encodeHex(data);
    }

    public static byte[] a(char[] data) throws b {
        try {
            return Hex.decodeHex(data);
        } catch (DecoderException e) {
            throw new b(e.getMessage(), e);
        }
    }
}
