/*
 * A minimal IUnitData that holds only a String. setData always replaces the value and returns
 * true, and compareTo always reports equality. The caption and custom-data methods keep nothing,
 * and the byte methods write and read nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IUnitData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class StringUnitData implements IUnitData {
	private String data = null;

	public StringUnitData(String data) {
		this.data = data;
	}

	public final Object getData() {
		return data;
	}

	public final boolean setData(Object data) {
		// Any non-String argument fails this cast with a ClassCastException.
		this.data = (String) data;
		return true;
	}

	public final void setCustomData(Object customData) {

	}

	public final Object getCustomData() {
		return null;
	}

	public final int compareTo(IUnitData data) {
		return 0;
	}

	public final String getCaption() {
		return null;
	}

	public final String getExtendCaption() {
		return null;
	}

	public final void putBytes(ByteArrayOutputStream baout) {

	}

	public final void setCaption(String caption) {

	}

	public final void setExtendCaption(String extendCaption) {

	}

	public final void toObject(ByteArrayInputStream bytes) {

	}
}
