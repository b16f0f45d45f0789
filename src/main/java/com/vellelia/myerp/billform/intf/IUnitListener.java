/*
 * Declares the callbacks a control raises to its owning form: change notifications, key and mouse
 * events, button clicks, and requests for dictionaries, filters, where clauses and owner data.
 * Several requests take a RefParameter and return nothing. Designer-related events for nodes,
 * transitions, diagrams and property actions share the same interface.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.List;

public interface IUnitListener {

	/** 内容改变的时候触发此事件 */
	boolean unitOnChanged(Object source, String text, Object data) throws Throwable;

	/**
	 * Takes no arguments, unlike unitOnChanged, which gets the source, text and data, returns a
	 * boolean and may throw any Throwable.
	 */
	void unitOnChanging();

	void unitButtonClick();

	void keyEnter();

	void transferFocus();

	void keyChar(char keyChar);

	void cltDblClick();

	void cltRClick();

	/** 单击字典控件的查看按钮 */
	void dicBrowseButtonClick(RefParameter refParameter);

	/** 弹出字典查看器 */
	Object popupDicBrowse(Integer[] ids, String caption, String msg);

	void editButtonClick();

	void editPicButtonClick();

	/** 设置字典filter */
	void needDicFilter(RefParameter selectedValue);

	/**
	 * Returns Integer ids for the typed text, using the given IBlurQuery.
	 */
	Integer[] blurQuery(IBlurQuery bq, String text);

	/** 被双击的check */
	void checkBoxClicked(boolean selected, boolean internal);

	/** 设置字典OwnerData */
	void needOwnerData(Object itemFilter, RefParameter refParameter);

	void fireTrigger(String key);

	/**
	 * The blurQuery flag lets one method serve both normal dictionary requests and requests made
	 * during blur queries.
	 */
	IDictionary needDictionary(RefParameter refParameter, boolean blurQuery);

	void needDicWhereClause(RefParameter refParameter);

	/**
	 * Returns the dictionary for multi-dictionary controls, the counterpart of needDictionary
	 * without the blur-query flag.
	 */
	IDictionary needMultiDictionary(RefParameter refParameter);

	IInplaceComponent getEditorComponent();

	/** 获取当前所有单元格的Key值 */
	String getBlurQueryPropKeys();

	/**
	 * Lets a control ask whether it is running in the designer.
	 */
	boolean is4Designer();

	void fireNodeSelChanged();

	void fireTransitionSelChanged();

	void fireDiagramSelected();

	void fireDoPropertyAction(String value);

	/**
	 * 通过事件的方式来获取下拉框中的数据
	 * 
	 * @param dropItems
	 * @param nowValues
	 * @param dropItemData
	 */
	void fireCalcDropItems(List dropItems, List nowValues, RefParameter dropItemData);

	/**
	 * 激发动态内容事件，通过回调函数来得到动态对象
	 * 
	 * @param value
	 */
	Object fireNeedDynamicContent(Object value);

	void endEdit();
}
