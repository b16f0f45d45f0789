/*
 * Dispatches formula calls by case-insensitive identifier, either to the numbering and inventory
 * rules or to direct answers: the database type name, a business-system setting, or a constant
 * true. Unmatched identifiers yield null, and any throwable is passed to BKException.dealEx and
 * rethrown as what that returns. getNames publishes the identifiers from one lower-cased,
 * pipe-delimited list, which has to stay in step with the branches in eval.
 */
package com.vellelia.myerp.mid.BillBaseMid;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;

public class CFormula implements IMidFunction {

	private static final long serialVersionUID = 1L;

	@Override
	public Object eval(MBillContext oContext, String sIdentifier, Object[] objArray) {
		try{
			if (sIdentifier.equalsIgnoreCase("B_ExistNo")) {
				return MdlObjectRule.existNo(oContext);
		    } else if (sIdentifier.equalsIgnoreCase("B_GetNo")) {
		    	return MdlObjectRule.getNo(oContext, objArray);
		    } else if (sIdentifier.equalsIgnoreCase("B_InventoryHook")) {
		    	return MdlInventory.inventoryHook(oContext);
		    } else if (sIdentifier.equalsIgnoreCase("B_CheckVStock")) {
		    	return MdlInventory.checkVStock(oContext);
		    }  else if (sIdentifier.equalsIgnoreCase("B_GetBussInfo")) { //业务系统信息
		    	return GetBussInfo(oContext, objArray);	
		    } else if (sIdentifier.equalsIgnoreCase("B_GetDBType")) {
		    	// Maps the context's database-type code to a display name; any code not listed
		    	// gives "Unknown".
		    	switch(oContext.getEnumDBType().get()) {
		    	case EnumDBType.edbtDB2_V:
		    		return "DB2";
		    	case EnumDBType.edbtOracle_V:
		    		return "Oracle";
		    	case EnumDBType.edbtSQLServer_V:
		    		return "SQLServer";
		    	case EnumDBType.edbtMySQL_V:
		    		return "MySQL";
		    	case EnumDBType.edbtSybase_V:
		    		return "Sybase";
		    	default:
		    		return "Unknown";
		    	}
		    } else if (sIdentifier.equalsIgnoreCase("B_IsJavaVersion")) { 
		    	return true;
		    } else {
		    	return null;
		    }
		}catch(Throwable ex){
			throw BKException.dealEx(ex);
		}
	}
	
	private static final String FUNCTIONNAMES = "|B_ExistNo|B_GetNo|B_InventoryHook|B_CheckVStock|B_GetDBType|B_GetBussInfo|B_IsJavaVersion|".toLowerCase();
	
	@Override
	public String[] getNames() {
		return StringUtil.splitHasNVL(FUNCTIONNAMES, "|", false);
	}
	
	private Object GetBussInfo(MBillContext oContext, Object[] paras) throws Throwable{
		//业务系统信息
		//执行SQL返回
		BKRowSet rst = null;
		
		// The settings row is queried once per context and cached under the CorporationAccountWrap
		// attribute, so later calls in the same context reuse it without another query.
		if(oContext.getAttribute("CorporationAccountWrap") != null){
			rst = (BKRowSet)oContext.getAttribute("CorporationAccountWrap");
		}else{
			rst = oContext.getDBM().getResultSet("Select * From CP_CorporationAccountWrap where ID=10000");
			oContext.setAttribute("CorporationAccountWrap", rst);
		}
		
		Object oValue = null;
		
		if(rst.bkFirst()){
			// paras[0] names the column to read; if the row set is empty, oValue stays null.
			oValue = rst.bkGetObject(VariantConvertor.toString(paras[0]));
		}
		
		// A blank or null value falls back to the optional second argument, e.g. paras {"X", "N"}
		// returns "N" when column X is blank, while a single argument returns the blank value
		// itself.
		if(StringUtil.isBlankOrNull(oValue)){
			if(paras.length > 1){
				return paras[1];
			}
			
			return oValue;
		}
		return oValue;
	}
}
