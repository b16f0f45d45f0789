/*
 * Turns the fields of a condition form into a tree of BillTerms, then into SQL where clauses,
 * parameter dictionary entries and saved favourite query properties. buildTerms makes one group
 * node for each CondGroup number. For every "@One" field it calls dealMetaField, which pairs the
 * field with its "@Two" partner, drops empty input through isConditionEmpty and picks an operator
 * and value by control type. Dictionary fields become id lists or tleft/tright subqueries built by
 * buildDicRangeSql and getDicMultValue. dealCondition, getChainBlurCondition and
 * dealDicAdvanceCondition then render those terms against a parent viewer's metadata and write the
 * results into shared document state. getDicAdvanceTable builds a condition form for a dictionary
 * and caches it in the global MetaTables under "MultiDicAdvCon_" plus the dictionary key;
 * dealDicAdvanceCondition removes it again.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.Favorite.FavoriteQueryConditionTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaFilters;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EConditionOperator;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.billui.subopt.Condition;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.itemservice.NodeType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class BillUICondition {

	/**
	 * 主要用户在链式字典模糊查询
	 * @param billViewer
	 * @param para
	 * @throws Throwable
	 */
	public static String getChainBlurCondition(BillViewer billViewer, Object[] para) throws Throwable {
		// A comma-joined parameter string is built only when six or more values arrive; with
		// fewer, buildTerms gets an empty string, which it passes on to the grid term step.
		String strPara = "";
		if (para.length >= 6) {
			strPara = StringUtil.join(para, ",");
		}
		// The result holds one child per condition group, in group-number order, each with the
		// field terms of that group.
		BillTerms terms = BillUICondition.buildTerms(billViewer, strPara, false);
		
		// The clauses are rendered against the parent's linked table, so a chain blur query needs
		// a parent viewer and throws BKError without one.
		BillViewer parentViewer = billViewer.getBillParent();
		if (parentViewer == null) 
			throw new BKError(12345, "BillUICondition.pGetChainBlurCondition", "链式字典模糊查询时父窗体不存在");
		
		String whereSQL = "";
		String termSql = "";
		BillMetaLinkedTable linkTable = parentViewer.getMetaTable();
		// Child iLoop is matched with PropItems.Item(iLoop + 1), so group 0 filters table 1, group
		// 1 filters table 2, and so on.
		for (int iLoop = 0, cnt = terms.getCount(); iLoop < cnt; iLoop++) {
			BillTerms term = terms.getChild(iLoop);
			if (iLoop <= linkTable.PropItems.Count()) {
				termSql = term.getWhereClause(linkTable, false, billViewer, false);
			}
			if ( !StringUtil.isBlankOrNull(termSql) ) {
				boolean condGridVisible = false;
				
				String condMetaKey = "";
				// The key of the condition viewer's own meta table is preferred; when it is blank,
				// "Cond_" plus the parent table key is tried in the global metadata.
				if ( billViewer != null && billViewer instanceof BillViewer ){
					condMetaKey = billViewer.getBillDoc().getMetaTable().Key;
				}
				
				if (StringUtil.isBlankOrStrNull(condMetaKey)){
					condMetaKey = "Cond_"+linkTable.Key;
				}
				
				// If neither key is registered in the global metadata, the parent's linked table
				// itself is searched for condition grids.
				BillMetaLinkedTable metaTable_filter = BillUIHelp.getBillMetaData().MetaTables.exists(condMetaKey) ?
						BillUIHelp.getBillMetaData().MetaTables.Item(condMetaKey).getLinkedTable() : linkTable;
						
				// A grid counts as a condition grid when its CondGroup lies in 1..table count;
				// this is the same test buildTerms uses.
				for (int iLoop1 = 0; iLoop1 < metaTable_filter.GetGridCount(); iLoop1++) {
					BillMetaUIGrid uiGrid = metaTable_filter.getUIGrid(iLoop1);
					if (uiGrid != null && uiGrid.CondGroup > 0 && uiGrid.CondGroup <= metaTable_filter.GetTableCount()) {
						condGridVisible = true;
						break;
					}
				}
				
				// Without a condition grid, each clause is wrapped as an id subquery on its
				// group's table; with one, the clause is appended as it is.
				if (!condGridVisible) {
					whereSQL = whereSQL + ("id in (select id from " + linkTable.PropItems.Item(iLoop + 1).getTableName() + " where "
							+ termSql + ") and");
				} else {
					whereSQL = whereSQL + (termSql + " and");
				}
			}
		}
		// Every piece ends in " and", so four characters are cut: "a=1 and b=2 and" becomes "a=1
		// and b=2".
		if (!StringUtil.isBlankOrNull(whereSQL)) {
			whereSQL = whereSQL.substring(0, whereSQL.length() - 4);
		}
		return whereSQL;
	}

	/**
	 * 给参数词典赋值
	 * @param condBillViewer
	 * @param para
	 * @throws Throwable 
	 */
	public static void dealCondition(BillViewer condBillViewer, Object[] para) throws Throwable {
		// As in getChainBlurCondition, para is only joined when it holds at least six values.
		String strPara = "";
		if (para.length >= 6) {
			strPara = StringUtil.join(para, ",");
		}
		BillTerms terms = buildTerms(condBillViewer, strPara, false);

		// A stand-alone condition viewer writes the filters into its own document; otherwise they
		// go into the parent document.
		BillViewer billViewer = condBillViewer.getBillParent();
		if (billViewer == null) {
			// Hook base bills skip the filling, but their unsaved-row flags are still reset.
			if (!condBillViewer.getBillDoc().isHookBaseBill()) {
				fillParaDictionary(condBillViewer, terms, condBillViewer);
			}
			condBillViewer.getBillDoc().setUnUpdateDBHasSerialed(false);
			condBillViewer.setShowUnUpDBGridData(false);
			return;
		}

		if (!billViewer.getBillDoc().isHookBaseBill()) {
			fillParaDictionary(condBillViewer, terms, billViewer);
		}
		// Table indexes here are 1-based, from 1 to GetTableCount() inclusive, so every table's
		// serialised flag is cleared.
		for (int idx = 1, cnt = billViewer.getBillDoc().getMetaTable().GetTableCount(); idx <= cnt; idx++) {
			billViewer.getBillDoc().setUnUpdateDBHasSerialed(idx, false);
		}
		billViewer.setShowUnUpDBGridData(false);
		// ChangeMode is blanked only if it already exists; it is never added.
		boolean changeModeExists = billViewer.getBillDoc().paraDictionary.exists("ChangeMode"); 
		if (changeModeExists) {
			billViewer.getBillDoc().paraDictionary.set("ChangeMode", "");
		}
	}

	/**
	 * 字典第三方条件查询确保或关闭
	 */
	public static void dealDicAdvanceCondition(BillViewer condViewer, Object[] para) throws Throwable {
		// para is not read; buildTerms always gets an empty parameter string here.
		String strPara = "";
		BillTerms terms = buildTerms(condViewer, strPara, false);
		BillMetaLinkedTable linkTable = condViewer.getBillDoc().getMetaTable();
		BillMetaField dicFld = null;

		// 获取字典条件所针对的字段（即字典界面中的字段）
		if (condViewer.getBillDoc().paraDictionary.exists("EapDicAdvancFldKey")) {
			// The key names a field of the parent dictionary form, looked up in the parent's meta
			// table.
			String dicFldKey = condViewer.getBillDoc().paraDictionary.get("EapDicAdvancFldKey");
			dicFld = condViewer.getBillParent().getBillDoc().getMetaTable().MetaFields.Item(dicFldKey);
		}

		// 获取某一界面的查询条件
		String strWhere = "";
		String strDscribe = "";
		// Each group's clause becomes an IN subquery on the dictionary field's column over the
		// table at the same PropItems index.
		for (int i2 = 0; i2 < terms.getCount(); i2++) {
			String termSql = terms.getChild(i2).getWhereClause(linkTable, false, condViewer.getBillDoc(), false);
			if (termSql != null && termSql.length() > 0) {
				String tableName = linkTable.PropItems.Item(i2).TableName;
				strWhere += " And " + dicFld.DBColumnName + " in (select id from " + tableName + " where (" + termSql
						+ "))";
			}

			// Each child of a group is one non-empty field term whose value and caption are copied
			// out.
			if (terms.getChild(i2).values() != null) {
				for (BillTerms term : (Vector<BillTerms>) terms.getChild(i2).values()) {
					BillMetaField fld = condViewer.getBillDoc().getMetaTable().MetaFields.Item(term.Key);
					// Fields with no caption on the condition form go neither into the parameter
					// dictionary nor into the description.
					if (StringUtil.isBlankOrNull(condViewer.getCaption(fld.Key))) {
						continue;
					}
					ParaCollection paraDic = condViewer.getBillDoc().paraDictionary;
					String value = formatConditionValue(term.CfgValue, term, condViewer.getMetaTable().MetaFields.Item(term.Key));
					// set is used for existing keys and put for new ones, so each field key ends
					// up once in paraDictionary.
					if( paraDic.exists(term.Key)) {
						paraDic.set(term.Key, value);
					} else {
						paraDic.put(term.Key, value);
					}
					// The description collects " 并且 caption:value" pieces, which are shown later
					// as the button caption.
					strDscribe += " 并且 " + condViewer.BFUI().getHeadCaption(fld.Key) + ":"
							+ condViewer.getBillUIForm().paraValue(term.Key, -1);
				}
			}
		}

		// " And " is five characters, so substring(5) drops the leading joiner from the first
		// piece.
		if (strWhere.length() > 0) {
			strWhere = strWhere.substring(5);
		}
		// " 并且 " is four characters (space, two characters, space), so substring(4) removes the
		// first joiner.
		if (strDscribe.length() > 0) {
			strDscribe = strDscribe.substring(4);
		}
		BillForm form = condViewer.getBillParent().BFUI();
		// The parent field stores the SQL under "Condition" and the text under "ConditionCaption";
		// dealMetaField reads both back for its button branch.
		form.setHeadExtendData(dicFld.Key, "Condition", strWhere);
		form.setHeadExtendData(dicFld.Key, "ConditionCaption", strDscribe);
		// An empty description restores the field's own caption; otherwise the description
		// replaces the caption.
		if (strDscribe.length() == 0) {
			form.setHeadExtendData(dicFld.Key, "ConditionCaption", "");
			form.setHeadCaption(dicFld.Key, dicFld.Caption);
		} else {
			form.setHeadExtendData(dicFld.Key, "ConditionCaption", strDscribe);
			form.setHeadCaption(dicFld.Key, strDscribe);
		}

		// The generated condition table is dropped from the global metadata, so the next
		// showDicAdvanceCodition rebuilds it through getDicAdvanceTable.
		BillUIHelp.getBillMetaData().MetaTables.Remove(condViewer.getBillDoc().getMetaTable().Key);
	}

	/**
	 * 创建顶层查询Term
	 * 
	 * @param viewer
	 * @param para
	 * @return
	 */
	public static BillTerms getTerms(BillViewer viewer, String para) {
		// Public entry that always builds non-chain terms.
		return buildTerms(viewer, para, false);
	}
	
	/**
	 * 整理条件界面参数，构建出BillTerms对象
	 */
	private static BillTerms buildTerms(BillViewer viewer, String para, boolean bIsChain) {
		// Checked exceptions from the metadata and UI calls are rethrown unchanged through
		// sneakyThrow, because this method declares none.
		try {
			// previousOP is never reassigned, so every group and every field term is joined with
			// AND.
			EConditionOperator previousOP = EConditionOperator.ecoAnd;

			Env env = App.getEnv(viewer);

			BillTerms byTerms = new BillTerms(env);
			BillMetaLinkedTable link = viewer.getBillDoc().getMetaTable();

			// 从网格中找条件组
			BillMetaLinkedTable metaTable_filter = link;
			boolean condGridVisible = false;
			// After the loop, iGridLoop holds the index of the first condition grid; it is read
			// only when condGridVisible is true.
			int iGridLoop = -1;
			if (metaTable_filter != null) {
				int intGridCnt = metaTable_filter.GetGridCount();
				int intGridTableCnt = metaTable_filter.GetTableCount();
				for (iGridLoop = 0; iGridLoop < intGridCnt; iGridLoop++) {
					if (metaTable_filter.getUIGrid(iGridLoop) != null
							&& metaTable_filter.getUIGrid(iGridLoop).CondGroup > 0
							&& metaTable_filter.getUIGrid(iGridLoop).CondGroup <= intGridTableCnt) {
						condGridVisible = true;
						break;
					}
				}
			}

			int gridCondGroup = 0;
			if (condGridVisible) {
				gridCondGroup = link.getUIGrid(iGridLoop).CondGroup;
			}

			// 获取条件组的数量CondGroup
			int condInfoMaxGroup = 0;
			// The highest CondGroup among all fields sets how many groups are built: groups 0..max
			// inclusive, so a max of 2 gives three groups.
			for (BillMetaField metaField : link.MetaFields.values()) {
				if (metaField.CondGroup > condInfoMaxGroup) {
					condInfoMaxGroup = metaField.CondGroup;
				}
			}
			for (int iLoop = 0; iLoop <= condInfoMaxGroup; iLoop++) {
				// Each group is a marker node with key and value "group"; its children hold the
				// real field terms.
				BillTerms termGroup = new BillTerms(env);
				termGroup.Key = "group";
				termGroup.setPreviousOperator(previousOP);
				termGroup.setOperator(EConditionOperator.ecoEqual);
				termGroup.Value = "group";
				termGroup.CfgValue = "group";

				// 先处理条件界面上的字段【界面字段】
				for (BillMetaField metaField : link.MetaFields.values()) {
					// Only keys ending in "@One" (any case) and longer than four characters start
					// a term; "@Two" fields are read through their "@One" partner.
					if (metaField.Key.length() > 4 && metaField.Key.toLowerCase().endsWith("@One".toLowerCase())) {
						// 与iLoop条件组组号相同，才是同一组数据
						if (metaField.CondGroup != iLoop)
							continue;

						// A null result means the field has no usable condition, and the group
						// simply leaves it out.
						BillTerms oTerm = dealMetaField(viewer, metaField);

						if (oTerm != null) {
							oTerm.setPreviousOperator(previousOP);
							termGroup.Add(oTerm);
						}

					}
				}

				// 是否为网格条件组
				if (condGridVisible && gridCondGroup == iLoop) {
					RefParameter<BillTerms> refTermGroup = new RefParameter<BillTerms>();
					refTermGroup.refValue = termGroup;
					ModEapCondition.AddGridFldTerms(refTermGroup, viewer, iGridLoop, para);
					termGroup = refTermGroup.getValue();
				}

				byTerms.Add(termGroup);

			}

			// 收藏夹查询条件
			Object showConditionValue;
			// The favourite show flag is saved only when the form has a bShowCodition field and
			// its value is an Integer.
			if ((link.MetaFields.exists("bShowCodition"))
					&& (showConditionValue = viewer.getValue("bShowCodition")) != null && showConditionValue instanceof Integer) {
				Integer bShow = (Integer)showConditionValue;
				FavoriteQueryConditionTool.INSTANCE.setFavoriteShowCondition(link.Key, viewer, bShow);
			}
			// The favourite gets the level-0 property strings of the finished tree, display and
			// config forms.
			FavoriteQueryConditionTool.INSTANCE.setFavoriteProperty(link.Key, viewer, byTerms.getPropertyString(0));
			FavoriteQueryConditionTool.INSTANCE.setFavoriteCFGProperty(link.Key, viewer, byTerms.getCfgPropertyString(0));
			return byTerms;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 根据条件界面上的一个字段（及其对应的@Two字段）构建查询Term，条件为空时返回null
	 * 
	 * @param viewer
	 * @param fld1
	 * @return
	 * @throws Throwable
	 */
	private static BillTerms dealMetaField(BillViewer viewer, BillMetaField fld1) throws Throwable {
		Env env = App.getEnv(viewer);
		String metaKey = viewer.getMetaKey();
		BillMetaLinkedTable link = viewer.getBillDoc().getMetaTable();
		Object[] fldValue = new Object[2];
		BillViewer parentViewer = viewer.getBillParent();
		// fldValue[0] holds the "@One" value and fldValue[1] the "@Two" value; fldValue[1] stays
		// null when there is no partner.
		fldValue[0] = viewer.getValue(fld1);
		// Only free-text varchar boxes with a non-custom operator go through unSqlInjection;
		// custom conditions keep their raw text.
		if (fld1.ControlType == EControlType.etTEXTBOX && fld1.FieldType == EBillFieldType.ebftVarchar
				&& !StringUtil.isBlankOrNull(fldValue[0]) && fld1.CondDefaultSign != EConditionOperator.ecoCustom) {
			fldValue[0] = unSqlInjection(fldValue[0].toString());
		}
		// The parent viewer records every non-button value under "metaKey,fieldKey", empty or not,
		// before the empty check.
		if (parentViewer != null && fld1.ControlType != EControlType.etBUTTON) {
			parentViewer.addConditionValue(metaKey + "," + fld1.Key, fldValue[0]);
		}

		// 区间条件的第二个字段
		String fld2Key = fld1.Key.substring(0, fld1.Key.length() - 4) + "@Two";
		BillMetaField fld2 = null;
		if (link.MetaFields.exists(fld2Key)) {
			fld2 = link.MetaFields.Item(fld2Key);
			fldValue[1] = viewer.getValue(fld2);
			if (parentViewer != null && fld2.ControlType != EControlType.etBUTTON) {
				parentViewer.addConditionValue(metaKey + "," + fld2Key, fldValue[1]);
			}
		}

		// An empty condition returns null before any term is made, so the group gets no entry for
		// this field.
		if (isConditionEmpty(fld1, fld2, fldValue, viewer)) {
			return null;
		}

		BillTerms term = new BillTerms(env);
		BillUIExp uiExp = viewer.getUIExp();
		// 界面上不可见的字段取默认值
		if (!viewer.BFUI().getHeadVisible(fld1.Key)) {
			if (fld1.ControlType == EControlType.etBUTTON) {
				return null;
			}
			if (fld1.FieldType != EBillFieldType.ebftDecimal) {
				term.Key = fld1.Key;
				term.setOperator(fld1.CondDefaultSign);
				if (fldValue[0] == null) {
					term.Value = uiExp.FldDefaultValue(fld1);
					term.CfgValue = uiExp.FldDefaultValue(fld1);
					return term;
				}
			}
		}

		term.Key = fld1.Key;
		EControlType controlType = fld1.ControlType;
		// Checkbox values keep the field's default operator.
		if (controlType == EControlType.etCHECKBOX) {
			term.Value = fldValue[0];
			term.CfgValue = fldValue[0];
			term.setOperator(fld1.CondDefaultSign);
		} else if (controlType == EControlType.etCOMBOBOX) {
			// With a "@Two" partner the combobox becomes BETWEEN over both values; otherwise it is
			// an equality on the first value.
			if (fld2 != null) {
				term.Value = fldValue;
				term.CfgValue = fldValue;
				term.setOperator(EConditionOperator.ecoBetween);
			} else {
				term.Value = fldValue[0];
				term.CfgValue = fldValue[0];
				term.setOperator(EConditionOperator.ecoEqual);
			}
		} else if (controlType == EControlType.etCHECKLISTBOX) {
			// Check list values come as ";"-separated text; "1;2;3" becomes "1,2,3" for the IN
			// operator.
			term.Value = StringUtil.join(((String) fldValue[0]).split(";"), ",");
			term.CfgValue = term.Value;
			term.setOperator(EConditionOperator.ecoIn);
		} else if (controlType == EControlType.etDICTIONARY) {
			BillMetaUIDictionary uiDic = fld1.getMetaUIDictionary();
			String dicKey;
			// A formula item key is evaluated each time; a trailing "@" is cut, so "Dept@" names
			// the dictionary "Dept".
			if (fld1.isHasFormulaItemKey()) {
				dicKey = uiExp.evaluateString(fld1.getItemKey(), "计算动态ItemKey");
			} else {
				dicKey = fld1.getItemKey();
			}
			if (StringUtil.right(dicKey, 1).equalsIgnoreCase("@")) {
				dicKey = StringUtil.left(dicKey, dicKey.length() - 1);
			}
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(viewer), dicKey);
			// A single leaf node becomes an integer equality, and no subquery is needed.
			if (isSingleLeafValue(fldValue, fld2, fld1, dic)) {
				term.Value = VarUtil.toInt(fldValue[0]);
				term.setOperator(EConditionOperator.ecoEqual);
				term.CfgValue = VarUtil.toInt(fldValue[0]);
			} else if (uiDic.MultiSelected) {
				Vector multDicLeftValue = viewer.getMultDicLeftValue(fld1);
				boolean isChainDic = BillUIHelp.getBillMetaData().MetaTables.Item(dicKey)
						.getLinkedTable().DicChainDataItem;
				if (!dic.haveTLeftTRight()) {
					isChainDic = true;
				}
				Object[] ids = new Object[0];
				// -1 on a chain dictionary means select all: every cached id is used and stored as
				// the config value.
				if (isChainDic && VarUtil.toInt(fldValue[0]) == -1) {
					String allCacheID = dic.getAllCacheID();
					ids = StringUtil.split(allCacheID, ";");
					term.CfgValue = allCacheID;
				} else {
					// Selected ids may come as ";" text, a single Integer, an Integer[] or an
					// int[]; the last is boxed so joinIds can read it.
					if (fldValue[0] instanceof String || fldValue[0] instanceof Integer) {
						ids = StringUtil.split(fldValue[0].toString(), ";");
					} else if (fldValue[0] instanceof Integer[]) {
						ids = (Integer[]) fldValue[0];
					} else if (fldValue[0] instanceof int[]) {
						ids = ArrayUtils.toObject((int[]) fldValue[0]);
					}
					term.CfgValue = fldValue[0];
				}
				// When no id is left after parsing, Value is not assigned here, though the
				// operator is still set to IN.
				String strIds = joinIds(ids);
				if (strIds.length() != 0) {
					term.Value = getDicMultValue(fld1, multDicLeftValue, viewer, isChainDic, strIds);
				}
				term.setOperator(EConditionOperator.ecoIn);
			} else {
				// A single-select or range dictionary value becomes a subquery over the
				// tleft/tright nesting, used as the IN list.
				term.Value = buildDicRangeSql(dic, fld2, fldValue, env);
				term.CfgValue = term.Value;
				term.setOperator(EConditionOperator.ecoIn);
			}
		} else if (controlType == EControlType.etDATETIME) {
			// With only an end date the term is "less or equal"; with both, BETWEEN, where the end
			// of a date field is moved to 23:59:59 so its whole day is included.
			if (fld2 != null && fldValue[0] == null) {
				term.Value = fldValue[1];
				term.CfgValue = fldValue[1];
				term.setOperator(EConditionOperator.ecoEqualLess);
			} else if (fld2 != null && fldValue[1] != null) {
				if (fld1.FieldType == EBillFieldType.ebftDate) {
					fldValue[1] = DateUtil.getDate((Date) fldValue[1], 23, 59, 59);
				}
				term.Value = fldValue;
				term.CfgValue = fldValue;
				term.setOperator(EConditionOperator.ecoBetween);
			} else {
				term.Value = fldValue[0];
				term.CfgValue = fldValue[0];
				term.setOperator(EConditionOperator.ecoEqual);
			}
		} else if (controlType == EControlType.etTEXTBOX) {
			// Double slashes are doubled again ("//" becomes "////") in both text values before
			// they are used.
			if (fld1.FieldType == EBillFieldType.ebftVarchar && fldValue[0] != null) {
				fldValue[0] = ((String) fldValue[0]).replace("//", "////");
			}
			if (fld2 != null && fld2.FieldType == EBillFieldType.ebftVarchar && fldValue[1] != null) {
				fldValue[1] = ((String) fldValue[1]).replace("//", "////");
			}
			// A text range with a blank start becomes "<= end", a blank end becomes ">= start",
			// equal ends become "=", and anything else BETWEEN.
			if (fld2 != null) {
				if (StringUtil.isBlankOrNull(fldValue[0])) {
					term.setOperator(EConditionOperator.ecoEqualLess);
					term.Value = fldValue[1];
					term.CfgValue = fldValue[1];
				} else if (StringUtil.isBlankOrNull(fldValue[1])) {
					term.setOperator(EConditionOperator.ecoEqualAbove);
					term.Value = fldValue[0];
					term.CfgValue = fldValue[0];
				} else if (fldValue[0].equals(fldValue[1])) {
					term.setOperator(EConditionOperator.ecoEqual);
					term.Value = fldValue[0];
					term.CfgValue = fldValue[0];
				} else {
					term.setOperator(EConditionOperator.ecoBetween);
					term.Value = fldValue;
					term.CfgValue = fldValue;
				}
			} else {
				// A single text box cannot use BETWEEN, so that default falls back to equality.
				if (fld1.CondDefaultSign == EConditionOperator.ecoBetween) {
					term.setOperator(EConditionOperator.ecoEqual);
				} else {
					term.setOperator(fld1.CondDefaultSign);
				}
				if (fld1.FieldType == EBillFieldType.ebftVarchar) {
					// LIKE values are wrapped in wildcards, so "abc" becomes "%abc%"; custom
					// values are only trimmed.
					if (fld1.CondDefaultSign == EConditionOperator.ecoLike) {
						fldValue[0] = "%" + fldValue[0] + "%";
					} else if (fld1.CondDefaultSign == EConditionOperator.ecoCustom) {
						fldValue[0] = ((String) fldValue[0]).trim();
					} else {
						fldValue[0] = fldValue[0];
					}
				}
				term.Value = fldValue[0];
				term.CfgValue = fldValue[0];
			}
		} else if (controlType == EControlType.etBUTTON) {
			// Button fields reuse the SQL and caption that dealDicAdvanceCondition stored on the
			// head field.
			term.Value = viewer.BFUI().getHeadExtendData(fld1.Key, "Condition");
			term.CfgValue = viewer.BFUI().getHeadExtendData(fld1.Key, "ConditionCaption");
			term.setOperator(EConditionOperator.ecoCustom);
		}

		// 自定义条件至少要有3个字符
		if (fld1.CondDefaultSign == EConditionOperator.ecoCustom) {
			term.setOperator(EConditionOperator.ecoCustom);
			if (term.Value == null || ((String) term.Value).length() < 3) {
				return null;
			}
		}
		return term;
	}

	/**
	 * 判定字典条件是否只选中了单个叶子节点
	 * 
	 * @param fldValue
	 * @param fld2
	 * @param fld1
	 * @param dic
	 * @return
	 * @throws Throwable
	 */
	private static boolean isSingleLeafValue(Object[] fldValue, BillMetaField fld2, BillMetaField fld1, IDictionary dic) throws Throwable {
		// The assert runs only when assertions are enabled; it checks that the dictionary matches
		// the field's item key.
		assert fld1 == null || dic.getItemKey().equalsIgnoreCase(fld1.getItemKey());
		// A positive "@Two" id that differs from the first id makes a range, not a single node.
		if (fld2 != null && VarUtil.toInt(fldValue[1]) > 0 && VarUtil.toInt(fldValue[1]) != VarUtil.toInt(fldValue[0])) {
			return false;
		}
		// A ";" in the value means several ids were picked.
		if (VarUtil.toString(fldValue[0]).contains(";")) {
			return false;
		}
		// Only a LEAF node type counts; root and branch nodes need the nested-range query.
		return dic.getNodeType(VarUtil.toInt(fldValue[0])).equals(Dictionary.LEAF);
	}

	/**
	 * 将界面上设置的查询条件全部填充到参数词典中
	 * 
	 * @param condBillViewer
	 * @param byTerms
	 * @param billViewer
	 */
	private static void fillParaDictionary(BillViewer condBillViewer, BillTerms byTerms, BillViewer billViewer) {
		BillDocument billDocument = billViewer.getBillDoc();
		BillMetaLinkedTable linkTable = billDocument.getMetaTable();
		// A missing dictionary is created; an existing one first loses the earlier condition keys,
		// which are field keys with their four-character suffix cut ("Amount@One" becomes
		// "Amount").
		if (billDocument.paraDictionary == null) {
			billDocument.paraDictionary = new ParaCollection();
		} else {
			// 先把原有参数字典中的查询条件内容移除
			for (BillMetaField field : condBillViewer.getBillDoc().getMetaTable().MetaFields.values()) {
				String keyname = field.Key;
				if (keyname.indexOf("@") != -1) {
					keyname = keyname.substring(0, keyname.length() - 4);
					if (billDocument.paraDictionary.exists(keyname)) {
						billDocument.paraDictionary.remove(keyname);
					}
				}
			}
		}
		ParaCollection paraCol = billDocument.paraDictionary;

		int iLoopCount = byTerms.getCount();
		// Group index iLoop is passed as the table filter index, for every group up to the
		// PropItems count.
		for (int iLoop = 0; iLoop < iLoopCount; iLoop++) {
			BillTerms oTerm = byTerms.getChild(iLoop);
			if (iLoop <= linkTable.PropItems.Count()) {
				billDocument.setTableFilter(iLoop, oTerm.getWhereClause(linkTable, false, condBillViewer, false));
				// 云搜索为了能不使用SQL，将条件作为字符串保存
				if (linkTable.CloudSearch) {
					String filter=oTerm.buildQueryString(linkTable, false, condBillViewer, false);
					if(!StringUtil.isBlankOrNull(filter)) {
						paraCol.put("Term__searchFilter_" + iLoop, filter);
					}
				}
			}
			if (oTerm.hasChild()) {
				for (BillTerms child : (Vector<BillTerms>) oTerm.values()) {
					String key = child.Key;
					// Child keys lose their "@One" suffix so they match the bill's own field keys.
					if (key.length() > 4) {
						key = key.substring(0, key.length() - 4);
					}
					String value = formatConditionValue(child.CfgValue, child, condBillViewer.getMetaTable().MetaFields.Item(child.Key));
					
					final BillMetaField field = linkTable.MetaFields.Item(key);
					// For int fields, numeric text is normalised through toInt, so "007" is stored
					// as "7".
					if (field != null && field.FieldType == EBillFieldType.ebftInt
							&& !StringUtil.isBlankOrNull(value) && StringUtil.isNumeric(value)) {
						paraCol.set(key, VarUtil.toString(VarUtil.toInt(value)));
					} else {
						paraCol.set(key, value);
					}
				}
			}
		}
		// The full description uses the level-1 property string, and Term_searchFilter is put with
		// a null value.
		paraCol.set("Term_String", byTerms.getPropertyString(1));
		paraCol.put("Term_searchFilter", null);
	}

	/**
	 * The pattern matches a whole line containing a quote, a semicolon or "--" and replaces it
	 * with nothing: "abc" stays, "a'b" becomes "". Line breaks stop the match, so only the lines
	 * containing such characters are cleared.
	 */
	public final static String unSqlInjection(String abc) {
		return abc.replaceAll(".*([';]+|(--)+).*", "");
	}

	/**
	 * 构造条件字典的查询语句
	 * @param dic
	 * @param fld
	 * @param para
	 * @param env
	 * @return
	 */
	private static Object buildDicRangeSql(IDictionary dic, BillMetaField fld, Object[] para, Env env) {

		// The start id is always an int; the end id is converted only when a "@Two" field exists
		// and is otherwise passed through as it is.
		Object id0 = VarUtil.toInt(para[0]);
		Object id1 = fld != null ? VarUtil.toInt(para[1]) : para[1];
		BillMetaLinkedTable link = dic.getMetaTable(); // 字典的表结构
		// Table 1 of the dictionary holds the tleft/tright columns that every query below reads.
		String tleftTableName = link.TableName(1);
		String corpFilter = " ";
		String corpTableName = "";
		// 按公司过滤
		boolean hasCorpID = link.DicHasCorpID(1);
		if (hasCorpID) {
			BillMetaField clusterField = link.PropItems.Item(1).getClusterField();
			corpFilter = " and " + clusterField.DBColumnName + "=" + env.getCorpID();
		} else {
			for (int iLoop = 2; iLoop <= link.GetTableCount(); iLoop++) {
				if (link.IsSingleTable(iLoop) && link.DicHasCorpID(iLoop)) {
					corpTableName = link.TableName(iLoop);
					BillMetaField clusterField = link.PropItems.Item(iLoop).getClusterField();
					corpFilter = " and d1." + clusterField.DBColumnName + "=" + env.getCorpID() + " and h1.id=d1.id";
				}
			}
		}
		String strSQL;
		// With a positive end id and no start, every node whose tleft is at most the end node's
		// tright is taken; with both ids, tleft runs from the start's tleft up to, but not
		// including, the end's tright.
		if (fld != null && VarUtil.toInt(para[1]) > 0) {
			if (VarUtil.toInt(para[0]) <= 0) {
				if (hasCorpID) {
					strSQL = String.format("select id from %s where tleft<=(select tright from %s where id=%s" + corpFilter + ")",
							tleftTableName, tleftTableName, id1);
				} else if (corpFilter.equalsIgnoreCase(" ")) {
					strSQL = String.format("select id from %s where tleft<=(select tright from %s where id=%s )",
							tleftTableName, tleftTableName, id1);
				} else {
					strSQL = String.format("select id from %s where tleft<=(select tright from %s h1, %s d1 where h1.id=%s"
							+ corpFilter + ")", tleftTableName, tleftTableName, corpTableName, id1);
				}
			} else if (hasCorpID) {
				strSQL = String.format("select id from %s where tleft>=(select tleft from %s where id=%s" + corpFilter
						+ ") and tleft<(select tright from %s where id=%s" + corpFilter + ")",
						tleftTableName, tleftTableName, id0, tleftTableName, id1);
			} else if (corpFilter.equalsIgnoreCase(" ")) {
				strSQL = String.format("select id from %s where tleft>=(select tleft from %s where id=%s ) and tleft<(select tright from %s where id=%s )",
						tleftTableName, tleftTableName, id0, tleftTableName, id1);
			} else {
				strSQL = String.format("select id from %s where tleft>=(select tleft from %s h1, %s d1 where h1.id=%s" + corpFilter
						+ ") and tleft<(select tright from %s h1, %s d1 where h1.id=%s" + corpFilter + ")",
						tleftTableName, tleftTableName, corpTableName, id0, tleftTableName, corpTableName, id1);
			}
		} else if (hasCorpID) {
			strSQL = String.format("select id from %s where tleft>=(select tleft from %s where id=%s" + corpFilter
					+ ") and tleft<(select tright from %s where id=%s" + corpFilter + ")",
					tleftTableName, tleftTableName, id0, tleftTableName, id0);
		} else if (corpFilter.equalsIgnoreCase(" ")) {
			strSQL = String.format("select id from %s where tleft>=(select tleft from %s where id=%s ) and tleft<(select tright from %s where id=%s )",
					tleftTableName, tleftTableName, id0, tleftTableName, id0);
		} else {
			strSQL = String.format("select id from %s where tleft>=(select tleft from %s h1, %s d1 where h1.id=%s" + corpFilter
					+ ") and tleft<(select tright from %s h1, %s d1 where h1.id=%s" + corpFilter + ")",
					tleftTableName, tleftTableName, corpTableName, id0, tleftTableName, corpTableName, id0);
		}
		return strSQL;
	}

	/**
	 * 将字典ID逐个按数值解析后以逗号连接
	 */
	private static String joinIds(Object[] ids) {
		// Blank and null entries are skipped and the rest are parsed as long values, so {"3", " 5
		// ", null, ""} gives "3,5"; non-numeric text throws NumberFormatException.
		StringBuilder sb = new StringBuilder();
		for (Object id : ids) {
			if (id == null) {
				continue;
			}
			String s = id.toString().trim();
			if (s.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Long.parseLong(s));
		}
		return sb.toString();
	}

	/**
	 * 判定当前对应的条件是否为空
	 * 
	 * @param fld1
	 * @param fld2
	 * @param fldValue
	 * @param billViewer
	 * @return
	 */
	private static boolean isConditionEmpty(BillMetaField fld1, BillMetaField fld2, Object[] fldValue, BillViewer billViewer) {
		try {
			boolean bEmpty = false;
			// The switch works on the integer constant of the control type; types not listed are
			// never empty.
			switch (fld1.ControlType.get()) {
			case EControlType.etConstTEXTBOX:
				// A ranged text box is empty only when both ends are empty.
				if (fld2 != null) {
					bEmpty = VarUtil.isEmpty(fldValue[0]) && VarUtil.isEmpty(fldValue[1]);
				} else {
					bEmpty = VarUtil.isEmpty( fldValue[0] );
				}
				break;
			case EControlType.etConstDATETIME:
				// A date is empty when null, or when it is the Integer 0; a range needs both ends
				// to be null or both to be 0.
				if ((fld2 == null && fldValue[0] == null) || (fldValue[0] == null && fldValue[1] == null)) {
					bEmpty = true;
				} else if ((fld2 == null && fldValue[0] instanceof java.lang.Integer && fldValue[0].equals(0))
						|| (fldValue[0] instanceof java.lang.Integer && fldValue[0].equals(0)
								&& fldValue[1] instanceof java.lang.Integer && fldValue[1].equals(0))) {
					bEmpty = true;	
				}
				break;
			case EControlType.etConstCOMBOBOX:
				// Combobox values null, "", "-9999" or -9999 mean no choice.
				if (fldValue[0] == null) {
					bEmpty = true;
				}
				else if( fldValue[0] instanceof String ){
					bEmpty = ( ((String)fldValue[0]).length() == 0 || ((String)fldValue[0]).equalsIgnoreCase("-9999") );
				}
				else if( fldValue[0] instanceof Integer ){
					if (fldValue[0] != null && (Integer) fldValue[0] == -9999) {
						bEmpty = true;
					}else if(fldValue[0] != null && (Integer) fldValue[0] == 0){
						// 0 is empty unless the init formula offers 0 as one of its values;
						// without a formula, 0 is always empty.
						String formula = fld1.getMetaUIComboBox().InitFormula;
						if (formula != null && formula.length() > 0) {//有下拉值
		                    String tempStr = "" + billViewer.evaluateUIExp(formula);
		                    // A trailing comma gets "" appended so the last pair still has a
		                    // second item.
		                    if (StringUtil.right(tempStr, 1).equals(",")) {
		                    	tempStr += "\"\"";
		                    }
		                    String[] tempStrs = StringUtil.splitEx(tempStr, ",;", false);
		                    int iLoopMax = tempStrs.length;
		                    if (tempStrs.length / 2 == 1) {
								iLoopMax--;
							}
		    				boolean nEmpty = true;
		                    // Items are read in pairs and the second item of each pair is compared
		                    // with "0"; if 0 is offered, it counts as a real choice.
		                    for (int iLoop = 0; iLoop <= iLoopMax / 2 - 1; iLoop++) {
		                    	if( tempStrs[(iLoop << 1) + 1].equals("0") ){
		                    		nEmpty = false;
		                    	}
							}
		    				bEmpty = nEmpty;
						}else{
							bEmpty = true;
						}
					}
				}
				break;
			case EControlType.etConstCHECKBOX:
				// A checkbox is empty when its value reads as false.
				bEmpty = !VarUtil.toDeepBoolean(fldValue[0],true);
				break;
			case EControlType.etConstCHECKLISTBOX:
				bEmpty = (String) fldValue[0] == null;
				break;
			case EControlType.etConstBUTTON:
				// A button counts as set only once a condition caption has been stored for it.
				String cond = billViewer.BFUI().getHeadExtendData(fld1.Key, "ConditionCaption");
				if (cond != null && 0 != cond.length()) {
					bEmpty = false;
				} else {
					bEmpty = true;
				}
				break;
			case EControlType.etConstDICTIONARY:
				BillMetaUIDictionary uiDic = fld1.getMetaUIDictionary();
				// Multi-select dictionaries use -1 as "nothing chosen"; single-select ones use any
				// value of 0 or less.
				if (fld2 == null) {
					if (uiDic.MultiSelected)
						bEmpty = VarUtil.toInt(fldValue[0]) == -1;
					else
						bEmpty = VarUtil.toInt(fldValue[0]) <= 0;
				} else {
					if (uiDic.MultiSelected) {
						bEmpty = VarUtil.toInt(fldValue[0]) < 0
								&& VarUtil.toInt(fldValue[0]) < 0;
					} else {
						bEmpty = VarUtil.toInt(fldValue[0]) <= 0 && VarUtil.toInt(fldValue[1]) <= 0;
					}
				}
				break;
			default:
				break;

			}
			return bEmpty;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * 打开字典界面中的【高级查询】，打开第三方字典录入条件的界面
	 * 
	 * @param viewer
	 * @param para
	 * @throws Throwable 
	 */
	public static void showDicAdvanceCodition(BillViewer viewer, Object[] para) throws Throwable {
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		BillMetaTable dicAdvanceTable ;
		// The generated form is cached under "MultiDicAdvCon_" plus the dictionary key and built
		// only when missing.
		if(metaTables.exists("MultiDicAdvCon_" + (String)para[0])){
			dicAdvanceTable = metaTables.Item("MultiDicAdvCon_" + para[0]);
		}else{
			dicAdvanceTable = getDicAdvanceTable((String) para[0]);
			metaTables.Add(dicAdvanceTable);
		}
		
		// para[1] is passed on to Condition.showCondition with the generated linked table.
		Condition.showCondition(viewer, "", (String)para[1], dicAdvanceTable.getLinkedTable());
	}
	/**
	 * 以字典的队形创建条件界面(仅有多选字典字段）
	 * @param strDicKey
	 * @return
	 */
	public static BillMetaTable getDicAdvanceTable(String strDicKey) {
		try {
			BillMetaTable dicMetaTable = BillUIHelp.getBillMetaData().MetaTables.Item(strDicKey);
			BillMetaLinkedTable dicTable = dicMetaTable.getLinkedTable();
			BillMetaFieldCollection tempFields = new BillMetaFieldCollection();
			int iCount = dicTable.MetaFields.Count();
			for (int iLoop = 0; iLoop < iCount; iLoop++) {
				BillMetaField tempFld = dicTable.MetaFields.Item(iLoop);
				// Only item-id fields that are shown on the form, have a database column and are
				// not hidden by a literal "FALSE" are copied; grid cells check their own
				// VisibleWhen.
				if (tempFld.FieldType == EBillFieldType.ebftItemID
						&& tempFld.getUILocation() != EBillFieldLocation.ebflNone
						&& !tempFld.DBColumnName.equals("")) {
					if (tempFld.ControlType == EControlType.etGRID) {
						if (!((BillMetaUIGridCell) tempFld.ControlObj).VisibleWhen.equalsIgnoreCase("FALSE")) {
							tempFields.Add(tempFld);
						}
					} else if (!tempFld.getVisibleWhen().equalsIgnoreCase("FALSE")) {
						tempFields.Add(tempFld);
					}

				}
			}

			// A dictionary with no such field gives null.
			if (tempFields.Count() == 0) {
				return null;
			}

			BillMetaTable multiDicCondTable = new BillMetaTable();
			BillMetaLinkedTable multiDicCondLink = new BillMetaLinkedTable();
			// The key matches the cache key used by showDicAdvanceCodition and removed by
			// dealDicAdvanceCondition.
			multiDicCondTable.Key = "MultiDicAdvCon_" + dicMetaTable.Key;
			multiDicCondLink.Key = "MultiDicAdvCon_" + dicMetaTable.Key;
			multiDicCondTable.Caption = dicMetaTable.Caption + "字典高级查询界面";
			multiDicCondLink.Caption = dicMetaTable.Caption + "字典高级查询界面";
			multiDicCondTable.bAutoGenerate = true;
			multiDicCondTable.TableType = EBillTableType.ebttMultiBill;
			multiDicCondLink.TableType = EBillTableType.ebttMultiBill;
			multiDicCondLink.CloseUIOptKey = "CondUICloseDoNothing";

			BillMetaFieldCollection metaFields = new BillMetaFieldCollection(multiDicCondLink);
			multiDicCondLink.MetaFields = metaFields;

			// 控件位置
			int dicFldLeft = 2;
			int rightLeft = 5;
			int line = 0;
			// tempFields 字段的个数
			int maxRow = tempFields.Count();
			
			BillMetaUIPanel mainPanel = new BillMetaUIPanel();
			mainPanel.Key = "main_container";
			mainPanel.Cols = 6;
			// Rows leave nine spare rows after one per field, which also gives room for the
			// buttons four rows below the last field.
			mainPanel.Rows = maxRow + 4 + 5;	
			multiDicCondLink.Panel = mainPanel;
			
			for (int iLoop = 0; iLoop < maxRow; iLoop++) {
				BillMetaField tempFld = tempFields.Item(iLoop);
				BillMetaField newFld = new BillMetaField(metaFields);
				// The "@One" suffix lets buildTerms pick the field up, and CondGroup equal to the
				// DB location groups terms by their table.
				newFld.Key = tempFld.Key + "@One";
				newFld.HasDefaultValue = false;
				newFld.Caption = tempFld.Caption;
				newFld.setDBLocation(tempFld.getDBLocation());
				newFld.DBColumnName = tempFld.DBColumnName;
				newFld.FieldType = EBillFieldType.ebftMultiItemID;
				newFld.CharLen = 1000;
				newFld.setItemKey(tempFld.getItemKey());
				// Fields with no item property key show "Code".
				if (StringUtil.isBlankOrNull(tempFld.getItemPropKey())) {
					newFld.setItemPropKey("Code");
				} else {
					newFld.setItemPropKey(tempFld.getItemPropKey());
				}
				newFld.CondGroup = newFld.getDBLocation();
				newFld.ControlType = EControlType.etDICTIONARY;
				// The match mask is the sum of the normal-select, root and branch flags.
				newFld.setItemMatchMask(new EnumItemMatchMask(EnumItemMatchMask.eimmNormalSelect.get()+EnumItemMatchMask.eimmRoot.get()+EnumItemMatchMask.eimmBranch.get()));
				newFld.setUILocation(EBillFieldLocation.ebflHead);

				// 将过滤器的数据拷贝
				if (tempFld.Filters != null) {
					BillMetaFilters tempFilters = tempFld.Filters;
					// Only filters keyed on the field itself are copied, and those with "&" in
					// their filter or null filter are left out.
					for (int i2 = 0; i2 < tempFilters.Count; i2++) {
						String tempKey = tempFilters.Key.get(i2);
						if (tempKey.equalsIgnoreCase(tempFld.Key)) {
							if (tempFilters.getFilter(tempKey).contains("&")
									|| tempFilters.getNullFilter(tempKey).contains("&")) {
								continue;
							}
							if (newFld.Filters == null) {
								newFld.Filters = new BillMetaFilters(newFld);
							}
							newFld.Filters.Filter.add(tempFilters.getFilter(tempKey));
							newFld.Filters.NullFilter.add(tempFilters.getNullFilter(tempKey));
						}

					}
				}

				newFld.createControlObject();
				BillMetaUIDictionary uiDic = (BillMetaUIDictionary) newFld.ControlObj;
				uiDic.MultiSelected = true;
				// Fields go two per row: even indexes at column 2, odd at column 5 on the row
				// before, so fields 0 and 1 sit on row 0 and fields 2 and 3 on row 2.
				uiDic.UICommon.left = (iLoop % 2) == 1 ? rightLeft : dicFldLeft;
				uiDic.UICommon.top = (iLoop % 2) == 1 ? iLoop - 1 : iLoop;
				uiDic.UICommon.width = 1;
				uiDic.UICommon.height = 1;
				uiDic.UICommon.PanelKey = "main_container";
				uiDic.UICommon.caption = newFld.Caption;
				uiDic.UICommon.VisibleWhen = "true";
				uiDic.UICommon.EnabledWhen = "true";
				if (tempFld.getUICommon() != null) {
					newFld.getUICommon().InnerCaption = tempFld.getUICommon().InnerCaption;
				}
				line = uiDic.UICommon.top;

				// 字典的标签控件
				uiDic.UIInnerLabel.left = (iLoop % 2) == 1 ? rightLeft - 1 : dicFldLeft - 1;
				uiDic.UIInnerLabel.top = (iLoop % 2) == 1 ? iLoop - 1 : iLoop;
				uiDic.UIInnerLabel.height = 1;
				uiDic.UIInnerLabel.width = 1;
				uiDic.UIInnerLabel.PanelKey = "main_container";

				metaFields.Add(newFld);
			}

			// 将表格表的数据拷贝
			multiDicCondLink.SetTableCount(dicTable.GetTableCount());
			for (int i1 = 1; i1 <= dicTable.GetTableCount(); i1++) {
				multiDicCondLink.PropItems.Item(i1).TableName = dicTable.PropItems.Item(i1).TableName;
			}
			
			// 头表，增加确定按钮
			BillMetaField fldOK_one = new BillMetaField();
			fldOK_one.Key = "OK";
			fldOK_one.Caption = "确定";
			fldOK_one.DefaultFormulaValue = "\"确定\"";
			fldOK_one.HasDefaultValue = false;
			fldOK_one.setDBLocation(EBillFieldLocation.parseTableIndex("None"));
			fldOK_one.ControlType = EControlType.etBUTTON;
			fldOK_one.setUILocation(EBillFieldLocation.ebflHead);
			fldOK_one.FieldType = EBillFieldType.ebftVarchar;
			fldOK_one.CharLen = 255;
			fldOK_one.createControlObject();
			BillMetaUIButton uiOK_one = (BillMetaUIButton) fldOK_one.ControlObj;
			// OK runs DealDicAdvanceCondition and then closes the form; Cancel only closes it.
			uiOK_one.ButtonClickTrg = "DealDicAdvanceCondition();RunUIOpt(\"CondUICloseOnly\")";
			uiOK_one.UICommon.left = dicFldLeft;
			// line holds the top row of the last field, so both buttons go four rows below it.
			uiOK_one.UICommon.top = line + 4;
			uiOK_one.UICommon.width = 1;
			uiOK_one.UICommon.height = 1;
			uiOK_one.UICommon.PanelKey = "main_container";
			uiOK_one.UICommon.caption = "确定";
			uiOK_one.UICommon.VisibleWhen = "true";
			multiDicCondLink.MetaFields.Add(fldOK_one);

			// 头表，增加取消按钮
			BillMetaField fldCancel_one = new BillMetaField();
			fldCancel_one.HasDefaultValue = false;
			fldCancel_one.Key = "Cancel";
			fldCancel_one.Caption = "取消";
			fldCancel_one.DefaultFormulaValue = "\"取消\"";
			fldCancel_one.setDBLocation(EBillFieldLocation.parseTableIndex("None"));
			fldCancel_one.ControlType = EControlType.etBUTTON;
			fldCancel_one.FieldType = EBillFieldType.ebftVarchar;
			fldCancel_one.CharLen = 255;
			fldCancel_one.setUILocation(EBillFieldLocation.ebflHead);
			fldCancel_one.createControlObject();
			BillMetaUIButton uiCancel_one = (BillMetaUIButton) fldCancel_one.ControlObj;
			uiCancel_one.ButtonClickTrg = "RunUIOpt(\"CondUICloseOnly\")";
			uiCancel_one.UICommon.left = rightLeft;
			uiCancel_one.UICommon.top = line + 4;
			uiCancel_one.UICommon.width = 1;
			uiCancel_one.UICommon.height = 1;
			uiCancel_one.UICommon.PanelKey = "main_container";
			uiCancel_one.UICommon.caption = "取消";
			uiCancel_one.UICommon.VisibleWhen = "true";
			multiDicCondLink.MetaFields.Add(fldCancel_one);
			// 布局的设置
			
			String strwidthArr =  "10;100;150;20;100;150";
			BillHelper.GetFloatArrayFromStr(strwidthArr, mainPanel.ColWidth);
			
			String strHeightArr = "";
			// The last row is 30 high, odd rows 25 and even rows 5; with two fields, Rows is 11,
			// giving "25;5;25;5;25;5;25;5;25;5;30".
			for (int i2 = 1; i2 <= mainPanel.Rows; i2++) {
				strHeightArr += ";" + (i2 == mainPanel.Rows ? 30 : i2 % 2 == 1 ? 25 : 5);
			}
			strHeightArr = strHeightArr.substring(1, strHeightArr.length());
			BillHelper.GetFloatArrayFromStr(strHeightArr, mainPanel.RowHeight);
			multiDicCondLink.sUIOptKey = "";
			// HeadFields points at the same collection as MetaFields, so the OK and Cancel buttons
			// are head fields too.
			multiDicCondLink.HeadFields = multiDicCondLink.MetaFields;
			multiDicCondTable.setLinkedTable(multiDicCondLink);
			return multiDicCondTable;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	private static boolean isAllZeroRange(Vector vctTreeValues) {
		// A single [0, 0] range means the tree has no real selection.
		if (vctTreeValues.size() == 1) {
			Integer[] range = (Integer[]) vctTreeValues.get(0);
			if (range.length == 2) {
				if (range[0] == 0 && range[1] == 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 构造多选字典字段的查询语句
	 * @param fld 字典字段
	 * @param vctTreeValues 树形控件对应的值
	 * @return 查询语句
	 * @throws Throwable 
	 */
	public static String getDicMultValue(BillMetaField fld, Vector vctTreeValues, BillViewer billView, boolean isChainDic, String ids) throws Throwable {

		String dicKey = fld.getItemKey();
		if (fld.isHasFormulaItemKey()){
			dicKey = billView.getUIExp().evaluateString(dicKey, "计算动态ItemKey");
		}
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
	    BillMetaLinkedTable linkTable1 =  metaTables.Item(dicKey).getLinkedTable();
			
		String tableName1 = linkTable1.PropItems.Item(1).TableName;

		// A field filter becomes an id subquery on the dictionary's first table, used alone or
		// ANDed onto the range query.
		String dictFldFilter = billView.getDictFldFilter(fld);
		String filterSql = "";
		if(dictFldFilter!=null && dictFldFilter.length()>0) {
			filterSql = "select id from "+tableName1+" Where "+dictFldFilter;
		}
		// Chain dictionaries return the joined ids as they are, with "-1" meaning no restriction.
		if(isChainDic) {
			if("-1".equals(ids)) {
				return "";
			}
			return ids;
		}
		
		if (vctTreeValues != null) {
			// No real selection returns the filter subquery, or otherwise every id except -1.
			if (isAllZeroRange(vctTreeValues) || StringUtil.isBlankOrNull(ids)) {
				if(!VarUtil.isEmpty(dictFldFilter)) {
					return filterSql;
				}else {
					return String.format("select id from %s where %s", tableName1, "id!=-1");
				}
			}else {
				String strWhere = "";

				// 是否单选
				if (fld.isSingleCond) {
					strWhere = "ID IN ("+ids+")";
				}else {
					// Ranges are ORed and the final "or " is cut: [1,4] and [9,12] give "(tleft>=1
					// and tleft<=4) or (tleft>=9 and tleft<=12) ".
					for (Integer[] range : (Vector<Integer[]>) vctTreeValues) {
						strWhere += ("(tleft>=" + range[0] + " and tleft<=" + range[1] + ") or ");
					}

					if (strWhere.length() > 0) {
						strWhere = strWhere.substring(0, strWhere.length() - 3);
					}
				}

				String strSQL = String.format("select id from %s where %s", tableName1, strWhere);

				// 加入过滤条件
				if(dictFldFilter != null && dictFldFilter.length()>0) {
					strSQL += " and ID IN("+filterSql+")";
				}
				return strSQL;
			}
		} else {
			// Without tree values the condition is an empty string.
			return "";
		}
	}

	/**
	 * 根据字典值构造字典的查询语句
	 * 
	 * @param strItemKey 字典的Key
	 * @param tleft 选中的值
	 * @param vctTreeValues 树形控件对应的值
	 * @param resultIDs 所有需要选中的字典节点的ID
	 */
	public static String getDicMultiStringByValue(String strItemKey, String tleft, Vector vctTreeValues, Integer[] resultIDs, String dictFldFilter, boolean isChainDic, Env env) throws Throwable{
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
	    BillMetaLinkedTable linkTable =  metaTables.Item(strItemKey).getLinkedTable();
		String tableName = linkTable.PropItems.Item(1).TableName;
		
		ArrayList vecSplit = new ArrayList();
		// The tleft argument is read as an id, or as several ids joined by ";".
		vecSplit.add(tleft);
		// 判断选中的值是否为单个叶子节点
		boolean nodeIsLeaf;
		if( vecSplit.size() <= 0 ){
			DebugUtil.asert(false);
			nodeIsLeaf = false;
		}
		else if(((String)vecSplit.get(0)).indexOf(";")>=0){
			nodeIsLeaf = false;
		}else{
			IDictionary d = BKDictionarys.INSTANCE.getDictionaryInstance(env, strItemKey);
			if( d == null ){
				DebugUtil.asert(false);
				nodeIsLeaf = false;
			}else {
				NodeType nt = d.getNodeType( VarUtil.toInt(vecSplit.get(0)) );
				nodeIsLeaf = nt == Dictionary.LEAF;
			}
		} 

		String strSQL;
		
		// A single leaf becomes an id equality, with the field filter ANDed in when present.
		if( nodeIsLeaf ){ 
			if(!StringUtil.isBlankOrStrNull(dictFldFilter))  
			{ 
				strSQL = String.format("select id from %s where %s and id=%s", tableName,  dictFldFilter,VarUtil.toInt(vecSplit.get(0)));
			} else {
				strSQL = String.format("select id from %s where id=%s",tableName,VarUtil.toInt(vecSplit.get(0))); 
			}
		} 
		else {
			boolean isAllZero = true;
			if (vctTreeValues != null) {
				isAllZero = isAllZeroRange(vctTreeValues);
			} 
			// Real tree ranges plus a selected id or result ids are needed for a range query;
			// anything else falls to the filter-only or "id>0" query.
			if (!isAllZero && ((tleft != null && tleft.length() > 0) || (resultIDs != null && resultIDs.length > 0)))   {

				// Chain dictionaries list the result ids directly: [3, 7] gives "select id from T
				// where id in (3,7)", and an empty array gives "".
				if (isChainDic) { 
					if(resultIDs.length <= 0){
						return "";
					}else {
						String tree =  StringUtil.join(resultIDs, ",");
						return String.format("select id from %s where id in (%s)", tableName, tree) ;
					} 
				}

				String strWhere =   ""; 
				for (Integer[] range : (Vector<Integer[]>) vctTreeValues) {
					strWhere += ("(tleft>=" + range[0] + " and tleft<=" + range[1] + ") or ");
				}

				if (strWhere.length() > 0) {
					strWhere = strWhere.substring(0, strWhere.length() - 3);
				}

				// With no ranges, every positive id matches.
				if (strWhere.length() > 0) {
					strSQL = String.format("select id from %s where %s", tableName, strWhere);
				} else {
					strSQL = String.format("select id from %s where id>0", tableName);
				}

				if (dictFldFilter != null && dictFldFilter.length() > 0) {
					strSQL += " and " + dictFldFilter;
				}
			}else{
				if( !StringUtil.isBlankOrStrNull(dictFldFilter) ){ 
					strSQL = String.format("select id from %s where %s", tableName,dictFldFilter);
				}else{ 
					strSQL = String.format("select id from %s where id>0", tableName);
				}
				return strSQL; 
			}
		}

		return strSQL;
	}
	
	/**
	 * 从一个结构化对象中将条件值文本取出
	 * @param value
	 * @return
	 */
	private static String formatConditionValue(Object value, BillTerms term, BillMetaField existedField){
		String objValue = "";

		// 取得原始条件值
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			if (values.length > 1 ) {
				if ((values[0] instanceof String) && (values[1] instanceof String)) {
					String strFld1 = (String) values[0];
					if (strFld1.indexOf("'") != -1) {
						// A quoted value loses its first character and its last three, so a
						// 7-character value keeps the characters at indexes 1 to 3.
						strFld1 = strFld1.substring(1, strFld1.length() - 3);
						values[0] = strFld1;
					}
					String strFld2 = (String) values[1];
					if (strFld2.indexOf("'") != -1) {
						strFld2 = strFld2.substring(1, strFld2.length() - 3);
						values[1] = strFld2;
					}
					objValue = StringUtil.join(values, ",");
				} else if ( (values[0] instanceof Date) && (values[1] instanceof Date) ){
					String[] dates = new String[2];
					if(existedField == null){
						throw new RuntimeException("查询界面中不存在字段："+ term.Key);
					}

					// 时间戳类型的条件保留时分秒
					if( existedField.FieldType == EBillFieldType.ebftTimeStamp){
						dates[0] = DateUtil.format((Date)values[0], "yyyy-MM-dd HH:mm:ss");
						dates[1] = DateUtil.format((Date)values[1], "yyyy-MM-dd HH:mm:ss"); 
					}else {
						dates[0] = DateUtil.format((Date)values[0],null);
						dates[1] = DateUtil.format((Date)values[1],null);
					}

					objValue = StringUtil.join(dates, ",");
				} else {
					objValue = StringUtil.join(values, ",");
				}
			} else {
				objValue = StringUtil.join(values, ",");
			}

		} else if ( value instanceof Date ) {
			String sDateValue = DateUtil.format((Date)value,null);
			if( term.getOperator() == EConditionOperator.ecoEqualLess ){
				objValue = "到 " +sDateValue +" 止";
			}
			else {
				objValue = sDateValue+"," + sDateValue; 
			} 
		}
		else {
			// Any other value is written with toString, null as "", and quoted text is trimmed the
			// same way as above.
			objValue = (value == null ? "" : value.toString());
			if (objValue.indexOf("'") != -1) {
				objValue = objValue.substring(1, objValue.length() - 3);
			}
			if (objValue.indexOf("tleft") != -1) {
				String tleft = objValue;
				objValue = tleft;
			}
		}
		return objValue;
	}

	/**
	 * 不声明受检异常地重新抛出异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
