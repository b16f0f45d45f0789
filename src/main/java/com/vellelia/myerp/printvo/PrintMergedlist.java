/*
 * An ordered list of PrintMergedCell position entries, stored for one cell, that goes to XML as
 * <cell> child elements and to bytes as a count followed by each entry. getCell hands out the live
 * list and setCells adopts the caller's list, so changes made through either are seen by the
 * other. readXMLElement empties and refills that same list, while toObject replaces it with a new
 * one.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.xcache.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrintMergedlist implements Serializable 
{
	private List cells = new ArrayList();

	public int getSize()
	{
		return cells.size();
	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty, so check getSize first.
	 */
	public PrintMergedCell front()
	{
		return (PrintMergedCell)cells.get(0);
	}

	public void addCell(PrintMergedCell From)
	{
		cells.add(From);
	}

	public List getCell() 
	{
		return cells;
	}

	public void setCells(List cells) 
	{
		this.cells = cells;
	}

	public PrintMergedlist()
	{
	}

	/**
	 * Null entries are skipped, so the XML can hold fewer <cell> elements than getSize reports.
	 */
	public boolean writeXMLElement(Document doc, Element root) 
	{
		Iterator iter = cells.iterator();
		while (iter.hasNext()) 
		{
			Element ele = doc.createElement("cell");
			PrintMergedCell aCell = (PrintMergedCell) iter.next();
			
			if (aCell != null) 
			{
				aCell.writeXMLElement(doc, ele);
				root.appendChild(ele);
			}
		}
		return true;
	}
	
	public void clear()
	{
		cells.clear();
	}
	
	/**
	 * Clears first, so reading replaces the current entries; only child elements named "cell"
	 * become entries.
	 */
	public boolean readXMLElement(Document doc, Element root)
	{
		NodeList childs = root.getChildNodes();
		cells.clear();
		Node child;
		int ll = childs.getLength();
		
		for (int jj=0; jj<ll; jj++)
		{
			child = childs.item(jj);
			if (!(child instanceof Element)) 
				continue;
			
			Element ele = (Element)child;
			if (ele.getNodeName().equals("cell"))
			{
				PrintMergedCell aCell = new PrintMergedCell();
				aCell.readXMLElement(doc, ele);
				cells.add(aCell);
			}
		}

		return true;
	}

	/**
	 * The count goes first so toObject knows how many entries follow; for example, two entries
	 * write 2, then four integers.
	 */
	public void putBytes(ByteArrayOutputStream baos) 
	{
		int jj;
		PrintMergedCell aCell;

		int size = cells.size();
		ByteUtils.writeInteger(baos, size);
		
		for (jj=0; jj<size; jj++)
		{
			aCell = (PrintMergedCell)cells.get(jj);
			aCell.putBytes(baos);
		}		
	}

	/**
	 * A new ArrayList is built here, so a list obtained earlier through getCell keeps its old
	 * contents.
	 */
	public void toObject(ByteArrayInputStream bais) 
	{
		PrintMergedCell aCell;
		int jj;
		
		int size = ByteUtils.readInteger(bais);
		cells = new ArrayList();
		
		for (jj=0; jj<size; jj++)
		{
			aCell = new PrintMergedCell();
			aCell.toObject(bais);
			cells.add(aCell);			
		}
	}

}
