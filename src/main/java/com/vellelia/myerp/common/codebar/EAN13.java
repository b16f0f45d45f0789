/*
 * Checks and encodes a 13-digit EAN-13 value as a letter string, where each letter stands for one
 * digit drawn from one of three character sets. The set for each digit depends on the first digit.
 * getNativeString calls validate first only when asked to, and validate in turn compares the last
 * digit with getCheckBit.
 */
package com.vellelia.myerp.common.codebar;

import com.vellelia.myerp.exception.BKError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EAN13 implements IBarcode, IEAN{

	/**
	 * Holds the raw digits as given; nothing checks them until validate or getNativeString(true)
	 * runs.
	 */
	private String Data="";
    /**
     * 用于EAN13条码
     */
    public EAN13(String data)
    {
        Data = data;
    }
    @Override
    public String getNativeString(boolean bValidate) throws Throwable
    {
        if(bValidate)
        {
            validate();
        }
        // Row n gives, for first digit n, the set used for each of the twelve following digits: A
        // is the first set, B the second and C the third. Only the left six vary; the right six
        // always use C.
        char[][] mode =
            {
                "AAAAAACCCCCC".toCharArray(),
                "AABABBCCCCCC".toCharArray(),
                "AABBABCCCCCC".toCharArray(),
                "AABBBACCCCCC".toCharArray(),
                "ABAABBCCCCCC".toCharArray(),
                "ABBAABCCCCCC".toCharArray(),
                "ABBBAACCCCCC".toCharArray(),
                "ABABABCCCCCC".toCharArray(),
                "ABABBACCCCCC".toCharArray(),
                "ABBABACCCCCC".toCharArray()
            };

        // Three rows of ten letters, one letter per digit value; mode decides which row a digit
        // uses.
        char[][] charSet =
            {
                "ABCDEFGHIJ".toCharArray(),
                "abcdefghij".toCharArray(),
                "KLMNOPQRST".toCharArray()
            };

        char[] code = Data.toCharArray();

        // One extra slot holds the trailing 'l'. The first digit is written as itself, not as a
        // letter.
        char[] nativeChars = new char[code.length+1];
        //The first number whose mode will be used
        nativeChars[0] = code[0];
        nativeChars[code.length] = 'l';
        // encode the remaining digits with the mode selected by the first number
        for(int i = 1;i<13;i++)
        {
            // Example with first digit 6 and i=2: mode[6] is "ABBBAACCCCCC", its index 1 is 'B',
            // and 'B' minus 65 gives row 1, so the digit becomes the lowercase letter at its
            // value. Without validation, fewer than 13 characters raises
            // ArrayIndexOutOfBoundsException.
            int temp = (int)mode[code[0]-48][i-1]-65;
            nativeChars[i] = charSet[temp][code[i]-48];
        }
        StringBuilder s = new StringBuilder(String.valueOf(nativeChars));
        // Index 7 falls just after the first digit and the six left-hand letters, so "k" splits
        // the two halves and the result has 15 characters.
        s=s.insert(7, "k");
        return s.toString();
    }

    @Override
    public boolean validate() throws Throwable
    {
        // Either returns true or throws BKError. The regex requires exactly 13 digits.
        boolean result = true;
        //正则表达式校验13位数字
        String regex = new String("^\\d{13}$");
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(Data);
        if(matcher.matches())
        {
            try
            {
                // Inside this branch the text is already 13 digits, so a throwable from
                // getCheckBit is reported as a length error.
                if((Data.charAt(12)-48) == getCheckBit())
                    result = true;
            }
            catch(Throwable e)
            {
                throw new BKError(12345,"","输入的数字不为13位。");
            }
        }
        // Format failures are reported before the check digit is compared.
        if(!matcher.matches())
        {
            result = false;
            throw new BKError(12345,"","输入数据格式不正确！\r\n应输入13位数字。");
        }
        else if((Data.charAt(12)-48) != getCheckBit())
        {
            result = false;
            // Reached for a well-formed 13-digit string whose last digit differs from getCheckBit,
            // for example 6901234567893.
            throw new BKError(12345,"","校验值错误！");
        }
        return result;
    }

    /**
     * Sums the digits at even indexes 0..10 and at odd indexes 1..11, triples the odd-index sum,
     * and returns what is needed to reach a multiple of ten. The thirteenth character is never
     * read. Example 690123456789: 26+3*34=128, so the result is 10-8=2.
     */
    @Override
    public int getCheckBit()
    {
        char[] code = Data.toCharArray();
        int[] test = new int[code.length];
        for(int i = 0;i<test.length;i++)
        {
            test[i] = code[i]-48;
        }
        int singleSum=0;
        int evenSum=0;
        for(int i=0;i<12;i=i+2)
        {
            singleSum+=test[i];
            evenSum+=test[i+1];
        }
        int t = (evenSum*3+singleSum)%10;
        // A remainder of 0 returns 0 rather than 10, so the result stays a single digit.
        if(0==t)
        {
            return 0;
        }
        else
        {
            return (10-t);
        }
    }
}
