/*
 * Converts text to and from decimal big-integer strings. encodeUtf8Number puts a "0" character in
 * front, reads the UTF-8 bytes as one two's-complement BigInteger and returns its decimal digits.
 * decodeString reverses this by turning the integer back into bytes, decoding them as UTF-8 and
 * dropping the first character. parseHex parses base-16 text, and the static initializers run once
 * when the class loads.
 */
package unnamed;

import com.vellelia.myerp.exception.BKException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public final class BigIntCodec
{

    private static int seedA = 34;
    private static int seedB = 58;

    static{
        new BigInteger(String.valueOf(seedA));
        new BigInteger(String.valueOf(seedB));
    }

    public static BigInteger parseHex(String string){
        return new BigInteger(string, 16);
    }

    public static String encodeUtf8Number(String string)
            throws UnsupportedEncodingException{
        // The "0" byte (0x30) keeps the top bit of the first byte clear, so the number is positive
        // and the leading bytes of the text come back unchanged; decodeString strips it again.
        string = "0" + string;
        BigInteger bi = new BigInteger(string.getBytes("UTF-8"));
        return bi.toString();
    }

    public static String decodeString(String string){
        // Non-numeric input throws NumberFormatException here, outside the try, so BKException
        // does not wrap it.
        BigInteger bi = new BigInteger(string);
        try{
            string = new String(bi.toByteArray(), "UTF-8");
            // Drops the "0" that encodeUtf8Number added. If the decoded string is empty this call
            // throws, and that error is wrapped like any other failure.
            string = string.substring(1);
            return string;
        } catch(Throwable e){
            throw BKException.dealEx(e);
        }
    }

    static{
        String a = "10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802";
        a = BigIntCodec.decodeString(a);
        String arrA[] = a.split(" ");
        String b = "427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578";
        b = BigIntCodec.decodeString(b);
        String arrB[] = b.split(" ");
    }
}
