/*
 * Holds the lookup settings for one tree item: where clause and filter text that are never null, a
 * match mask, and a bookmark list parsed from a string. getBkmks always returns a fresh list that
 * starts with bookmark 0.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;

import java.util.Vector;

/**
 * @功能 收集树形表格相关的信息,如DicTreeWhereClause等
 * 
 */
public class DicTreeInfo
{
	private String itemKey;
	private String dicTreeWhereClause = "";
	private String dicTreeFilter = "";
	private EnumItemMatchMask itemMatchMask = EnumItemMatchMask.eimmAll;
	private Vector bkmks = null;

	@SuppressWarnings("unused")
	private DicTreeInfo()
	{
	}

	public DicTreeInfo(String itemKey)
	{
		this.itemKey = itemKey;
	}

	public String getItemKey()
	{
		return itemKey;
	}

	public void setDicTreeWhereClause(String dicTreeWhereClause)
	{
		this.dicTreeWhereClause = dicTreeWhereClause == null ? "" : dicTreeWhereClause;
	}

	public String getDicTreeWhereClause()
	{
		return this.dicTreeWhereClause;
	}

	public void setDicTreeFilter(String dicTreeFilter)
	{
		this.dicTreeFilter = dicTreeFilter == null ? "" : dicTreeFilter;
	}

	public String getDicTreeFilter()
	{
		return this.dicTreeFilter;
	}

	/**
	 * A null mask keeps the current one; otherwise a new mask is built, copying the bits when
	 * ignoreBranch is true and adding the eimmBranch bit when it is false.
	 */
	public void setItemMatchMask(EnumItemMatchMask itemMatchMask, boolean ignoreBranch)
	{
		if (itemMatchMask != null)
		{
			if (ignoreBranch)
			{
				this.itemMatchMask =
						new EnumItemMatchMask(itemMatchMask.get());
			}
			else
			{
				this.itemMatchMask =
						new EnumItemMatchMask(
								itemMatchMask.get() | EnumItemMatchMask.eimmBranch.get());
			}
		}
	}

	public EnumItemMatchMask getItemMatchMask()
	{
		return this.itemMatchMask;
	}
	/**
	 * Returns a new Vector on each call, so changes to the result do not touch the stored list.
	 */
	public Vector getBkmks() {
		Vector bkmks = new Vector();
		//包括虚拟根
		bkmks.add(BKBookmark.valueOf(0));
		if (this.bkmks != null) {
			bkmks.addAll(this.bkmks);
		}
		return bkmks;
	}
	/**
	 * Replaces the stored list with one bookmark per integer that StringUtil.getIntArray parses
	 * from the string.
	 */
	public void setBkmks(String bkmksStr) {
		Integer[] ids = StringUtil.getIntArray(bkmksStr);
		Vector bkmks = new Vector();
		for (int i = 0; i < ids.length; i++) {
			bkmks.add(BKBookmark.valueOf(ids[i]));
		}

		this.bkmks = bkmks;
	}
}
