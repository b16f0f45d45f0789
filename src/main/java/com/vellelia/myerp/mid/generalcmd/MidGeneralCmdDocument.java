/*
 * Holds one command message and converts it to and from bytes: a command ID, a sub-command ID, an
 * ordered list of typed values and a list of row sets. toBytes writes, through an
 * ObjectOutputStream, the two IDs, then a value count, then each value as type code, presence flag
 * and payload. It then writes a row-set count and each row set's external form. parse reads the
 * same fields in the same order, so any change to one must be mirrored in the other.
 */
package com.vellelia.myerp.mid.generalcmd;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ValueHolder2;

public class MidGeneralCmdDocument
{
	private ArrayList dataItems = null;
	private ArrayList rowSets = null;
	
	private int cmdID = -1;
	private int subCmdID = -1;
	
	public MidGeneralCmdDocument()
	{
		
	}
	
	public void setCmdID(int cmdid)
	{
		this.cmdID = cmdid;
	}
	
	public int getCmdID()
	{
		return this.cmdID;
	}
	
	public void setSubCmdID(int subcmdid)
	{
		this.subCmdID = subcmdid;
	}
	
	public int getSubCmdID()
	{
		return this.subCmdID;
	}
	
	/**
	 * Stores the value with the caller's type code; use this overload for byte arrays and
	 * Booleans, which the one-argument form does not recognize.
	 */
	public void addData(int valueType, Object value)
	{
		if (dataItems == null) dataItems = new ArrayList();
		ValueHolder2 holder = new ValueHolder2();
		holder.index = valueType;
		holder.value = value;
		dataItems.add(holder);
	}
	
	// value types: 1 int, 2 double, 3 string, 4 byte array, 5 boolean, 17 BigDecimal
	public void addData(Object obj)
	{
		// Anything other than Integer, String, Double or BigDecimal keeps type -1.
		int valueType = -1;
		if (obj instanceof Integer)
		{
			valueType = 1;
		}
		else if (obj instanceof String)
		{
			valueType = 3;
		}
		else if (obj instanceof Double)
		{
			valueType = 2;
		}
		else if (obj instanceof BigDecimal)
		{
			valueType = 17;
		}

		addData(valueType, obj);
	}
	
	public void clearData()
	{
		if (dataItems != null)
		{
			dataItems.clear();
		}
	}
	
	/**
	 * index counts from zero in the order values were added or parsed.
	 */
	public Object getValue(int index)
	{
		ValueHolder2 holder = (ValueHolder2)dataItems.get(index);
		return holder.value;
	}
	
	public byte[] toBytes() throws Throwable
	{
		byte[] result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(baos); 
		os.writeInt(this.cmdID);
		os.writeInt(this.subCmdID);

		// A document with no value list writes a count of 0, which parse turns back into a null
		// list.
		if (dataItems != null)
		{
			os.writeInt(dataItems.size());
			Iterator iterator = dataItems.iterator();
			while (iterator.hasNext())
			{
				ValueHolder2 holder = (ValueHolder2)iterator.next();
				os.writeInt(holder.index);
				
				if (holder.value == null)
				{
					os.writeBoolean(false);
				}
				else
				{
					os.writeBoolean(true);
					// Only types 1 to 5 and 17 carry a payload. Any other type writes just its
					// code and the presence flag, and parse then leaves that value null.
					switch (holder.index)
					{
						case 1:
						{
							os.writeInt(((Integer)holder.value).intValue());
							break;
						}
						case 3:
						{
							// writeUTF uses modified UTF-8 limited to 65535 encoded bytes and
							// throws UTFDataFormatException beyond that.
							os.writeUTF(((String)holder.value));
							break;
						}
						case 2:
						{
							os.writeDouble(((Double)holder.value).doubleValue());
							break;
						}
						case 4:
						{
							byte[] temp = (byte[])holder.value;
							os.writeInt(temp.length);
							os.write(temp);
							break;
						}
						case 17:
						{
							BigDecimal decimal = (BigDecimal)holder.value;
							// Written as text so the scale survives: 1.50 comes back from parse as
							// 1.50, not 1.5.
							os.writeUTF(decimal.toString());
							break;
						}
						case 5:
						{
							os.writeBoolean(((Boolean)holder.value).booleanValue());
							break;
						}
					}
				}
			}
		}
		else
		{
			os.writeInt(0);
		}
		
		if (rowSets != null)
		{
			os.writeInt(rowSets.size());
			Iterator iterator = rowSets.iterator();
			while (iterator.hasNext())
			{
				BKRowSet rst = (BKRowSet)iterator.next();
				rst.writeExternal(os);
			}
		}
		else
		{
			os.writeInt(0);
		}
			
		os.flush();
		baos.flush();
        // Includes the stream header that ObjectOutputStream writes first, which the
        // ObjectInputStream in parse expects.
        result = baos.toByteArray();       

		return result;
	}
	
	public void parse(byte[] data) throws Throwable
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(bais); 
		this.cmdID = is.readInt();
		this.subCmdID = is.readInt();
		
		int num = is.readInt();
		if (num == 0)
		{
			dataItems = null;
		}
		else
		{
			dataItems = new ArrayList();
			for (int n = 0; n < num; n++)
			{
				ValueHolder2 holder = new ValueHolder2();
				holder.index = is.readInt();
				boolean isnotnull = is.readBoolean();
				if (isnotnull)
				{
					switch (holder.index)
					{
						case 1:
						{
							holder.value = is.readInt();
							break;
						}
						case 2:
						{
							holder.value = is.readDouble();
							break;
						}
						case 3:
						{
							holder.value = is.readUTF();
							break;
						}
						case 4:
						{
							int length = is.readInt();
							// A payload cannot be longer than the whole input, so with 100 bytes
							// of data a length of 500, or any negative length, is rejected before
							// allocating.
							if (length < 0 || length > data.length)
							{
								throw new StreamCorruptedException("invalid data length: " + length);
							}
							byte[] temp = new byte[length];
							is.readFully(temp);
							holder.value = temp;
							break;
						}
						case 17:
						{
							holder.value = new BigDecimal(is.readUTF());
							break;
						}
						case 5:
						{
							holder.value = is.readBoolean();
							break;
						}
					}
				}
				else
				{
					holder.value = null;
				}

				dataItems.add(holder);
			}
		}
		
		num = is.readInt();
		for (int m = 0; m < num; m++)
		{
			BKRowSet rst = new BKRowSet();
			rst.readExternal(is);
			if (this.rowSets == null) this.rowSets = new ArrayList();
			this.rowSets.add(rst);
		}
	}
}
