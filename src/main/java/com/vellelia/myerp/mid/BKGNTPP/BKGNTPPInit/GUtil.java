/*
 * Helpers for building text and reading typed entries from name-to-value maps. UtlSPrintf formats
 * with java.util.Formatter after turning every argument into a String. UtlDicArgN and UtlDicArgD
 * return a default for a missing name, or throw BKError 25101 when absence is not allowed.
 * ExistCorpWrap and getCorpWrap are built on UtlDicArgN.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EPlanEditStatus;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;

public class GUtil {
	
	/**
     * 组织新的字符串文本
     * @param vFormats 格式文本
     * @param aArguments 参数
     * @return 组合新的字符串文本
     */
	public static String UtlSPrintf(Object vFormats, Object... aArguments) {
		return UtlSPrintfV(vFormats, aArguments);
	}
	public static String UtlSPrintfV(Object vFormats, Object[] vArray) {
		String sFormats = VariantConvertor.toString(vFormats);
		
		// 转换boolean类型：true为1，false为0
		vArray = vArray.clone();
		// The array is cloned first, so the caller's array is left unchanged. Each value then
		// becomes a String, with booleans written as 1 or 0, which is why every %d below has to
		// become %s.
		for(int i = 0; i < vArray.length; i++) {
			Object v = vArray[i];
			if(v instanceof BigDecimal) {
				v = ((BigDecimal)v).toString();
			} else if(v instanceof Boolean) {
				v = ((boolean)v)?"1":"0";
			} else if(v instanceof EPlanEditStatus) {
				v = ((EPlanEditStatus)v).toString();
			} else if(v instanceof EItemType) {
				v = ((EItemType)v).toString();
			} else {
				v = VariantConvertor.toString(v);
			}
			vArray[i] = v;
		}
		//用%s代替%d
		sFormats = sFormats.replaceAll("[%][d]", "%s");
		// For example, "%d of %s" with 3 and true becomes "%s of %s" with "3" and "1", giving "3
		// of 1".
		return new Formatter().format(sFormats, vArray).toString();
	}

    /**
     * 取临时文件（未实现，始终返回空字符串）
     * @param sPrefix 前缀
     * @param sPath 目录
     * @return 空字符串
     */
	public static String UtlGetTempFile(String sPrefix, String sPath) {
        return "";
    }
    
    /**
     * 取零时刻（即日期为0，时间为0）
     * @return   取零时刻（日期为0，时间为0）
     */
	public static Date UtlZeroTime() {
	        // Zero milliseconds from the Java epoch. It is the default date UtlDicArgD returns for
	        // a missing name.
	        return new Date(0);
	    }
	
	/**
     * 替换SQL值中的单引号为两单引号，避免SQL语法问题
     * @param sValue 输入字符串
     * @return 返回
     */
	public static String UtlFixSqlValue(String sValue) {
		return StringUtil.replace(sValue, "'", "''");
	}
    
    /**
     * 取参数数组中的值
     * @param dicArgs 参数中的值数值
     * @param sName 参数名称
     */
	public static int UtlDicArgN(HashMap<String, Object> dicArgs, String sName) {
        return UtlDicArgN(dicArgs, sName, true, 0);
	}
	public static int UtlDicArgN(HashMap<String, Object> dicArgs, String sName, Boolean bIgnoreAbsence, int nDefault) {
        // A missing name returns nDefault unless bIgnoreAbsence is false, in which case BKError
        // 25101 is thrown.
        if(!dicArgs.containsKey(sName)) {
            if(!bIgnoreAbsence) {
            	throw new BKError(25101, "UtlDicArgN", "没有提供参数sName");
            }
            return nDefault;
        }
        
        Object vValue = dicArgs.get(sName);
        // A value that is present but that StringUtil does not count as numeric throws, with the
        // name and the value in the message.
        if (!StringUtil.isNumeric(vValue)) {
            throw new BKError(25101, "UtlDicArgN", UtlSPrintf("参数[%s]的值[%s]不是正确的数值类型。", sName, vValue));
        }
        return VariantConvertor.toInt(vValue);
    }
	 
	/**
     * 取参数数组中的值
     * @param dicArgs 参数中的值
     * @param sName 参数名称
     */
	public static Date UtlDicArgD(HashMap<String, Object> dicArgs, String sName) {
        return UtlDicArgD(dicArgs, sName, true, UtlZeroTime());
    }
	public static Date UtlDicArgD(HashMap<String, Object> dicArgs, String sName, Boolean bIgnoreAbsence, Date nDefault) {
        if(!dicArgs.containsKey(sName)) {
            if(!bIgnoreAbsence)  {
            	throw new BKError(25101, "UtlDicArgN", "没有提供参数sName");
            }
            return nDefault;
        }
        Object vValue = dicArgs.get(sName);
        // Numeric values are first converted to an int and then to a Date. Any other value goes
        // straight to VariantConvertor.toDate.
        if(StringUtil.isNumeric(vValue))
        {
        	return VariantConvertor.toDate(VariantConvertor.toInt(vValue));
        }
        return VariantConvertor.toDate(vValue); 
    };

   /** 
    * 取就参数中是否包括符合条件的记录号（仅判断是否存在，不返回值）
    * @param dicOptions DIC参数列表
    * @return 存在返回TRUE
    */
	public static Boolean ExistCorpWrap(HashMap<String, Object> dicOptions) {
        // A missing CorpWrap reads as 0 through the two-argument UtlDicArgN, so absent or 0 gives
        // false. Any other number gives true, and a non-numeric value throws.
        int iCorpWrap = UtlDicArgN(dicOptions, "CorpWrap");
    	if(iCorpWrap == 0) {
    		return false;
    	} else {
    		return true;
    	}
	}
    
   /** 
    * 取就参数中符合条件的记录号
    * @param dicOptions DIC参数列表
    * @return 返回记录号
    */
	public static int getCorpWrap(HashMap<String, Object> dicOptions) {
		// Reads the "didian" entry. A missing entry yields 0, and a non-numeric one throws
		// BKError.
		return UtlDicArgN(dicOptions, "didian");
    }
}
