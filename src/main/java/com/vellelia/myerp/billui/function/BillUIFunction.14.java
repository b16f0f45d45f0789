package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIItemFormula;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.subopt.SetGridBehavior;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BooleanUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.expand.ExpandBill;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import java.math.BigDecimal;
import java.util.Date;

/*
 * Inner implementations that evaluate bill UI functions, such as reading
 * push start rows, initialising combo boxes and address lists, reading
 * field captions, computing discounts and units, and calculating expanded
 * grid values.
 */
public class BillUIFunction implements IUIFunction, IUIFunction2 {

	private class GetTgtPushStartRowImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			if (ui.getBillParent() != null){
				/*
				 * 计算转单下来的目标行起始行：目标表格只有一行时取首个数据行，否则取当前活动行。
				 */
				int nGrid = ui.getBillParent().getActiveGrid();
				// An optional first parameter gives the grid index in place of the parent's active
				// grid.
				if (paras.length != 0)
				{
					nGrid = VarUtil.toInt(paras[0]);
				}
				if ((ui.getBillParent().getBillDoc().getMetaTable().GetGridCount() > 0) && (nGrid > -1))
				{
					// A target grid with one row or fewer starts at its first data row.
					if (ui.getBillParent().getGridRows(nGrid)<=1)
					{
						return ui.getBillParent().getFirstDataRow(nGrid);
					}
					else
					{
						return ui.getBillParent().getActiveRow();
					}
				}
				else
				{
					// -1 means there is no start row: there is no grid, or the grid index is
					// negative.
					return -1;
				}
			}else
			{
				return -1;
			}
		}
	}
	
	private class ParentKeyIDImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			BillViewer o = ui.getBillParent();
			boolean b = false;
			// A single parameter "1" selects the direct parent's Key2ID for multi-bills. Otherwise
			// the grandparent's is used.
			if(paras.length == 1 && paras[0].toString().equals("1"))
				b = true;
			if(ui.getBillDoc().getMetaTable().TableType == EBillTableType.ebttMultiBill){
				if(b)
					return o.getBillDoc().getMetaTable().Key2ID;
				else if(o.getBillParent() != null)
					return o.getBillParent().getBillDoc().getMetaTable().Key2ID;
			}else{
				if(o != null)
					return o.getBillDoc().getMetaTable().Key2ID;
			}
			// Returns 0 when no matching parent exists.
			return 0;
		}
	}
	
	private class GetDicBrowseItemKeyImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			return ui.getDicBrowseItemKey();
		}
	}
	
	private class InitItemPropCmbImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			Object rtn = null;
			
			BillMetaLinkedTable metaTable = ui.getMetaTable();
			String sCmbKey = (String) paras[0];
			String sItemKey = (String) paras[1];
			Integer nID = (Integer) paras[2];
			String sItemProp = (String) paras[3];
			String sItemValue = null;
			int paraLength = paras.length;
			// The value column is read only with exactly five parameters. With six or more,
			// paras[4] is ignored and only the filter is used.
			if(paraLength == 5)
				sItemValue = (String) paras[4];
			String sFilter = null;
			if(paraLength > 5)
				sFilter = (String) paras[5];
			
			BillUIForm uiForm = ui.getBillUIForm();
			BillForm billForm = uiForm.getBillForm();
			// Returns null, not "", when the combo does not exist yet.
			if(!billForm.existsHead(sCmbKey)) //cmb尚未创建，直接返回
				return rtn;
			BillMetaField fld = metaTable.MetaFields.Item(sCmbKey);
			if (fld.ControlType == EControlType.etCOMBOBOX || fld.ControlType == EControlType.etLISTBOX)
			{
				//不是list或者cmb时，不执行 clearCmb
				billForm.clearCmb(sCmbKey);
			}
			IDictionary oDics = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
			// An unknown dictionary ID returns "" after the combo has been cleared.
			if (!oDics.existsItem(nID.intValue())) {
				return "";
			}

			Object v = null;
			Object [] vValue = null;
			
			String sFilterKey = null;
			String sFilterValue = null;
			Object [] vFilterValue = null;
			
			v = (Object)oDics.getFieldValue(nID.intValue(), sItemProp);
			if(sItemValue != null && !sItemValue.isEmpty())
			{
				vValue  = (Object[]) oDics.getFieldValue(nID.intValue(), sItemValue);
			}
			if(sFilter!=null && !sFilter.isEmpty())
			{
				// The filter has the form key=value. The part after '=' is compared ignoring case.
				int equalPos = sFilter.indexOf('=');
				sFilterKey = sFilter.substring(0, equalPos-1);
				sFilterValue = sFilter.substring(equalPos+1);
				vFilterValue = (Object[])oDics.getFieldValue(nID.intValue(),sFilterKey);
			}
			
			if (v == null) {
				return "";
			}

			Object[] vv = null;
			// A single value is wrapped into a one-element array so the loop below treats both
			// shapes alike.
			if (v instanceof Object[]) {
				vv = (Object[])v;
			} else {
				vv = new Object[1];
				vv[0] = v;
			}
			if (vv.length == 0) {
				return "";
			}

			int count = vv.length;
			
			Object vKey = null;
			Object vFilterTemp = null;
			Boolean bFilter = false;
			vKey = oDics.getCtlDefValue(nID, sItemProp, false);
			rtn = "";

			for (int n=0; n < count; n++) {
				if (vKey.equals(vv[n]))
				{
					rtn = vv[n];
				}
				if(vFilterValue != null && vFilterValue.length>0)
				{
					// Rows whose filter value differs are skipped and not added to the list. rtn
					// may already have been set from such a row above.
					if(!VarUtil.toString(vFilterValue[n],"").equalsIgnoreCase(sFilterValue))
						continue;
					else
					{
						if(vFilterTemp == null || vFilterTemp.equals(""))
							vFilterTemp = vv[n];
						rtn = vFilterTemp;
						// Once a row has matched the filter, bFilter stays true, so every later
						// item passed to the list is marked selected.
						bFilter = true;
					}
				}
				if (fld.ControlType == EControlType.etCOMBOBOX || fld.ControlType == EControlType.etLISTBOX)
				{
					String sCaption = VarUtil.toString(vv[n], "");
					boolean bSelected = vKey.equals(vv[n])||bFilter;
					String sValue = "";
					// Only style 2 uses the value column. Otherwise every item gets an empty
					// value, and the return value is the caption rather than the value.
					if(metaTable.MetaFields.Item(sCmbKey).getMetaUIComboBox().Style.get() == 2)
					{
						if(vValue!=null && vValue.length!=0)
						{
							sValue = VarUtil.toString(vValue[n], "");
							if (vKey.equals(vv[n]))
							{
								rtn = vValue[n];
							}
						}
					}
					billForm.appendCmbItem(sCmbKey, sValue, sCaption, bSelected);
				}
			}
			// The combo is marked as filled only after all items have been added.
			billForm.setCmbInited(sCmbKey, true);
			return rtn;
		}
	}
	
	private class GetDefPropImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			return BillUIItemFormula.getProp(ui, paras, null);
		}
	}
	private class InitAddressCmbImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {	
			String sCmbkey = ""+paras[0];
			String sItemKey = ""+paras[1];
			// A blank ID returns "" before the ID is converted.
			if(StringUtil.isBlankOrStrNull(""+paras[2]))
				return "";
			int lID = VarUtil.toInt(paras[2]);
			String sItemProp = ""+paras[3];
			ControlUnit ctrl = ui.getBillUIForm().getBillForm().getHeadCtrl(sCmbkey);
			IDictionary oDics = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui) , sItemKey);
			Object v = (Object)oDics.getCtlValue(lID, sItemProp);
			assert v instanceof Object[];
			// vs[0] holds keys and vs[1] captions, in parallel arrays. The loop is bounded by the
			// captions' length.
			Object[] vs = (Object[])v;
			if (vs.length == 0 || StringUtil.isBlankOrNull(vs[0]) || StringUtil.isBlankOrNull(vs[1]))
			{
				return "";
			}
			Object vKey = null;
			String pInitAddressCmb = "";
			vKey = oDics.getCtlDefValue(lID, sItemProp, false);
			
			IUnitCombobox  unitCombobox = (IUnitCombobox)ctrl.getType();
			for (int n=0; n < ((Object[])vs[1]).length; n++) {
				// Returns the caption whose key equals the default value, or "" if none does.
				if (vKey.equals(((Object[])vs[0])[n])) pInitAddressCmb = ""+((Object[])vs[1])[n]; 
				
				unitCombobox.addItem(""+((Object[])vs[0])[n], ""+((Object[])vs[1])[n]);
			}
			return pInitAddressCmb;
		
		}
	}
	private class SetGridBehaviorImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			String spara = "";
			for(Object obj: paras){
				// Joins all parameters with commas. For example, (1, "A", true) becomes
				// "1,A,true".
				if(spara.length()>0) spara +=",";
					spara += ""+ obj;
			}
			new SetGridBehavior().pSetGridBehavior(ui, spara);
			return true;
		}
	}
	
	private class GetFieldCaptionImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			String caption = null;
			String sFieldKey = ""+paras[0];
			// A second parameter is a bill type ID, and the caption is read from that bill's
			// metadata. A third parameter is returned when that caption is empty.
			if(paras.length > 1)
			{
				//按单据类型取其他单据中字段的标题
				int billType = VarUtil.toInt(paras[1]);
				String billKey = BillKey2ID.getBillKeyByID(billType);
				BillMetaField metaField = BillUIHelp.getMetaTable(billKey).MetaFields.Item(sFieldKey);
				if(metaField == null)
					return "";
				caption = metaField.Caption;
				if((caption == null || caption.length() == 0) && paras.length > 2)
					return ""+paras[2];
			}
			else
			{
				caption = ((BillMetaField)ui.getMetaTable().MetaFields.Item(sFieldKey)).Caption;
			}
			return caption;
		}
	}
	
	private class SetUIOptEnableImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			ui.getBillUIForm().SetUIOptEnable(paras[0].toString());
			return true;
		}
	}
	
	private class GetDefunitImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {
			String billtype = (String) paras[0];
			BillMetaField oFld = null;
			BillDocument doc = ui.getBillDoc();
			BillMetaLinkedTable metaTable = doc.getMetaTable();
			String sUnitKey = "Mtlunit1";
			// An explicit second parameter overrides the default key. Without it, grid 1 uses
			// "MtlUnit1_Grid1" when that field exists.
			if(paras.length>1)
				sUnitKey = (String) paras[1];
			else if(ui.getActiveGrid() == 1 && metaTable.MetaFields.exists("MtlUnit1_Grid1"))
				sUnitKey = "MtlUnit1_Grid1";
			oFld = metaTable.MetaFields.Item(sUnitKey);
			IDictionary dic = ui.getDictionary(oFld);
			Integer id = (Integer)ui.getValue(oFld.getItemFieldKey());
			// Unit IDs are in the same order as the flag arrays read in setUnitKey.
			Object y = dic.getFieldValue(id.intValue(), "Mtlunit1.UnitID");
			
			if(billtype.equalsIgnoreCase("SALEUNIT"))//销售单位
			{
				setUnitKey(ui, id, dic, "Mtlunit1.BaseSale", sUnitKey, y);
			}
			else if(billtype.equalsIgnoreCase("STOCKUNIT"))//库存单位
			{
				setUnitKey(ui, id, dic, "Mtlunit1.BaseStock", sUnitKey, y);
			}
			else if(billtype.equalsIgnoreCase("WAREUNIT"))//仓储单位
			{
				setUnitKey(ui, id, dic, "Mtlunit1.BaseWare", sUnitKey, y);
			}
			else if(billtype.equalsIgnoreCase("DEFAULTUNIT"))//默认单位
			{
				setUnitKey(ui, id, dic, "Mtlunit1.ISDefault", sUnitKey, y);
			}
			// An unrecognised bill type changes nothing. The result is always null.
			return null;
		}
		
		private void setUnitKey(BillViewer ui, int id, IDictionary dic, String sFieldkey, String sUnitKey, Object UnitID) throws Throwable
		{
			Object value = dic.getFieldValue(id, sFieldkey);
			if(value != null)
			{
				Object [] valuedim = VarUtil.toObjectArray(value);
				Object [] unitiddim= VarUtil.toObjectArray(UnitID);
				// The first unit whose flag is true is written, and the method stops. If no flag
				// is true, the field is unchanged.
				for(int i=0; i<valuedim.length; i++)
				{
					Object con = valuedim[i];
					if(BooleanUtil.shallowCheckVariable(con, false))
					{
						ui.setValue(sUnitKey,  false, false, unitiddim[i]);
						return;
					}
				}
			}
		}
	}
	
		
	
	//业务伙伴单据相关公式
    private class GetCurrencyTypeImpl implements IUIFunctionImpl{
        @Override
        public Object eval(BillViewer ui, String functionName, Object[] paras)
                throws Throwable {
        	Integer currency = (Integer)ui.getValue("Currency");
        	// The currency is filled from the dealer only when it is unset or not positive.
        	if(currency != null && currency.intValue()>0)
        		return null;
        	IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui) , "Dealer");
        	String sDlrID = VarUtil.toString(ui.getValue((String)paras[0]), null);
			Integer id = Integer.parseInt(sDlrID);
			Integer coinID = VarUtil.toInt(dic.getFieldValue(id.intValue(), "CoinID"));
			if(coinID != null && coinID.intValue() >= 0)
        		ui.setValue("Currency", false, false, coinID);
			return null;
		}
	}
	
	
	
	//取客户或供应商的折扣和单价
	
	private class SetDiscountImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras)
				throws Throwable {	
			
			// Positions of field keys in paras. For example, paras[4] names the field holding the
			// material ID.
			int LNG_UNITID = 0;
			int LNG_DISCOUNTTYPE = 1;
			int LNG_CURRENCYTYPE = 2;
			int LNG_PRICE = 3;
			int LNG_MATERIALID = 4;
			int LNG_DEALERID = 5;
			int LNG_AMOUNT = 6;
			int LNG_DISCOUNTRATE = 7;
			int LNG_DISCOUNT = 8;

			Integer lDisCountType=null;
			RefParameter<BigDecimal> discountRate = new RefParameter<BigDecimal>();	
			RefParameter<BigDecimal> disCount = new RefParameter<BigDecimal>();		
			Date currentDate = null;
			BigDecimal price=null;
			BigDecimal taxRate=null;
			
			currentDate = (Date)ui.getValue("BillDate");
			Integer intValue=(Integer) ui.getValue((String)paras[LNG_MATERIALID]);
			
			if (intValue==null) return null;
			if (intValue<=0) return null;
			
			if(VarUtil.toInt(paras[LNG_DISCOUNTTYPE])==1)
			{
				lDisCountType = DiscountUtil.getCustomerDisCount(
						App.getEnv(ui)
						,(Integer)ui.getValue((String)paras[LNG_MATERIALID])
						,(Integer)ui.getValue((String)paras[LNG_DEALERID])
						,currentDate
						,VarUtil.toBigDecimal(ui.getValue((String)paras[LNG_AMOUNT]))
						,(Integer)ui.getValue((String)paras[LNG_UNITID])
						,discountRate
						,disCount);
				
				price = DiscountUtil.getCustomerPrice(
						(Integer)ui.getValue((String)paras[LNG_MATERIALID])
						,(Integer)ui.getValue((String)paras[LNG_DEALERID])
						,currentDate
						,VarUtil.toBigDecimal(ui.getValue((String)paras[LNG_AMOUNT]))
						,(Integer)ui.getValue((String)paras[LNG_UNITID])
						,(Integer)ui.getValue((String)paras[LNG_CURRENCYTYPE]),ui);
				
			}else{
				
				Integer nMaterialID =(Integer)ui.getValue((String)paras[LNG_MATERIALID]);
				// In the supplier branch, missing IDs are passed on as -1.
				int     meterialID  = (nMaterialID==null?-1:nMaterialID);
				Integer nDealerID   =(Integer)ui.getValue((String)paras[LNG_DEALERID]);
				int     dealerID    = (nDealerID==null?-1:nDealerID);
				Integer	nUnitID		=(Integer)ui.getValue((String)paras[LNG_UNITID]);
				int unitID	= (nUnitID==null?-1:nUnitID);
				Integer nCurrencyType = (Integer)ui.getValue((String)paras[LNG_CURRENCYTYPE]);
				int     currencyType = (nCurrencyType==null?-1:nCurrencyType);
				
				BigDecimal dAmount = VarUtil.toBigDecimal(ui.getValue((String)paras[LNG_AMOUNT]));
				
				lDisCountType = DiscountUtil.getSuppliterDicCount(
						App.getEnv(ui)
						,meterialID 
						,dealerID 
						,currentDate
						,dAmount
						,unitID
						,discountRate
						,disCount);
				
				price = DiscountUtil.getSupplierPrice(meterialID 
						,dealerID 
						,currentDate
						,dAmount
						,unitID
						,currencyType,ui);
					taxRate = DealerUtil.getDealerTaxRate(
								App.getEnv(ui)
								,meterialID
								,dealerID
								,-1);
					// A rate of -1 means none was found, so TaxRate is left unchanged.
					if(taxRate.compareTo(BigDecimal.valueOf(-1)) != 0)
					{
						ui.setValue("TaxRate", false, false, taxRate);
					}
					

			}

	
			BigDecimal oldPrice = VarUtil.toBigDecimal(ui.getValue((String)paras[LNG_PRICE]));
				// A non-zero looked-up price always overwrites the field. A null or zero price is
				// written only when the old price is empty or zero, so an existing price is kept.
				if (price != null && (price == null || price.signum() != 0)) {
					ui.setValue((String)paras[LNG_PRICE], true, false, price);
				} else if (oldPrice == null || (oldPrice != null && oldPrice.signum() == 0)) {
					ui.setValue((String)paras[LNG_PRICE], true, false, price);
				}
				BigDecimal SDCr = null;
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui) , "Supplier");
				SDCr =  VarUtil.toBigDecimal(dic.getFieldValue(intValue.intValue(), "SupplierDTL.StockDcRate"));
			
			// Type 1 means rate mode and the amount is cleared. A zero amount falls back to the
			// supplier stock rate when that rate is non-zero. Otherwise amount mode applies and
			// the rate is cleared.
			if(lDisCountType.equals(1))
			{
				ui.setValue((String)paras[LNG_DISCOUNTRATE], true, false, discountRate.getValue());
				ui.setValue((String)paras[LNG_DISCOUNT], false, false, 0);
				
				
			}else if(disCount.refValue.signum()==0)
			{
				if (SDCr.signum() != 0) {
					ui.setValue((String)paras[LNG_DISCOUNTRATE], true, false, SDCr);
					ui.setValue((String)paras[LNG_DISCOUNT], false, false, 0);
				}
			} 
			else{
					ui.setValue((String)paras[LNG_DISCOUNT], false, false, disCount.getValue());
					ui.setValue((String)paras[LNG_DISCOUNTRATE], true, false, BigDecimal.ZERO);
				}

			return null;
		}
	}
	
	
	private class CheckGridFieldImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras) throws Throwable
		{
			BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(paras[0].toString());
			boolean bTempValue = true;
			
			// Only fields on data rows are checked. Head fields always return true.
			if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow)
			{
				// The loop below moves the active grid and row, so both are saved here and
				// restored after it.
				int lOldActiveGrid = ui.getActiveGrid();
				int lOldActiveRow  = ui.getActiveRow();
				
				ui.setActiveGrid(oFld.GridIndex);
				for(int i=ui.getFirstDataRow(); i<=ui.getActiveGridRows(); i++)
				{
					ui.setActiveRow(i);
					// checkCell is called before the && with the running result, so every row is
					// still checked after a failed row; the result is true only if all rows pass.
					bTempValue = ui.getBillUIForm().checkCell(oFld, (Object)ui.getValue(paras[0].toString())) && bTempValue;
				}
				
				ui.setActiveGrid(lOldActiveGrid);
				ui.setActiveRow(lOldActiveRow);
			}
			
			return bTempValue;
		}
	}
	


	private class CalcExpandValueImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String functionName, Object[] paras) throws Throwable
		{
			BillMetaField oCurFld = ui.GetCurFld();
			BillDocument oBillDoc = ui.getBillDoc();
			
			int gridIndex = oCurFld.GridIndex;
			BillMetaUIGrid oUIGrid = oBillDoc.getMetaTable().getUIGrid(gridIndex);
			BKRowSet rst = oBillDoc.getRst(oUIGrid.ExpandTblIndex);
			// Moves the expand row set to the active row so the _RowDataFilter read belongs to
			// that row.
			rst.setBookMark(ui.getBillUIForm().getRowBookMark(gridIndex, ui.getActiveRow()));
			String sDataRowFilter = rst.bkGetString("_RowDataFilter");
			sDataRowFilter = sDataRowFilter == null? "" : sDataRowFilter;
			String sFldFilter = "";
			ExpandBill expandBill = ui.expandBill;
			sFldFilter = expandBill.getExpandColFilter(gridIndex, oCurFld.getColIndexInExpandedGrid());
			sFldFilter = sFldFilter == null? "" : sFldFilter;
			
			int rowIndex = ui.getActiveRow();
			//参数从第二个开始是成对的字段及取值
			for(int i=1; i<paras.length; i+=2)
			{
				// paras[0] is the column to sum. From index 1 the parameters come in key, value
				// pairs, so the count must be odd.
				String key = VarUtil.toString(paras[i]);
				// A pair with an empty key is skipped.
				if(key.length() > 0)
				{
					String sFilter = key + "=" + paras[i+1].toString();
					boolean bReplace = false;
					if(expandBill.existExpandSrcKey(oCurFld, gridIndex, rowIndex, key))
					{
						String sReplacedFilter = key + "=" + expandBill.getExpandSrcValue(oCurFld, gridIndex, rowIndex, key);
						// If the column's expand filter already fixes this key to the source
						// value, that term is swapped in place so the key appears once. For
						// example, "Color=Red and Size=M" with pair Size, L becomes "Color=Red and
						// Size=L".
						if(sFldFilter.indexOf(sReplacedFilter) >= 0)
						{
							bReplace = true;
							
							sFldFilter = StringUtil.replaceAll(sFldFilter, sReplacedFilter, sFilter);
						}
					}
					
					if(!bReplace)
					{
						sFldFilter += (sFldFilter.length() > 0 && sFilter.length() > 0 ? " and " : "") + sFilter;
					}
				}
			}
			// The row filter comes first, joined by " and " only when both parts are non-empty.
			// For example, "A=1" and "B=2" give "A=1 and B=2", and "" with "B=2" gives "B=2".
			sFldFilter = sDataRowFilter + (sDataRowFilter.length() > 0 && sFldFilter.length() > 0 ? " and " : "") + sFldFilter;
			
			// The filter built from the expand table is applied to the grid's data table, where
			// the sum is taken.
			rst = oBillDoc.getRst(oUIGrid.TableIndex);
			String sRstStatus = rst.getRowSetStatus();
			rst.setFilter(sFldFilter);
			// With no matching rows the loop does not run and the result is zero.
			if(rst.bkSize() > 0)
				rst.bkBeforeFirst();
			
			BigDecimal calcExpandValue = BigDecimal.ZERO;
			while(rst.bkNext())
			{
				calcExpandValue = calcExpandValue.add(rst.bkGetBigDecimal(paras[0].toString()));
			}
			
			// Puts back the row set status read before setFilter, so summing does not leave the
			// data table in the filtered status.
			rst.setRowSetStatus(sRstStatus);
			
			return calcExpandValue;
		}
	}

	
}
