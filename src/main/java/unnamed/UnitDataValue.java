/*
 * A cell value holding null, an Integer or an Integer[], plus captions and custom data. null,
 * negative Integers and empty arrays all count as empty and equal each other, and setData uses
 * this to report change. The byte methods carry only the value and caption, not the extended
 * caption, remark or custom data.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 单元格值收集
 * 
 */
public final class UnitDataValue implements IUnitData {
	private Object value = null;
	private Object customData;
	public String remark = "";
	private String caption = "";
	private String extendCaption = "";

	public UnitDataValue(Object data) {
		this.value = data;
	}

	/**
	 * 获取数据
	 */
	public final Object getData() {
		return this.value;
	}

	/**
	 * 获取自定义数据
	 */
	public final Object getCustomData() {
		return this.customData;
	}

	/**
	 * 设置自定义数据
	 */
	public final void setCustomData(Object customData) {
		this.customData = customData;
	}

	/**
	 * 设置数据
	 */
	public final boolean setData(Object data) {
		// equals compares the stored value with the raw argument. For example, if the value is
		// Integer 5, setData("5") returns false and keeps the Integer.
		if (equals(data)) {
			return false;
		}
		this.value = data;
		return true;
	}

	private static boolean isEmptyValue(Object parameter) {
		// For example, -1 is empty, so setData(-1) on a null value returns false.
		if ((parameter == null) || ((parameter instanceof Integer) && (((Integer) parameter).intValue() < 0))
				|| ((parameter instanceof Integer[]) && (((Integer[]) parameter).length == 0))) {
			return true;
		}

		return false;
	}

	/**
	 * 单元格值比较
	 */
	public final boolean equals(Object obj) {
		boolean nullValueLeft = isEmptyValue(this.value);
		boolean nullValueRight = isEmptyValue(obj);

		// 左右均是单元格空值，认为相等
		if (nullValueLeft && nullValueRight) {
			return true;
		} else if (nullValueLeft && !nullValueRight) { // 右边是非单元格空值，视为不相等
			return false;
		} else if (!nullValueLeft && nullValueRight) { // 左边是非单元格空值，视为不相等
			return false;
		}

		// Entered only when neither side is an Integer. Two arrays are compared as sorted element
		// lists, and other non-Integer pairs are unequal.
		if (!(obj instanceof Integer) && !(this.value instanceof Integer)) {
			if ((obj instanceof Integer[]) && (this.value instanceof Integer[])) {
				Integer[] leftArr = (Integer[]) this.value;
				Integer[] rightArr = (Integer[]) obj;

				if (leftArr.length != rightArr.length) {
					return false;
				}

				boolean isNotEqual = false;
				// Sorts in place, reordering both the stored array and the caller's array.
				Arrays.sort(leftArr);
				Arrays.sort(rightArr);
				for (int i = 0, length = leftArr.length; i < length; i++) {
					if (!leftArr[i].equals(rightArr[i])) {
						isNotEqual = true;

						break;
					}
				}

				if (isNotEqual) {
					return false;
				}

				return true;
			} else {
				return false;
			}
		}
		// At least one side is an Integer here, so a match by text counts: 5 equals "5".
		return this.value.toString().equals(obj.toString());
	}

	/**
	 * 设置数据显示文本
	 */
	public final void setCaption(String caption) {
		this.caption = caption;
	}

	public final String getCaption() {
		return this.caption;
	}

	/**
	 * 设置扩展数据显示文本
	 */
	public final void setExtendCaption(String extendCaption) {
		this.extendCaption = extendCaption;
	}

	public final String getExtendCaption() {
		return this.extendCaption;
	}

	/**
	 * 单元格数据写入ByteArrayOutputStream
	 */
	public final void putBytes(ByteArrayOutputStream out) throws IOException {
		if (this.value != null) {
			// Layout: flag byte 1, the length, then each element; or flag 0 and one Integer. The
			// caption follows in both cases.
			if ((this.value instanceof Integer[])) {
				out.write(1);
				Integer[] valueArr = (Integer[]) this.value;
				if (valueArr != null) {
					int length = valueArr.length;
					ByteUtils.writeInteger(out, Integer.valueOf(length));
					for (int i = 0; i < length; i++) {
						ByteUtils.writeInteger(out, valueArr[i]);
					}
				} else {
					ByteUtils.writeInteger(out, Integer.valueOf(0));
				}
			} else {
				out.write(0);
				// A value that is neither Integer nor Integer[] fails this cast with a
				// ClassCastException.
				ByteUtils.writeInteger(out, (Integer) this.value);
			}
		} else {
			out.write(0);
			ByteUtils.writeInteger(out, null);
		}

		ByteUtils.writeString(out, this.caption);
	}

	/**
	 * 从ByteArrayInputStream读取单元格数据
	 */
	public final void toObject(ByteArrayInputStream bin) throws IOException {
		// Must read in exactly the order putBytes writes.
		int vflag = bin.read();
		if (vflag == 1) {
			Integer[] valArr = null;
			int valLen = ByteUtils.readInteger(bin).intValue();
			// Length 0 reads back as null, not an empty array; both count as empty in equals.
			if (valLen != 0) {
				valArr = new Integer[valLen];
				for (int i = 0; i < valLen; i++) {
					valArr[i] = ByteUtils.readInteger(bin);
				}
			}
			this.value = valArr;
		} else {
			this.value = ByteUtils.readInteger(bin);
		}
		this.caption = ByteUtils.readString(bin);
	}

	/**
	 * 比较大小
	 */
	public final int compareTo(IUnitData unitData) {
		// Two Integers compare numerically. A non-null value against null data gives 1. Null
		// against null, or against Integer 0, gives 0. Every other pair gives -1, for example null
		// against 5, or Integer against a String.
		if (this.value != null) {
			if (((this.value instanceof Integer)) && (unitData != null) && ((unitData.getData() instanceof Integer))) {
				return ((Integer) this.value).compareTo((Integer) unitData.getData());
			}
			if ((unitData == null) || (unitData.getData() == null)) {
				return 1;
			}
		} else if (this.value == null) {
			if ((unitData == null) || (unitData.getData() == null)) {
				return 0;
			}
			if (((unitData.getData() instanceof Integer)) && (((Integer) unitData.getData()).intValue() == 0)) {
				return 0;
			}
		}
		return -1;
	}
}
