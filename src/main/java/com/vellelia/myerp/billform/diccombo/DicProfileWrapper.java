/*
 * Holds the settings for showing a dictionary: the dictionary, a static filter, a match mask, a
 * tree mask and a single-selection flag. The tree mask is derived from the match mask with the
 * branch bit added whenever a non-null mask is set, and an explicit tree mask passed to the
 * constructor takes precedence.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;

/**
 * 说明:字典展现配置
 */
public class DicProfileWrapper {

	/* 所配字典 */
	private IDictionary dictionary = null;

	/* 静态过滤条件 */
	public IFilterData filter = null;

	/* 匹配模式 */
	private EnumItemMatchMask mask = EnumItemMatchMask.eimmNormalSelect;

	/* 匹配模式 */
	public EnumItemMatchMask treeMask = new EnumItemMatchMask(54);

	/** @desc 下拉树是否是单选的值 */
	public boolean isSingleSelection = true;

	public DicProfileWrapper() {

	}

	public DicProfileWrapper(Dictionary dictionary, EnumItemMatchMask treeMask, IFilterData filter,
			EnumItemMatchMask mask) {

		this.dictionary = dictionary;

		this.filter = filter;

		if (mask != null) {
			this.mask = mask;

			// Tree mask = mask bits OR eimmBranch bits; a non-null treeMask argument below
			// replaces this.
			this.treeMask = new EnumItemMatchMask(this.mask.get() | EnumItemMatchMask.eimmBranch.get());
		}

		if (treeMask != null) {
			this.treeMask = treeMask;
		}
	}

	public IFilterData getFilter() {
		return filter;
	}

	public void setFilter(IFilterData filter) {
		this.filter = filter;
	}

	public IDictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(IDictionary dictionary) {
		this.dictionary = dictionary;

		// Setting a dictionary replaces the filter with that dictionary's current filter; a null
		// dictionary keeps the old filter.
		if (dictionary != null) {
			this.filter = dictionary.getCurFilter();
		}
	}

	public EnumItemMatchMask getMask() {
		return mask;
	}

	public void setMask(EnumItemMatchMask mask) {
		this.mask = mask;

		// A null mask is stored but leaves the previous tree mask unchanged.
		if (mask != null) {
			this.treeMask = new EnumItemMatchMask(this.mask.get() | EnumItemMatchMask.eimmBranch.get());
		}
	}

}
