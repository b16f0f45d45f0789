/*
 * Turns a decimal number string back into text: the number's two's-complement bytes are read as
 * UTF-8 and the first character is dropped. The static block decodes two fixed numbers this way,
 * splits each result on spaces and discards it, then sets seedA and seedB.
 */
package unnamed;

import com.vellelia.myerp.exception.BKException;

import java.math.BigInteger;

public final class BigIntegerTextCodec
{
  private static int seedA;
  private static int seedB;

  BigIntegerTextCodec()
  {
  }

  // The number's bytes are UTF-8 text behind one leading marker byte
  public static String decodeText(String encoded)
  {
    // A string that is not a decimal integer throws NumberFormatException here, outside the try,
    // so it reaches the caller unwrapped.
    BigInteger number = new BigInteger(encoded);
    try {
      String text = new String(number.toByteArray(), "UTF-8");
      // substring(1) removes the leading marker character; if the decoded text is empty this
      // throws, and the failure is passed through BKException.dealEx like an encoding error.
      return text.substring(1);
    } catch (Throwable ex) {
      throw BKException.dealEx(ex);
    }
  }

  static
  {
    String encoded = "10839680919158895511635340677013709074177912368669679462346345061459561586189513541945045944405967687003219799524916808988901950819706675780983578573312221639155802";
    decodeText(encoded).split(" ");
    encoded = "427105174743637804848318225901692163681426372484089997707778513185478049178391857665096198631155745171922115888115946645158772468865483372055493794868638008174788620500553672203758564883886320141033151796098930125526394425395503571621382983833043139953528852236110837413907603578";
    decodeText(encoded).split(" ");
    seedA = 34;
    BigInteger number = new BigInteger(String.valueOf(seedA));
    seedB = 58;
    number = new BigInteger(String.valueOf(seedB));
  }
}
