/*
 * Declares the settings and lookups of a dictionary-backed control: the dictionary and item key, a
 * filter and where clause, a match mask, the selection mode and an expression evaluator. The
 * filter cache has several entry points: refreshFilter, refreshFilterIfNeeded, forceRefreshFilter
 * with two evaluation flags, and releaseFilter. Both findIDFromCode and refreshFilterIfNeeded take
 * the form's IUnitListener.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.itemservice.IDictionary;

public interface IUnitDict {

	boolean isRenderHasIcon();

	void setRenderHasIcon(boolean render);

	/**
	 * getFilter returns a String, while setFilter takes an IFilterData, so the two are not a
	 * symmetric get/set pair.
	 */
	String getFilter();

	String getWhereClause();

	void setWhereClause(String whereclause);

	void setFilter(IFilterData filt);

	void setMask(EnumItemMatchMask mask);

	EnumItemMatchMask getMask();

	/**
	 * Turns a code string into an int id and receives the listener, so the lookup can reach the
	 * owning form.
	 */
	int findIDFromCode(IUnitListener listener, String value);

	void setItemKey(String key);

	String getItemKey();

	/** 设置是否单选 */
	void setSingleSelection(boolean boo);

	boolean isSingleSelection();

	/** 设置单选情况下面是否数据持有者 */
	void setOwnerData(boolean boo);

	void setAutoDropDown(boolean boo);

	boolean isBlurQueryed();

	void refreshFilter();

	void setDictionary(IDictionary dict);

	IDictionary getDictionary();

	void setAllowNull(boolean nullable);

	void setAutoComplete(Boolean isAutoComplete);

	void update();

	boolean isMaskInited();

	/**
	 * Unlike the other setters, this one returns a boolean.
	 */
	boolean setAlwaysResetFilter(boolean alwaysResetFilter);

	void setThreeState(boolean boo);

	boolean isThreeState();

	/** 设置是否允许字典输入过程中匹配过滤 */
	void setEnableDictAutoMatch(boolean enable);

	/** 是否允许字典输入过程中匹配过滤 */
	boolean isEnableDictAutoMatch();

	/** 释放掉filter的缓存 */
	void releaseFilter();

	/** 强制立刻重新加载filter缓存,但是不刷新下拉列表(主要作用是能在cell编辑器上也能正常的绘制单元格) */
	void forceRefreshFilter(boolean evalCondition, boolean evalItemFilter);

	void refreshFilterIfNeeded(IUnitListener unitListener, boolean boo);

	void setLastValue(Object lastValue);

	void setLastCaption(String lastValue);

	void setExpEvaluate(IExpEvaluate exp2);

	IExpEvaluate getExpEvaluate();

	/**
	 * The dynamic item key and dynamic where-clause flags are set and read separately.
	 */
	void setDynamicItemKey(boolean boo);

	boolean isDynamicItemKey();

	void setDynamicWhereClause(boolean boo);

	boolean isDynamicWhereClause();

	void setAsMultiDict(boolean asMultiDict);

	DicTreeModel getModel();

	void setDictStyle(EDictionaryStyle style);
}
