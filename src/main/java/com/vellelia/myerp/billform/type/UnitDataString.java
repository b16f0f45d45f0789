/*
 * Keeps a string value for a bill-form unit, along with a caption and an extended caption. It
 * writes the value and the caption to byte streams and reads them back.
 */
package com.vellelia.myerp.billform.type;

import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UnitDataString implements IUnitData
{

	public UnitDataString(String data)
	{
		this.data = data;
	}

	public UnitDataString()
	{
		this.data = "";
	}

	private String caption = "";

	@Override
	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	@Override
	public String getCaption()
	{
		return caption;
	}

	@Override
	public void setCustomData(Object obj)
	{
		// TODO 未实现
		return;
	}

	@Override
	public Object getCustomData()
	{
		// TODO 未实现
		return null;
	}

	private String ExtendCaption = "";

	@Override
	public void setExtendCaption(String extendValue)
	{
		this.ExtendCaption = extendValue;
	}

	@Override
	public String getExtendCaption()
	{
		return ExtendCaption;
	}

	private String data;

	@Override
	public Object getData()
	{
		return data;
	}

	public void setDataString(String data)
	{
		this.data = data;
	}

	@Override
	public boolean setData(Object data)
	{
		// Replaces the value only when equals reports a difference, and returns true in that case.
		// A non-null object is stored as its toString text.
		if (!this.equals(data))
		{
			if (data == null)
			{
				this.data = null;
			}
			else
			{
				this.data = data.toString();
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean equals(Object data)
	{
		// Compares the stored string with the argument object itself, not with another unit's
		// field. Two nulls match, and a null stored value against a non-null argument falls to the
		// argument's own equals(null).
		if (this.data == null && data == null)
		{
			return true;
		}
		if (this.data != null)
		{
			return this.data.equals(data);
		}
		else
		{
			return data.equals(this.data);
		}
	}

	@Override
	public String toString()
	{
		// Shows the caption, not the stored value.
		return this.getCaption();
	}

	@Override
	public void putBytes(ByteArrayOutputStream _data) throws IOException
	{
		// Writes the value first and then the caption; toObject reads them back in the same order.
		ByteUtils.writeString(_data, this.data);
		ByteUtils.writeString(_data, this.caption);
	}

	@Override
	public void toObject(ByteArrayInputStream _data) throws IOException
	{
		this.data = ByteUtils.readString(_data);
		this.caption = ByteUtils.readString(_data);
	}

	@Override
	public int compareTo(IUnitData p2)
	{
		// Returns -1 when this value or p2 is null, or when p2 holds a non-string. Otherwise it
		// uses plain String ordering, so "b" compared with "a" gives a positive result.
		if (data != null && p2 != null)
		{
			if ((p2.getData() instanceof String) == true)
			{
				return data.compareTo(((String) (p2.getData())));
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}

}
