/*
 * Holds one bill's rights: a set of operation keys plus visible and editable sets for fields and
 * for panels, each paired with an all-flag. Keys are upper-cased on the way in, so lookups ignore
 * case, and the key -1 sets the matching all-flag instead of being stored. OperationRightDataSet
 * fills it from stored rows, and toRowSet writes it back as rows of META_TYPE, META_KEY and
 * META_NR_ROLE. Both sides use the "billKey,itemKey" key form, and clone gives an independent copy
 * for backup and restore.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.HashSet;
import java.util.Iterator;

// 单据权限，以BillKey为单位
public class OperationRightData {

	private String billKey = "";

	public OperationRightData(String key) {
		// The key is kept upper-case, and OperationRightDataSet keys its map by this value, so
		// lookups there must upper-case too.
		billKey = key.toUpperCase();
	}

	public String getBillKey() {
		return billKey;
	}

	// 单据操作权限
	private HashSet<String> mapOpt = new HashSet<String>();

	/**
	 * "-1" turns on allOpt and leaves the set as it is, while any other key is stored and turns
	 * allOpt back off, so the last call decides. E.g. "-1" then "save" leaves allOpt false and the
	 * set {"SAVE"}.
	 */
	public void addOpt(String opt) {
		opt = opt.toUpperCase();
		if (opt.equals("-1")) {
			allOpt = true;
		} else {
			mapOpt.add(opt);
			allOpt = false;
		}
	}

	public void removeOpt(String opt) {
		opt = opt.toUpperCase();
		mapOpt.remove(opt);
	}

	/**
	 * Checks only the stored set, so it returns false for every key when allOpt alone grants all
	 * operations.
	 */
	public boolean exists(String opt) {
		opt = opt.toUpperCase();
		return mapOpt.contains(opt);
	}

	/**
	 * Empties both field sets but keeps allFieldVisible and allFieldEnable as they are.
	 */
	public void removeField() {
		mapVisibleField.clear();
		mapEnableField.clear();
	}

	public void removePanel() {
		mapVisiblePanel.clear();
		mapEnablePanel.clear();
	}

	public Iterator<String> iterator() {
		return mapOpt.iterator();
	}

	// 加入所有权限项
	public void fillOpt(HashSet<String> dataSet) {
		// Adds the given keys as they are, without the upper-casing or the -1 check that addOpt
		// applies.
		mapOpt.addAll(dataSet);
	}

	/**
	 * Appends rows to rst in five groups: operations, visible fields, editable fields, visible
	 * panels and editable panels. In each group a set all-flag writes a single "billKey,-1" row in
	 * place of the set, so allOpt with {"SAVE"} writes only "SO,-1"; otherwise it writes one row
	 * per key, e.g. "SO,SAVE". Any exception is printed and returns false, and rows inserted
	 * before it stay in rst.
	 */
	public boolean toRowSet(BKRowSet rst, int roleID) {
		try {
			// 处理单据操作权限
			Iterator<String> itOpt = mapOpt.iterator();
			String optKey = null;
			if (allOpt) {
				rst.bkInsertRow();

				rst.bkUpdateString("META_TYPE", "OperationRight");
				rst.bkUpdateString("META_KEY", billKey + ",-1");
				rst.bkUpdateInt("META_NR_ROLE", roleID);
			} else {
				while (itOpt.hasNext()) {
					optKey = itOpt.next();
					rst.bkInsertRow();

					rst.bkUpdateString("META_TYPE", "OperationRight");
					rst.bkUpdateString("META_KEY", billKey + "," + optKey);
					rst.bkUpdateInt("META_NR_ROLE", roleID);
				}
			}

			if (allFieldVisible) {
				rst.bkInsertRow();

				rst.bkUpdateString("META_TYPE", "FieldRight_Visible");
				rst.bkUpdateString("META_KEY", billKey + ",-1");
				rst.bkUpdateInt("META_NR_ROLE", roleID);
			} else {
				// 保存字段可见权限
				String visibleField = null;
				Iterator<String> itVisibleField = mapVisibleField.iterator();
				while (itVisibleField.hasNext()) {
					visibleField = itVisibleField.next();
					rst.bkInsertRow();

					rst.bkUpdateString("META_TYPE", "FieldRight_Visible");
					rst.bkUpdateString("META_KEY", billKey + "," + visibleField);
					rst.bkUpdateInt("META_NR_ROLE", roleID);
				}
			}

			if (allFieldEnable) {
				rst.bkInsertRow();

				rst.bkUpdateString("META_TYPE", "FieldRight_Enable");
				rst.bkUpdateString("META_KEY", billKey + ",-1");
				rst.bkUpdateInt("META_NR_ROLE", roleID);
			} else {
				// 保存字段可编辑权限
				String enableField = null;
				Iterator<String> itEnableField = mapEnableField.iterator();
				while (itEnableField.hasNext()) {
					enableField = itEnableField.next();
					rst.bkInsertRow();

					rst.bkUpdateString("META_TYPE", "FieldRight_Enable");
					rst.bkUpdateString("META_KEY", billKey + "," + enableField);
					rst.bkUpdateInt("META_NR_ROLE", roleID);
				}
			}

			if (allPanelVisible) {
				rst.bkInsertRow();

				rst.bkUpdateString("META_TYPE", "PanelRight_Visible");
				rst.bkUpdateString("META_KEY", billKey + ",-1");
				rst.bkUpdateInt("META_NR_ROLE", roleID);
			} else {
				// 保存区域可见权限
				String visiblePanel = null;
				Iterator<String> itVisiblePanel = mapVisiblePanel.iterator();
				while (itVisiblePanel.hasNext()) {
					visiblePanel = itVisiblePanel.next();
					rst.bkInsertRow();

					rst.bkUpdateString("META_TYPE", "PanelRight_Visible");
					rst.bkUpdateString("META_KEY", billKey + "," + visiblePanel);
					rst.bkUpdateInt("META_NR_ROLE", roleID);
				}
			}

			if (allPanelEnable) {
				rst.bkInsertRow();

				rst.bkUpdateString("META_TYPE", "PanelRight_Enable");
				rst.bkUpdateString("META_KEY", billKey + ",-1");
				rst.bkUpdateInt("META_NR_ROLE", roleID);
			} else {
				// 保存区域可编辑权限
				String enablePanel = null;
				Iterator<String> itEnablePanel = mapEnablePanel.iterator();
				while (itEnablePanel.hasNext()) {
					enablePanel = itEnablePanel.next();
					rst.bkInsertRow();

					rst.bkUpdateString("META_TYPE", "PanelRight_Enable");
					rst.bkUpdateString("META_KEY", billKey + "," + enablePanel);
					rst.bkUpdateInt("META_NR_ROLE", roleID);
				}
			}

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public OperationRightData clone() {
		// Copies each all-flag, or the matching set when that flag is off, into a fresh object
		// with new sets. A set hidden behind a true all-flag is not carried over.
		OperationRightData newData = new OperationRightData(this.billKey);

		if (!this.allOpt) {
			newData.fillOpt(this.mapOpt);
		} else {
			newData.allOpt = true;
		}

		if (!this.allFieldVisible) {
			newData.fillVisibleField(this.mapVisibleField);
		} else {
			newData.allFieldVisible = true;
		}

		if (!this.allFieldEnable) {
			newData.fillEnableField(this.mapEnableField);
		} else {
			newData.allFieldEnable = true;
		}

		if (!this.allPanelVisible) {
			newData.fillVisiblePanel(this.mapVisiblePanel);
		} else {
			newData.allPanelVisible = true;
		}

		if (!this.allPanelEnable) {
			newData.fillEnablePanel(this.mapEnablePanel);
		} else {
			newData.allPanelEnable = true;
		}

		return newData;
	}

	// 字段可见权限
	private HashSet<String> mapVisibleField = new HashSet<String>();

	// 字段可编辑权限
	private HashSet<String> mapEnableField = new HashSet<String>();

	// 区域可见权限
	private HashSet<String> mapVisiblePanel = new HashSet<String>();

	// 区域可编辑权限
	private HashSet<String> mapEnablePanel = new HashSet<String>();

	public void fillVisibleField(HashSet<String> dataSet) {
		mapVisibleField.addAll(dataSet);
	}

	public void fillEnableField(HashSet<String> dataSet) {
		mapEnableField.addAll(dataSet);
	}

	public void fillVisiblePanel(HashSet<String> dataSet) {
		mapVisiblePanel.addAll(dataSet);
	}

	public void fillEnablePanel(HashSet<String> dataSet) {
		mapEnablePanel.addAll(dataSet);
	}

	/**
	 * Unlike addOpt, a later ordinary key does not clear allFieldVisible once -1 has set it; only
	 * setAllFieldVisible(false) does.
	 */
	public void addVisibleField(String fieldKey) {
		fieldKey = fieldKey.toUpperCase();
		if (fieldKey.equals("-1")) {
			allFieldVisible = true;
		} else {
			mapVisibleField.add(fieldKey);
		}
	}

	public void removeVisibleField(String fieldKey) {
		fieldKey = fieldKey.toUpperCase();
		mapVisibleField.remove(fieldKey);
	}

	public boolean existsVisibleField(String fieldKey) {
		fieldKey = fieldKey.toUpperCase();
		return mapVisibleField.contains(fieldKey);
	}

	public void addEnableField(String fieldKey) {
		fieldKey = fieldKey.toUpperCase();
		if (fieldKey.equals("-1")) {
			allFieldEnable = true;
		} else {
			mapEnableField.add(fieldKey);
		}
	}

	public void removeEnableField(String fieldKey) {
		fieldKey = fieldKey.toUpperCase();
		mapEnableField.remove(fieldKey);
	}

	public boolean existsEnableField(String fieldKey) {
		fieldKey = fieldKey.toUpperCase();
		return mapEnableField.contains(fieldKey);
	}

	/**
	 * Blank or null keys are dropped before upper-casing, so an empty panel key read from a row
	 * never enters the set.
	 */
	public void addVisiblePanel(String panelKey) {
		if (StringUtil.isBlankOrNull(panelKey)) {
			return;
		}

		panelKey = panelKey.toUpperCase();
		if (panelKey.equals("-1")) {
			allPanelVisible = true;
		} else {
			mapVisiblePanel.add(panelKey);
		}
	}

	public void removeVisiblePanel(String panelKey) {
		panelKey = panelKey.toUpperCase();
		mapVisiblePanel.remove(panelKey);
	}

	public boolean existsVisiblePanel(String panelKey) {
		panelKey = panelKey.toUpperCase();
		return mapVisiblePanel.contains(panelKey);
	}

	public void addEnablePanel(String panelKey) {
		if (StringUtil.isBlankOrNull(panelKey)) {
			return;
		}

		panelKey = panelKey.toUpperCase();
		if (panelKey.equals("-1")) {
			allPanelEnable = true;
		} else {
			mapEnablePanel.add(panelKey);
		}
	}

	public void removeEnablePanel(String panelKey) {
		panelKey = panelKey.toUpperCase();
		mapEnablePanel.remove(panelKey);
	}

	public boolean existsEnablePanel(String panelKey) {
		panelKey = panelKey.toUpperCase();
		return mapEnablePanel.contains(panelKey);
	}

	/**
	 * Each clear method empties one set and leaves its all-flag untouched.
	 */
	public void clearAllVisibleField() {
		mapVisibleField.clear();
	}

	public void clearAllEnableField() {
		mapEnableField.clear();
	}

	public void clearAllVisiblePanel() {
		mapVisiblePanel.clear();
	}

	public void clearAllEnablePanel() {
		mapEnablePanel.clear();
	}

	/**
	 * When an all-flag is true, toRowSet writes that group as one "-1" row and clone skips that
	 * group's set.
	 */
	private boolean allFieldVisible = false;
	private boolean allFieldEnable = false;
	private boolean allOpt = false;
	private boolean allPanelVisible = false;
	private boolean allPanelEnable = false;

	/**
	 * Only sets the flag; the stored keys stay and are written again by toRowSet once the flag is
	 * turned off.
	 */
	public void setAllOpt(boolean b) {
		allOpt = b;
	}

	public boolean isAllOpt() {
		return allOpt;
	}

	public void setAllFieldVisible(boolean b) {
		allFieldVisible = b;
	}

	public boolean isAllFieldVisible() {
		return allFieldVisible;
	}

	public void setAllFieldEnable(boolean b) {
		allFieldEnable = b;
	}

	public boolean isAllFieldEnable() {
		return allFieldEnable;
	}

	public void setAllPanelVisible(boolean b) {
		allPanelVisible = b;
	}

	public boolean isAllPanelVisible() {
		return allPanelVisible;
	}

	public void setAllPanelEnable(boolean b) {
		allPanelEnable = b;
	}

	public boolean isAllPanelEnable() {
		return allPanelEnable;
	}

	/**
	 * The iterators hand out the live sets, so calling remove on them changes this object.
	 */
	public Iterator<String> iteratorVisible() {
		return mapVisibleField.iterator();
	}

	public Iterator<String> iteratorEnable() {
		return mapEnableField.iterator();
	}

	public Iterator<String> iteratorPanelVisible() {
		return mapVisiblePanel.iterator();
	}

	public Iterator<String> iteratorPanelEnable() {
		return mapEnablePanel.iterator();
	}
}
