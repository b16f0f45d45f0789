package com.vellelia.myerp.common.codebar;

import com.vellelia.myerp.exception.BKError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Codabar: the data (digits and - $ : / . +) between start and stop characters A to D of the
 * Codabar font. Data without its own start and stop characters gets A and B.
 */
class Codabar implements IBarcode {
	private String Data = "";

	public Codabar(String data) {
		Data = data;
	}

	private boolean hasGuards() {
		return Data.matches("^[A-Da-d].*[A-Da-d]$") && Data.length() >= 2;
	}

	@Override
	public String getNativeString(boolean bValidate) throws Throwable {
		if (bValidate) {
			validate();
		}
		if (hasGuards()) {
			return Data.toUpperCase();
		}
		return "A" + Data + "B";
	}

	@Override
	public boolean validate() throws Throwable {
		String body = hasGuards() ? Data.substring(1, Data.length() - 1) : Data;
		String regex = new String("^[0-9\\-\\$:/\\.\\+]+$");
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(body);
		if (!matcher.matches()) {
			throw new BKError(12345, "", "输入数据格式不正确！\r\n要求数据由数字及- $ : / . +组成。");
		}
		return true;
	}
}
