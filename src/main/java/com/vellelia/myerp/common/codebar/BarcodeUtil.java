/*
 * Turns a barcode type name into an encoder object, and builds runs of barcode strings that count
 * upward from a start value. getIBarcode picks one of five IBarcode implementations by a
 * case-insensitive type name. getBarcodeByStep rebuilds the trailing check digit for the EAN types
 * through a temporary EAN13 or EAN8, whose getCheckBit never reads the last digit. Both methods
 * throw on an unknown type name.
 */
package com.vellelia.myerp.common.codebar;

import com.vellelia.myerp.exception.BKError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeUtil {
    /**
     * The object is only constructed, so the barcode text is not validated here. A null codeType
     * throws NullPointerException from equalsIgnoreCase.
     */
    public  IBarcode getIBarcode(String barcode, String codeType)
    {
        IBarcode Barcode = null;

        if(codeType.equalsIgnoreCase("EAN13"))
            Barcode = new EAN13(barcode);
        else if(codeType.equalsIgnoreCase("EAN8"))
            Barcode = new EAN8(barcode);
        else if(codeType.equalsIgnoreCase("INT2/5"))
            Barcode = new INT25(barcode);
        else if(codeType.equalsIgnoreCase("Code39"))
            Barcode = new Code39(barcode);
        else if(codeType.equalsIgnoreCase("Codabar"))
            Barcode = new Codabar(barcode);
        else
        {
            // Any name other than the five listed ends up here, for example "UPC".
            throw new BKError(12345,"","未找到匹配的编码类型。");
        }
        return Barcode;
    }

    /**
     * The i-th entry is the start value plus i*step. The type test runs inside the loop, so with
     * number 0 the result is an empty array and even an unknown type throws nothing.
     */
    public static String[] getBarcodeByStep(String barcode,String codeType,int number, int step)
    {
        String[] nativeCodes = new String[number];

        for(int i = 0;i<number ;i++)
        {
            if(codeType.equalsIgnoreCase("EAN13"))
            {
                // Dividing by 10 drops the old check digit, the step is added to the twelve
                // remaining digits, and multiplying by 10 leaves a zero in the check position.
                // Example: start 6901234567892, i=1, step=1 gives 690123456790, then
                // 6901234567900.
                long numberEAN13 = Long.parseLong(barcode);
                numberEAN13 /= 10;
                numberEAN13 += i*step;
                numberEAN13 *=10;
                //作为临时的EAN13对象，用于求校验值
                IEAN ean13Code = new EAN13(String.format("%1$013d", numberEAN13));
                // The new check digit is added into the units place. For 6901234567900 this is
                // 3*25+27=102, giving check digit 8 and the result 6901234567908.
                numberEAN13 += ean13Code.getCheckBit();
                nativeCodes[i] = String.format("%1$013d", numberEAN13);
            }
            else if(codeType.equalsIgnoreCase("EAN8"))
            {
                // Uses the same drop, add and append scheme as EAN13, but with int arithmetic over
                // eight digits.
                int numberEAN8 = Integer.parseInt(barcode);
                numberEAN8 /= 10;
                numberEAN8 += i*step;
                numberEAN8 *=10;
                //作为临时的EAN8对象，用于求校验值
                IEAN ean8Code = new EAN8(String.format("%1$08d", numberEAN8));
                numberEAN8 += ean8Code.getCheckBit();
                nativeCodes[i] = String.format("%1$08d", numberEAN8);
            }
            else if(codeType.equalsIgnoreCase("INT2/5"))
            {
                long numberINT25 = Long.parseLong(barcode);
                numberINT25 += i*step;
                // The result is zero-padded to the start value's length, so "0098" with step 1 and
                // i=2 gives "0100". A value that grows past that length keeps its extra digits.
                nativeCodes[i] = String.format("%1$0"+barcode.length()+"d", numberINT25);
            }
            else if(codeType.equalsIgnoreCase("Code39"))
            {
                //匹配模式
                String regex = new String("^\\d*$");
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(barcode);
                // Only an all-digit Code39 value is incremented. Text with letters or symbols is
                // repeated unchanged in every slot.
                if(matcher.matches())
                {
                    long numberCode39 = Long.parseLong(barcode);
                    numberCode39 += i*step;
                    nativeCodes[i] = String.format("%1$0"+barcode.length()+"d", numberCode39);
                }
                else
                {
                    nativeCodes[i] = barcode;
                }
            }
            else if(codeType.equalsIgnoreCase("Codabar"))
            {
                // Codabar values are never stepped, so every element is the same string.
                nativeCodes[i] = barcode;
            }
            else
            {
                // Unlike getIBarcode, this throws a plain RuntimeException rather than BKError.
                throw new RuntimeException("未找到匹配的编码类型。");
            }
        }
        return nativeCodes;
    }
}
