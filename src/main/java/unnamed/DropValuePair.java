/*
 * Holds a drop-down's values and display texts as two ';'-joined strings, either given directly or
 * parsed from a drop-value spec by BillFormHelp.splitDropValue. toKeyValueString pairs them up
 * again, and equality compares the toString text ignoring case.
 */
package unnamed;

import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.ArrayList;

public final class DropValuePair {
	public String values = null;
	public String displays = null;

	/**
	 * Blank input, as judged by isBlankOrStrNull, leaves both fields null.
	 */
	public DropValuePair(String dropValues) {
		parseDropValues(dropValues);
	}

	public DropValuePair(String valueList, String displayList) {
		this.values = valueList;
		this.displays = displayList;
	}

	private void parseDropValues(String dropValues) {
		if (!StringUtil.isBlankOrStrNull(dropValues)) {
			ArrayList displayList = new ArrayList();
			ArrayList valueList = new ArrayList();
			int count = BillFormHelp.splitDropValue(dropValues, displayList,
					valueList, EBillFieldType.ebftVarchar, "");
			this.values = "";
			this.displays = "";
			for (int index = 0; index < count; index++) {
				this.values += (String) valueList.get(index) + ";";
				this.displays += (String) displayList.get(index) + ";";
			}
			// Removes the trailing ';', e.g. values a and b build "a;b;" and end as "a;b"; with
			// count 0 both stay empty strings.
			if (count > 0) {
				this.values = this.values.substring(0, this.values.length() - 1);
				this.displays = this.displays.substring(0, this.displays.length() - 1);
			}
		}
	}

	/**
	 * Builds "display,value" entries joined by ';', e.g. displays "A;B" and values "1;2" give
	 * "A,1;B,2". It returns an empty string when the two counts differ.
	 */
	public final String toKeyValueString() {
		String result = "";
		String[] displayArray = StringUtil.split(this.displays, ";");
		String[] valueArray = StringUtil.split(this.values, ";");
		if ((displayArray.length > 0) && (displayArray.length == valueArray.length)) {
			for (int i = 0; i < displayArray.length; i++) {
				if (result.length() == 0) {
					result = displayArray[i] + "," + valueArray[i];
				} else {
					result = result + ";" + displayArray[i] + "," + valueArray[i];
				}
			}
		}
		return result;
	}

	public final boolean equals(Object other) {
		if ((other == null) || (!(other instanceof DropValuePair))) {
			return false;
		}
		// Two pairs whose texts differ only in letter case are equal.
		if (!other.toString().equalsIgnoreCase(toString())) {
			return false;
		}
		return true;
	}

	public final String toString() {
		return "值:" + VariantConvertor.toString(this.values) + " 显示:"
				+ VariantConvertor.toString(this.displays);
	}
}
