/*
 * Loads one dictionary table into a rowset when constructed and derives a structure string of code
 * segment lengths from the sorted codes. Accounts, operators, settlement modes and other
 * corp-scoped tables each use their own query. Lookups by ID search that rowset and put its cursor
 * back afterwards. For accounts, UpdateCodeName walks the codes in order with a stack of open
 * parent nodes and rewrites each row's SubCode and SubName.
 */
package com.vellelia.myerp.tools.FinanceInterface;

import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.util.ArrayList;

public class cDict {
	// 接口内部常量
	private static final String STR_ACCSTRUCTURE_NULL = "0"; // 科目结构为空的标志"0"

	private static final String STR_SEPARATOR_DICTCODE = "-";// 字典编码分隔符

	private static final String STR_SEPARATOR_DICTNAME = "-";// 字典名称分隔符

	// 实例对象变量
	private String m_sDSN = "";// 数据源名称

	private int m_lCorpID = 0;// 帐套ID

	private String m_sDictTable = "";// 目标字典实例名

	/**
	 * Filled once by pGetDictStructure during construction, and moved through by both the lookups
	 * and UpdateCodeName.
	 */
	private BKRowSet m_rstDict = null;// 目标字典内容

	/**
	 * Segment lengths separated by commas: codes 1001 and 100101 give "4,2".
	 */
	private String m_sDictStructure = "";// 目标字典结构描述

	private Env env;

	public cDict(String sDSN, int lCorpID, String sDictTable, Env env)
			throws Throwable {
		m_sDSN = sDSN;
		m_lCorpID = lCorpID;
		m_sDictTable = sDictTable;
		this.env = env;
		pGetDictStructure();
	}

	// 获得数据库名称
	public String getDSN() {
		return m_sDSN;
	}

	// 获得帐套ID
	public int getCorpID() {
		return m_lCorpID;
	}

	// 获得字典表名
	public String getDictTable() {
		return m_sDictTable;
	}

	// 获得字典记录集
	public BKRowSet getDictRst() {
		BKRowSet rst = (BKRowSet) m_rstDict.clone();
		return rst;
	}

	// 获得字典结构描述
	public String getDictStructure() {
		return m_sDictStructure;
	}

	// 根据ID查找字段内容
	public String GetFieldeValueByID(int lID, String sField) throws Throwable {
		String sReturn = "";

		// Returns "" when the ID is not positive, there are no rows, or the column does not exist.
		if (lID <= 0 || m_rstDict == null || m_rstDict.bkSize() <= 0
				|| !m_rstDict.existColumn(sField)) {
			return sReturn;
		}

		BKBookmark oldbkmk = m_rstDict.getBookMark();

		m_rstDict.bkFind("ID=" + lID);

		// A non-zero row after bkFind is taken as a match, and the value is trimmed.
		if (m_rstDict.getRow() != 0) {
			sReturn = m_rstDict.bkGetString(sField).trim();
		}

		// 恢复当前记录集位置状态
		if (oldbkmk != null) {
			m_rstDict.setBookMark(oldbkmk);
		}

		return sReturn;
	}

	// 根据ID获得字典下级编码
	public String GetSubCodeByID(int lID) throws Throwable {
		return GetFieldeValueByID(lID, "SubCode");
	}

	// 根据ID获得字典编码
	public String GetCodeByID(int lID) throws Throwable {
		return GetFieldeValueByID(lID, "Code");
	}

	// 根据ID获得字典编码名称	
	public String GetCodeByID(int lID, boolean bgetName) throws Throwable {
		if (bgetName) {
			return GetFieldeValueByID(lID, "Name");
		} else {
			return GetCodeByID(lID);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// 函数名称: UpdateCodeName
	// 功能描述: 更新科目表的 下级编码和下级编码名称
	// ////////////////////////////////////////////////////////////////////////////////
	public void UpdateCodeName() throws Throwable {

		// Only the account table has SubCode and SubName columns, which its query aliases from
		// Code and Name.
		if (!m_sDictTable.equalsIgnoreCase(modConst.STR_TABNAME_ACCOUNT)) {
			return;// 只对科目更新
		}

		if (m_rstDict == null || m_rstDict.bkSize() == 0) {
			return;// 空不计算
		}

		int lLevel = 0;
		String sCode = "";
		String sName = "";
		String sValue = "";
		String sSubName = "";
		ArrayList<String> arrCode = new ArrayList<String>();
		ArrayList<String> arrSubCode = new ArrayList<String>();
		ArrayList<String> arrSubName = new ArrayList<String>();
		// Sorting by code puts each parent directly before its children, which the prefix stack
		// below depends on.
		m_rstDict.bkSort("Code");
		m_rstDict.bkBeforeFirst();
		while (m_rstDict.bkNext()) {
			sCode = m_rstDict.bkGetString("Code");
			sName = m_rstDict.bkGetString("Name");
			sSubName = m_rstDict.bkGetString("SubName");
			// Pops levels until the parent code on top of the stack is a prefix of this code.
			// lLevel becomes the depth of the nearest matching parent, or 0.
			if (arrCode.size() > 0) {
				lLevel = arrCode.size();
				while (lLevel > 0
						&& sCode.indexOf(arrCode.get(lLevel - 1)) != 0) {
					lLevel--;
				}
			}
			if (lLevel > 0) {
				// The parent's SubCode plus this code's own segment: a parent with Code and
				// SubCode "1001" and a child "100101" give "1001" + "01".
				sValue = arrSubCode.get(lLevel - 1)
						+ sCode.substring(arrCode.get(lLevel - 1).length());
				m_rstDict.bkUpdateString("SubCode", sValue);
				m_rstDict.bkUpdateString("SubName", sName);
			}
			// Only rows with NodeType 1 are pushed as parents. A new level is appended, and
			// otherwise the entry at that level is replaced.
			if (m_rstDict.bkGetInt("NodeType") == 1) {
				lLevel++;
				if (lLevel > arrCode.size()) {
					arrCode.add(sCode.trim());
					arrSubCode
							.add(m_rstDict.bkGetString("SubCode").trim());
					arrSubName.add(sSubName.trim());
				} else {
					arrCode.set(lLevel - 1, sCode.trim());
					arrSubCode.set(lLevel - 1, m_rstDict.bkGetString(
							"SubCode").trim());
					arrSubName.set(lLevel - 1, sSubName.trim());
				}
			}
		}

	}

	// ///////////////////////////////////////////////////////////////////////////////
	// 函数名称: pGetDictStructure
	// 功能描述: 提取 目标字典结构描述和内容记录集
	// 参数说明: 无
	// ///////////////////////////////////////////////////////////////////////////////
	private void pGetDictStructure() throws Throwable {
		String sSQL = "";
		String sCode = "";
		ArrayList<String> aFatherCode = new ArrayList<String>();// 上级科目匹配
		int lLevel = 0;
		int lMaxLevel = 0;		
		boolean bOperatorOrSettleMode = false;


		// Accounts leave out STATUS 2 and non-positive IDs, and they copy Code and Name into
		// SubCode and SubName for UpdateCodeName.
		if (m_sDictTable.equalsIgnoreCase(modConst.STR_TABNAME_ACCOUNT)) {
			sSQL = "select ID,Code,Name,Level,NodeType,AccountType,Direction,Code as SubCode,Name as SubName,Assist_HS  from "
					+ m_sDictTable
					+ " where STATUS<>2 and id>0 "
					+ " order by Code";
		}
		else if (m_sDictTable.equalsIgnoreCase(modConst.STR_TABNAME_OPERATOR) 
				|| m_sDictTable.equalsIgnoreCase(modConst.STR_TABNAME_SETTLEMODE)){
			// Operators and settlement modes have no NodeType or CorpID filter, so no structure is
			// derived for them.
			bOperatorOrSettleMode = true;
			sSQL = "select ID,Code,Name  from " + m_sDictTable +" order by Code"; 
		}
		else {
			sSQL = "select ID,Code,Name,0 as Level,NodeType  from "
					+ m_sDictTable + " where CorpID=" + m_lCorpID
					+ " order by Code";
		}



		m_rstDict = BillMidLib.MBillContext_DBQuery(sSQL,env);
		if (m_rstDict.bkSize() == 0) {
			m_sDictStructure = STR_ACCSTRUCTURE_NULL;
			return;
		}
		if(bOperatorOrSettleMode){
			m_sDictStructure = STR_ACCSTRUCTURE_NULL;
		}
		else {
			// 获得字典结构描述
			m_rstDict.bkBeforeFirst();
			// "" is a root at index 0, so every code starts at level 0.
			aFatherCode.add("");
			while (m_rstDict.bkNext()) {
				sCode = m_rstDict.bkGetString("Code");
				if (!aFatherCode.isEmpty()) {
					lLevel = aFatherCode.size() - 1;
					// Walks back from the deepest recorded parent until one is a prefix of this
					// code. Index 0 ends the walk.
					while (lLevel > 0
							&& aFatherCode.get(lLevel).trim().length() != 0
							&& sCode.indexOf(aFatherCode.get(lLevel)) != 0) {
						lLevel--;
					}
				}
				// Each time a new deepest level appears, the string gains that code's length minus
				// its parent's length. With codes 1001 (node) and 100101 this gives "4", then
				// "4,2".
				if (lMaxLevel < lLevel + 1) {
					if (m_sDictStructure.length() == 0) {
						m_sDictStructure = VariantConvertor
								.toString(sCode.trim().length());
					} else {
						m_sDictStructure = m_sDictStructure
								+ ","
								+ (sCode.trim().length() - aFatherCode.get(lLevel)
										.length());
					}
					lMaxLevel = lLevel + 1;
				}
				if (m_rstDict.bkGetInt("NodeType") == 1) {
					lLevel++;
					if (lLevel > aFatherCode.size() - 1) {
						aFatherCode.add(sCode.trim());
					} else {
						aFatherCode.set(lLevel, sCode.trim());
					}
				}
			}
		}
		// Leaves the cursor on the first row for the callers.
		m_rstDict.bkFirst();
	}

}
