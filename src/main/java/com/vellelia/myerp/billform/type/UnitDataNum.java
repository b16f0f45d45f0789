/*
 * Numeric unit data holding a BigDecimal value, a display caption and an extend caption. setData
 * checks the incoming value against the held one through equals, so BigDecimals with equal value
 * but different scale count as unchanged. putBytes and toObject encode the value as a
 * length-prefixed decimal string followed by the caption, and must be used as a matching pair.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class UnitDataNum
implements IUnitData {

	public UnitDataNum() {

		extendCaption = "";
	}

	/**
	 * 返回控件数据
	 */
	@Override
	public Object getData() {
		return decimalValue;
	}

	@Override
	public void setCustomData(Object custom) {
	}

	@Override
	public Object getCustomData() {
		return null;
	}

	/**
	 * 设置控件数据
	 */
	@Override
	public boolean setData(Object value) {
		// equals compares the held value with the raw value, not with another UnitDataNum; with
		// 1.0 held and 1.00 given, compareTo is 0, so nothing changes and false is returned. A
		// value that is not equal must be a BigDecimal or null, or the cast throws.
		boolean eq = this.equals(value);
		if (!eq) {
			this.decimalValue = (BigDecimal) value;
			return true;
		}
		return false;
	}

	/**
	 * 返回用于显示在组件上的文本
	 */
	@Override
	public String getCaption() {
		return this.caption;
	}

	/**
	 * 设置用于显示在组件上的文本
	 * 
	 */
	@Override
	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Override
	public boolean equals(Object obj) {
		if (this.decimalValue == null && obj == null)
			return true;
		if (this.decimalValue != null && obj != null) {
			// Same-class comparable values go through compareTo so scale is ignored; mixed types
			// fall back to obj.equals.
			if (decimalValue.getClass() == obj.getClass() && decimalValue instanceof Comparable) {
				int v = ((Comparable) decimalValue).compareTo(obj);
				if (v == 0)
					return true;
				else
					return false;
			} else {
				return obj.equals(this.decimalValue);

			}
		} else
			return false;

	}

	private String extendCaption = null;

	@Override
	public void setExtendCaption(String extendCaption) {
		this.extendCaption = extendCaption;
	}

	@Override
	public String getExtendCaption() {
		return this.extendCaption;
	}

	public BigDecimal decimalValue;

	private String caption;

	@Override
	public void putBytes(ByteArrayOutputStream stream) throws IOException {
		// Length 0 marks null; a BigDecimal's string form is never empty, so it cannot be mistaken
		// for a real value.
		if (this.decimalValue == null) {
			ByteUtils.writeInteger(stream, 0);
		} else {
			String str = decimalValue.toString();
			byte[] buf = str.getBytes();
			ByteUtils.writeInteger(stream, buf.length);
			stream.write(buf);
		}
		ByteUtils.writeString(stream, this.caption);
	}

	@Override
	public void toObject(ByteArrayInputStream stream) throws IOException {
		int len = ByteUtils.readInteger(stream);
		BigDecimal tmpValue = null;
		if (len != 0) {
			byte[] buf = new byte[len];
			stream.read(buf);
			String str = new String(buf);
			tmpValue = new BigDecimal(str);
		}
		this.decimalValue = tmpValue;

		this.caption = ByteUtils.readString(stream);
	}

	@Override
	public String toString() {
		return String.valueOf(decimalValue);
	}

	@Override
	public int compareTo(IUnitData obj) {
		// Returns -1 whenever either side lacks a BigDecimal, including when both are null.
		if (decimalValue != null && obj != null && obj.getData() instanceof BigDecimal) {
			return decimalValue.compareTo((BigDecimal) obj.getData());
		}
		return -1;
	}
}
