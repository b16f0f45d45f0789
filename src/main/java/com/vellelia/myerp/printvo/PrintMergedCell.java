/*
 * A single position entry, a cell index and a row index that both default to 0, as stored in a
 * PrintMergedlist. It goes to XML as the "cellindex" and "rowindex" attributes and to a byte
 * stream as two integers, cell index first.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PrintMergedCell implements Serializable 
{
	private Integer cellindex = 0;
	private Integer rowindex = 0;
	
	public Integer getCellindex() 
	{
		return cellindex;
	}

	public void setCellindex(Integer cellindex) 
	{
		this.cellindex = cellindex;
	}

	public Integer getRowindex() 
	{
		return rowindex;
	}

	public void setRowindex(Integer rowindex) 
	{
		this.rowindex = rowindex;
	}

	public PrintMergedCell()
	{
		
	}

	public boolean writeXMLElement(Document doc, Element root) 
	{
		root.setAttribute("cellindex", cellindex.toString());
		root.setAttribute("rowindex", rowindex.toString());
		
		return true;
	}

	/**
	 * Both attributes must hold integer text, or Integer.parseInt throws NumberFormatException.
	 */
	public boolean readXMLElement(Document doc, Element root)
	{
		cellindex = Integer.parseInt(root.getAttribute("cellindex"));
		rowindex = Integer.parseInt(root.getAttribute("rowindex"));
		
		return true;
	}

	public void putBytes(ByteArrayOutputStream baos) 
	{
		ByteUtils.writeInteger(baos, cellindex);
		ByteUtils.writeInteger(baos, rowindex);	
	}

	/**
	 * Reads cell index then row index, matching putBytes.
	 */
	public void toObject(ByteArrayInputStream bais) 
	{
		cellindex = ByteUtils.readInteger(bais);
		rowindex = ByteUtils.readInteger(bais);	
	}

}
