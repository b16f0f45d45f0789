/*
 * Checks and encodes an Interleaved 2 of 5 value. Digits are taken in pairs, the five wide/narrow
 * flags of each digit are interleaved with its partner's, and each group of five flags becomes one
 * letter. validate requires an even-length digit string; getNativeString calls it only when asked
 * and wraps the letters in '(' and ')'.
 */
package com.vellelia.myerp.common.codebar;

import com.vellelia.myerp.exception.BKError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class INT25 implements IBarcode
{
	private String Data="";
    public INT25(String data)
    {
        Data = data;
    }
    @Override
    public String getNativeString(boolean bValidate) throws Throwable
    {
        //如果bValidate为真，验证Data数据是否满足格式要求
        if(bValidate)
        {
            validate();
        }

        //数字0-9对应的宽窄编码
        char[][] coding =
            {
                "00110".toCharArray(),
                "10001".toCharArray(),
                "01001".toCharArray(),
                "11000".toCharArray(),
                "00101".toCharArray(),
                "10100".toCharArray(),
                "01100".toCharArray(),
                "00011".toCharArray(),
                "10010".toCharArray(),
                "01010".toCharArray()
            };
        // Both tables are indexed by the 5-bit value built from a flag group, so an index of 0..31
        // selects one character. upperSet is derived from a similar literal by toUpperCase.
        char[] lowSet = "abcdefghijklmnopqrstu0v0wxyz{0|".toCharArray();
        char[] upperSet = "abcdefghijklmnopqrstu0v0wxyz[0\\".toUpperCase().toCharArray();

        char[] code = Data.toCharArray();
        //将数字转为实际数值，以便使用
		for (int i = 0; i < code.length; i++) {
			// Turns '0'..'9' into 0..9 so each digit can index coding directly.
			code[i] -= (char) 48;
        }

        StringBuilder sb = new StringBuilder();

        // Steps two digits at a time, so an odd length would read past the end on the last pair.
        for (int i = 0; i < code.length; i+=2) {
            char[] front = new char[5];
            char[] back = new char[5];
            //取出数据
            //大写字母表示黑条，小写字母表示白条
            //组合编码
            front[0] = coding[code[i]][0];
            front[1] = coding[code[i + 1]][0];
            front[2] = coding[code[i]][1];
            front[3] = coding[code[i + 1]][1];
            front[4] = coding[code[i]][2];

            back[0] = coding[code[i + 1]][2];
            back[1] = coding[code[i]][3];
            back[2] = coding[code[i + 1]][3];
            back[3] = coding[code[i]][4];
            back[4] = coding[code[i + 1]][4];

            // Each group is parsed as binary, so the example gives 18 for upperSet and 3 for
            // lowSet.
            sb.append(upperSet[Integer.parseInt(new String(front), 2)]);
            sb.append(lowSet[Integer.parseInt(new String(back), 2)]);
        }
        // (为起始码
        sb.insert(0, '(');
        // )为终止码
        sb.append(')');
        return sb.toString();
    }
    @Override
    public boolean validate() throws Throwable
    {
        boolean result = false;
        //要求数据为长度为偶数的数字，无法编辑则抛出异常
        String regex = new String("^\\d*$");
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(Data);
        // Both conditions must hold. result is never returned as false, because any failure throws
        // BKError.
        if ((0 == Data.length() % 2) && matcher.matches())
            result = true;
        else
        {
            throw new BKError(12345,"","输入数据格式不正确！\r\n要求数据是长度为偶数的数字。");
        }
        return result;
    }
}
