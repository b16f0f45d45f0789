/*
 * Holds one right item's caption, tag, key, path, current, old and edit formulas and parent/sub
 * flags, with nested enums for role right, formula type and formula kind.
 */
package com.vellelia.myerp.billui.rights;

public class CItemRight{

	public enum eRoleRight {
		eAllowed, eRefused
	}

	static final String sIFBILLKEY = "IF(BILLKEY()=";

	
	String caption;
	String tag;
	String mFormula;
	String mOldFormula;
	String mEditFormula;
	String key;
	String path;
	boolean tSub;
	boolean tParent;

	public void pLoadData(String sPath, boolean bNewVersion, boolean bIncludeAllMenu) {
		
	}
	
	public enum FormulaType {
		OnlyNotHas, OtherType
	}
	
	public enum FormulaKind {
		StdKind, OtherKind
	}

}
