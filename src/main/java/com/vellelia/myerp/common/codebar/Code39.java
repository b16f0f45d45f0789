package com.vellelia.myerp.common.codebar;

import com.vellelia.myerp.exception.BKError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Code 39: the data (digits, capital letters, space and - . $ / + %) wrapped in the '*' start and
 * stop character of the Code 39 font.
 */
class Code39 implements IBarcode {
	private String Data = "";

	public Code39(String data) {
		Data = data;
	}

	@Override
	public String getNativeString(boolean bValidate) throws Throwable {
		if (bValidate) {
			validate();
		}
		// *为起始码和终止码
		return "*" + Data.toUpperCase() + "*";
	}

	@Override
	public boolean validate() throws Throwable {
		String regex = new String("^[0-9A-Z \\-\\.\\$/\\+%]+$");
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(Data);
		if (!matcher.matches()) {
			throw new BKError(12345, "", "输入数据格式不正确！\r\n要求数据由数字、大写字母、空格及- . $ / + %组成。");
		}
		return true;
	}
}
