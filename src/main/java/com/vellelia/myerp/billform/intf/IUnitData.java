/*
 * Declares the value held by a form control: a data object, an optional custom object, a caption
 * and an extended caption, with byte-stream serialization and comparison with another IUnitData.
 */
package com.vellelia.myerp.billform.intf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface IUnitData {
	public Object getData();

	/**
	 * toString and equals restate members of Object, so every implementing class already satisfies
	 * them through Object.
	 */
	public String toString();

	public boolean setData(Object data);

	public void setCustomData(Object data);

	public Object getCustomData();

	public boolean equals(Object obj);

	public void setCaption(String caption);

	public String getCaption();

	public String getExtendCaption();

	public void setExtendCaption(String extendCaption);

	/**
	 * putBytes and toObject both declare IOException, so stream failures reach the caller.
	 */
	public void putBytes(ByteArrayOutputStream buffer) throws IOException;

	public void toObject(ByteArrayInputStream bais) throws IOException;

	public int compareTo(IUnitData itemCodeData);
}
