/*
 * Defines shared constants: a package prefix string, two option-map keys, and a block of error
 * codes all offset from one base.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

public class modPPConst {
	public static final String MID_CLASS_PREFIX = "com.vellelia.myerp.mid.BKGNTPP.";

	public static final String PP_CORPWRAPKEY = "CorpWrap";
	/**
	 * The providers use this key both to look up run options and as the column name in their SQL
	 * filters.
	 */
	public static final String PP_DIDIANKEY = "didian";
	
    /**
     * The other codes derive from 25101: for example, NOT_SUPPORTED is 25102, LOCK_COLLISION is
     * 25110, NEED_DATA is 25126 and NEED_FILE is 25301.
     */
    public static final int PP_ERR_INVALID_ARGS = 25101;
    public static final int PP_ERR_NOT_SUPPORTED = PP_ERR_INVALID_ARGS + 1;

    public static final int PP_ERR_NEED_FILE = PP_ERR_INVALID_ARGS + 200;
    public static final int PP_ERR_NEED_DATA = PP_ERR_INVALID_ARGS + 25;
    public static final int PP_ERR_INVALID_DATA = PP_ERR_INVALID_ARGS + 100;
    
    public static final int PP_ERR_LOCK_COLLISION = PP_ERR_INVALID_ARGS + 9;
    
    public static final int PP_ERR_NOT_EXIST = PP_ERR_INVALID_ARGS + 27;
    public static final int PP_ERR_CANT_CREATE = PP_ERR_INVALID_ARGS + 28;
    


 }
