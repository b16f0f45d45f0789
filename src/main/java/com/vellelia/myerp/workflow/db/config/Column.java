/*
 * Holds one column definition as DecodeHelper builds it. A value of -1 in dataType, dataLength or
 * decimalLength means it was never set, and decimalLength is set only for BIGDECIMAL columns.
 * Table sorts columns by isPK.
 */
package com.vellelia.myerp.workflow.db.config;

public class Column
{
	private String key = null;
	private int dataType = -1;
	private int dataLength = -1;
	private int decimalLength = -1;//For BigDecimal Use
	private boolean pk = false;
	
	public String getKey()
	{
		return key;
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}

	public int getDataType()
	{
		return dataType;
	}

	
	public void setDataType(int dataType)
	{
		this.dataType = dataType;
	}


	public int getDataLength()
	{
		return dataLength;
	}

	
	public void setDataLength(int dataLength)
	{
		this.dataLength = dataLength;
	}


	public int getDecimalLength()
	{
		return decimalLength;
	}

	
	public void setDecimalLength(int decimalLength)
	{
		this.decimalLength = decimalLength;
	}


	public boolean isPK()
	{
		return pk;
	}

	
	public void setPK(boolean pk)
	{
		this.pk = pk;
	}
	
	
}
