/*
 * Checks and encodes an 8-digit EAN-8 value as a letter string. The first four digits shift into
 * A..J and the last four into K..T, framed by 'l' and split in the middle by 'k'. getNativeString
 * calls validate only when asked to, and validate compares the last digit with getCheckBit.
 */
package com.vellelia.myerp.common.codebar;

import com.vellelia.myerp.exception.BKError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Package-private, so code in other packages gets instances through a factory in this package
 * rather than by constructing them.
 */
class EAN8 implements IBarcode, IEAN{
    private String Data="";
    public EAN8(String data)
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

        char[] code = Data.toCharArray();

        // 17 is the offset between 0 and A.
        int offsetA=17;
        // 27 is the offset between 0 and K.
        int offsetK=27;


        // Example: digit '3' (51) plus 17 gives 'D' (68) in the left half, and '3' plus 27 gives
        // 'N' (78) in the right half. Only the first eight characters are shifted, and a shorter
        // unvalidated Data throws here.
        for(int i =0;i<4;i++)
        {
            code[i]+=offsetA;
            code[i+4]+=offsetK;
        }
        // The end guard and centre guard are added before the start guard, so index 4 still means
        // "after the fourth letter". The result has 11 characters: l, four letters, k, four
        // letters, l.
        StringBuilder builder = new StringBuilder(new String(code));
        //append the end guard
        builder.append('l');
        //insert the centre guard k between the two halves
        builder.insert(4, 'k');
        //insert the start guard at the beginning
        builder.insert(0,'l');

        return builder.toString();
    }

    @Override
    public boolean validate() throws Throwable
    {
        boolean result = true;
        //匹配模式-8个数字
        String regex = new String("^\\d{8}$");
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(Data);
        // Format errors are thrown before the check digit is compared.
        if(!matcher.matches())
        {
            result = false;
            throw new BKError(12345,"","输入数据格式不正确！\r\n应输入8位数字。");
        }
        else if((Data.charAt(7)-48) != getCheckBit())
        {
            result = false;
            throw new BKError(12345,"","校验值错误！");
        }
        return result;
    }



    /**
     * Triples the digits at indexes 0, 2, 4 and 6, adds those at 1, 3 and 5, and returns the
     * complement to ten; the eighth character is ignored. Example 9638507: 3*24+14=86, so the
     * result is 4.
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
           for(int i=0;i<6;i=i+2)
           {
               singleSum+=test[i];
               evenSum+=test[i+1];
           }
           // Index 6 is added outside the loop because seven digits give four tripled positions
           // but only three plain ones.
           singleSum+=test[6];
           int t = (evenSum+3*singleSum)%10;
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
