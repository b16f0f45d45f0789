/*
 * Provides two UI formula functions that read a property of a dictionary item for a bill viewer.
 * One looks the item up by ID, the other by code. eval lower-cases the requested name and
 * dispatches to the implementation registered under it in a static map, so names match
 * case-insensitively and unknown names throw. Both implementations choose the dictionary from
 * paras[0]: a field of the current bill's meta table when one has that key, otherwise a table of
 * the global bill metadata. Array results are reduced to one element, and misses yield empty
 * strings.
 */
package com.vellelia.myerp.ui.BillUIEx;

import com.vellelia.myerp.billform.type.UnitDict;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.util.TreeMap;

/**
 * 单据UI模型的公式实现
 */
public class CAlarmFormula implements IUIFunction {

	private static final long serialVersionUID = 1L;

	/**
	 * The map is static and shared, so each new instance re-puts the same two keys. As a TreeMap
	 * it keeps them sorted for getNames.
	 */
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	public CAlarmFormula() {
		init();
	}

	private void init() {
		mapFuncImpl.put("GetItemPropByID".toLowerCase(), new GetItemPropByIDImpl());
		mapFuncImpl.put("GetItemPropByCode".toLowerCase(), new GetItemPropByCodeImpl());
	}
	
	@Override
	public String[] getNames() {
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		// Keys are stored lower-case in init, so lower-casing here makes "getitempropbyid" and
		// "GetItemPropByID" reach the same implementation.
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(ui, f, paras) ;
	}

	/**
	 * paras holds [0] a field or table key, [1] the item ID and [2] the property name, optionally
	 * followed by [3] a match property and [4] a match value.
	 */
	private class GetItemPropByIDImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int iItemID = VarUtil.toInt(paras[1]) ;
			if (iItemID <= 0)
			{
				return "" ;
			}
			int lCount = paras.length;
			// With only two parameters there is no property name, so the call falls through to an
			// empty string.
			if(lCount > 2){
				IDictionary oDic = null;
				IFilterData filterData = null;
				
				BillMetaField metaFld = ui.getBillDoc().getMetaTable().MetaFields.Item((String)paras[0]);
				boolean inUI = false;
				if(metaFld == null){
					BillMetaTable metaTbl = BillUIHelp.getBillMetaData().MetaTables.Item((String)paras[0]);
					oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), metaTbl.Key);
				}else{
					oDic = ui.getDictionary(metaFld);
					// For a bill field, the form's unit filter, when present, is passed to every
					// lookup below.
					UnitDict unitDict = (UnitDict)ui.getBillUIForm().getUnitType(metaFld) ;
					if (unitDict != null) {
						filterData = unitDict.getFilterData() ;
					}
					
					inUI = true;
				}
				
				Object fieldValue = null;
				if(inUI){
					fieldValue = oDic.getFieldValue(iItemID,(String)paras[2],filterData);
				}else{
					fieldValue = oDic.getFieldValue(iItemID,(String)paras[2]);
				}
				// Five parameters: the list under paras[3] is scanned for paras[4], and the
				// matching index picks from fieldValue. For example, values {10, 20} and paras[4]
				// "20" return fieldValue[1]. Values are compared as ints when both sides are
				// numeric, otherwise with String.equals. No match gives "".
				if(lCount == 5){ //根据其他条件获取
					Object otherFieldValue = null;
					if(inUI){
						otherFieldValue = oDic.getFieldValue(iItemID,(String)paras[3],filterData);
					}else{
						otherFieldValue = oDic.getFieldValue(iItemID,(String)paras[3]);
					}
					
					if(otherFieldValue instanceof Object[]){
						Object[] values = (Object[])otherFieldValue;
						int count  = values.length;
						for(int l = 0; l < count; l++){
							if(StringUtil.isNumeric(paras[4]) && StringUtil.isNumeric(values[l])){
								if(VariantConvertor.toInt(paras[4]) == VariantConvertor.toInt(values[l])){
									return ((Object[])fieldValue)[l].toString();
								}
							}else{
								if(((String)paras[4]).equals(values[l])){
									assert fieldValue instanceof Object[];
									return ((Object[])fieldValue)[l].toString();
								}
							}
						}
					}
				}else{
					// Any count other than five, including four, returns the scalar as text or the
					// first element of an array.
					if(!(fieldValue instanceof Object[])){
						return fieldValue.toString();
					}else{
						return ((Object[])fieldValue)[0].toString();
					}
				}
						
			}
			return "";
		}
	}
	
	/**
	 * paras holds [0] a field or table key, [1] the item code and [2] the property name, with an
	 * optional [3] naming the match mask.
	 */
	private class GetItemPropByCodeImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int lCount = paras.length;
			if (lCount < 3)
			{
				return "" ;
			}
	        String sItemCode = (String)paras[1] ;
	        if (StringUtil.isBlankOrNull(sItemCode)) {
	        	assert(false) ;
	        	return "" ;

	        }
	        EnumItemMatchMask eMask = EnumItemMatchMask.eimmDefualt;
	        if (lCount > 3) {
	        	eMask = EnumItemMatchMask.parse((String)paras[3]) ;
	        }
	        // Braces around the code are stripped, so "{A01}" becomes "A01". An exact "{}" becomes
	        // empty and skips the lookup, while "{" alone stays unchanged.
	        int iLength = sItemCode.length() ;
	        if (iLength > 2)
	        {
	        	if (sItemCode.substring(0, 1).equalsIgnoreCase("{") &&
	               sItemCode.substring(iLength-1, iLength).equalsIgnoreCase("}"))
	            {
	                sItemCode = sItemCode.substring(1, iLength-1) ;
	            }
	        }
	        else if (iLength == 2 && sItemCode.equalsIgnoreCase("{}"))
	        {
	            sItemCode = "" ;
	        }
					
			IDictionary oDic = null;
			BillMetaField metaFld = ui.getBillDoc().getMetaTable().MetaFields.Item((String)paras[0]);
			if(metaFld == null){
				BillMetaTable metaTbl = BillUIHelp.getBillMetaData().MetaTables.Item((String)paras[0]);
				oDic = BKDictionarys.getDictInstance(App.getEnv(ui), metaTbl.Key);
			}else{
				oDic = ui.getDictionary(metaFld);
			}
			
			// Turns on full caching and reloads the dictionary before locate. This setting stays
			// on the dictionary object after the call.
			if (!oDic.isCacheAll()) {
				oDic.setCacheAll(true) ;
				oDic.refresh(0) ;
			}
			
			int iRID = -1 ;
			if (sItemCode.length() > 0) {
				iRID = oDic.locate(sItemCode, "Code", null, eMask) ;
			}
			String sr = "" ;
			// Only a positive located ID counts as a hit; -1 also stands for an empty code.
			if (iRID > 0) {
				Object fieldValue = null ;
				fieldValue = oDic.getFieldValue(iRID, (String)paras[2]) ;
				if(!(fieldValue instanceof Object[])){
					sr = fieldValue.toString();
				}else{
					sr = ((Object[])fieldValue)[0].toString();
				}
			} else {
				// On a miss, asking for the ID property (in any case) returns "-1", and any other
				// property returns "".
				if (((String)paras[2]).equalsIgnoreCase("ID")) {
					sr = "-1" ;
				}
			}
			return sr ;
		}

	}
	
	
}
