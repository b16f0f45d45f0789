/*
 * Holds all right data for one role in five data sets (menu, operation, dictionary, extend and
 * mobile) and moves it between those sets and BKRowSet rows. Metadata rows are routed by their
 * META_TYPE string through a static name-to-code map, which init must fill before toMetaObject
 * runs. Dictionary data travels separately, through toDataObject and toDataRowSet. clone gives a
 * copy of every set, either for the same role ID or for a new one.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.HashMap;

public class RoleRightData {

	RoleRightData(int id) {
		roleID = id;
	}

	public ExtendRightDataSet extendRightDataSet = new ExtendRightDataSet();
	public MenuRightDataSet menuRightDataSet = new MenuRightDataSet();
	public OperationRightDataSet optRightDataSet = new OperationRightDataSet();
	public DicRightDataSet dicRightDataSet = new DicRightDataSet();
	public MobileRightDataSet mobileRightDataSet = new MobileRightDataSet();
	/**
	 * Defaults to -1, the same value that clone treats as "keep the current ID".
	 */
	protected int roleID = -1;

	void setRoleID(int id) {
		roleID = id;
	}

	int getRoleID() {
		return roleID;
	}

	public ExtendRightDataSet getExtendRightDataSet() {
		return extendRightDataSet;
	}

	public void setExtendRightDataSet(ExtendRightDataSet extendRightDataSet) {
		this.extendRightDataSet = extendRightDataSet;
	}

	public MenuRightDataSet getMenuRightDataSet() {
		return menuRightDataSet;
	}

	public void setMenuRightDataSet(MenuRightDataSet menuRightDataSet) {
		this.menuRightDataSet = menuRightDataSet;
	}

	public OperationRightDataSet getOptRightDataSet() {
		return optRightDataSet;
	}

	public void setOptRightDataSet(OperationRightDataSet optRightDataSet) {
		this.optRightDataSet = optRightDataSet;
	}

	public DicRightDataSet getDicRightDataSet() {
		return dicRightDataSet;
	}

	public void setDicRightDataSet(DicRightDataSet dicRightDataSet) {
		this.dicRightDataSet = dicRightDataSet;
	}

	public MobileRightDataSet getMobileRightDataSet() {
		return mobileRightDataSet;
	}

	public void setMobileRightDataSet(MobileRightDataSet mobileRightDataSet) {
		this.mobileRightDataSet = mobileRightDataSet;
	}

	public static HashMap<String, Integer> getMapMetaType() {
		return mapMetaType;
	}

	/**
	 * Replacing the map bypasses init, which only fills the map while it is null, so whatever is
	 * set here decides how toMetaObject routes rows.
	 */
	public static void setMapMetaType(HashMap<String, Integer> mapMetaType) {
		RoleRightData.mapMetaType = mapMetaType;
	}

	// MetaType
	static final int AllMenuRight = 0;
	static final int OperationRight = 1;
	static final int FieldRight_Enable = 2;
	static final int FieldRight_Visible = 3;
	static final int ExtendRight = 4;
	static final int MobileRight = 5;
	static final int PanelRight_Enable = 6;
	static final int PanelRight_Visible = 7;

	public static int getAllmenuright() {
		return AllMenuRight;
	}

	public static int getOperationright() {
		return OperationRight;
	}

	public static int getFieldrightEnable() {
		return FieldRight_Enable;
	}

	public static int getFieldrightVisible() {
		return FieldRight_Visible;
	}

	public static int getExtendright() {
		return ExtendRight;
	}

	public static int getMobileright() {
		return MobileRight;
	}

	public static int getPanelrightEnable() {
		return PanelRight_Enable;
	}

	public static int getPanelrightVisible() {
		return PanelRight_Visible;
	}

	/**
	 * True only when all five sets are empty, the dictionary set included.
	 */
	boolean isEmpty() {
		return extendRightDataSet.size() == 0 && menuRightDataSet.size() == 0 && optRightDataSet.size() == 0 && dicRightDataSet.size() == 0
				&& mobileRightDataSet.size() == 0;

	}

	/**
	 * Passing -1 keeps this role's ID. For example, clone(-1) on role 7 gives a copy for role 7,
	 * while clone(9) gives the same cloned sets under role 9.
	 */
	RoleRightData clone(int newRoleID) {
		if (newRoleID == -1) {
			newRoleID = roleID;
		}
		RoleRightData data = new RoleRightData(newRoleID);

		data.menuRightDataSet = menuRightDataSet.clone();
		data.optRightDataSet = optRightDataSet.clone();
		data.dicRightDataSet = dicRightDataSet.clone();
		data.extendRightDataSet = extendRightDataSet.clone();
		data.mobileRightDataSet = mobileRightDataSet.clone();
		return data;
	}

	protected static HashMap<String, Integer> mapMetaType = null;

	/**
	 * Fills the static META_TYPE map once; later calls leave an existing map untouched, including
	 * one supplied through setMapMetaType.
	 */
	static void init() {
		if (null == mapMetaType) {
			mapMetaType = new HashMap<String, Integer>();
			mapMetaType.put("AllMenuRight", AllMenuRight);
			mapMetaType.put("OperationRight", OperationRight);
			mapMetaType.put("FieldRight_Enable", FieldRight_Enable);
			mapMetaType.put("FieldRight_Visible", FieldRight_Visible);
			mapMetaType.put("ExtendRight", ExtendRight);
			mapMetaType.put("MobileRight", MobileRight);
			mapMetaType.put("PanelRight_Enable", PanelRight_Enable);
			mapMetaType.put("PanelRight_Visible", PanelRight_Visible);
		}
	}

	/**
	 * Reads META_TYPE and sends the row to the matching set; field and panel rows pass 1 for
	 * Enable and 0 for Visible. An unknown type makes mapMetaType.get return null, and unboxing
	 * that null throws. A map that init has not filled also throws. Any Throwable is printed and
	 * turned into false.
	 */
	boolean toMetaObject(BKRowSet rst) {
		String metaType = null;
		try {
			metaType = rst.bkGetString("META_TYPE");

			int metaTypeID = mapMetaType.get(metaType);
			switch (metaTypeID) {
			case AllMenuRight:
				menuRightDataSet.toSingleObject(rst, roleID);
				break;
			case OperationRight:
				optRightDataSet.toSingleOptObject(rst, roleID);
				break;
			case FieldRight_Enable:
				optRightDataSet.toSingleFieldObject(rst, roleID, 1);
				break;
			case FieldRight_Visible:
				optRightDataSet.toSingleFieldObject(rst, roleID, 0);
				break;
			case ExtendRight:
				extendRightDataSet.toSingleObject(rst, roleID);
				break;
			case MobileRight:
				mobileRightDataSet.toSingleObject(rst, roleID);
				break;
			case PanelRight_Enable:
				optRightDataSet.toSinglePanelObject(rst, roleID, 1);
				break;
			case PanelRight_Visible:
				optRightDataSet.toSinglePanelObject(rst, roleID, 0);
				break;
			}

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean toDataObject(BKRowSet rst) {
		return dicRightDataSet.toSingleObject(rst, roleID);
	}

	/**
	 * Writes the four metadata sets in order and stops at the first one that returns false, so the
	 * sets after it are not written; the dictionary set is written by toDataRowSet instead.
	 */
	boolean toMetaRowSet(BKRowSet rst) {
		return menuRightDataSet.toRowSet(rst, roleID) && optRightDataSet.toRowSet(rst, roleID) && extendRightDataSet.toRowSet(rst, roleID)
				&& mobileRightDataSet.toRowSet(rst, roleID);
	}

	boolean toDataRowSet(BKRowSet rst) {
		return dicRightDataSet.toRowSet(rst, roleID);
	}
}
