/*
 * Shows or hides a fixed set of basic-unit quantity, price and amount fields that are not in the
 * bill head. It then resizes each grid affected by the change once. The show/hide flag comes from
 * a UI expression in the first parameter. Stock bills skip some of the price fields when the
 * B_ChkStockBill expression is true.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.Iterator;
import java.util.TreeSet;

public class SetVisibleExpandField implements SubOpt {
	
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		   BillViewer ui = context.getBillViewer();
		
		   String[] paras = StringUtil.splitHasNVL(opt.getParas(), ",");
		   
           // The first character of paras[0] is dropped, and the rest is evaluated as a UI
           // expression. For example, "=Value(X)" evaluates "Value(X)". The result becomes the
           // Boolean flag.
           Boolean IsShow=VariantConvertor.toBoolean(ui.evaluateUIExp(paras[0].substring(1)));
           
           pSetVisibleExpandField(ui,IsShow);
	}
	
    private  void pSetVisibleExpandField(BillViewer oUIDoc,Boolean IsShow) throws Throwable {

          BillDocument oBillDoc = oUIDoc.getBillDoc();
          // Candidate field keys, separated by semicolons. A key that does not exist in the bill's
          // meta table is skipped.
          String sKey = "BegBasicQty;BasicUnitID;UnitRate;BasicQty;BasicPrice;BasicDiscount;BasicSum;BasicTax;BasicMoney;DHookBasicMoney"
                  + ";BasicUnitID2;UnitRate2;BasicQty2"
                  + ";SubBasicUnitID;SubUnitRate;SubBasicQty"
                  + ";BasicBeforeDiscTaxPrice;BasicBeforeDiscNoTaxPrice"
                  + ";BasicCostPrice;BasicCostMoney";
          
          // 库存单据中这些字段在 B_ChkStockBill 为真时不处理
          String sStockBillKey = ";BasicBeforeDiscTaxPrice;BasicBeforeDiscNoTaxPrice"
		  				   + ";BasicDiscount;BasicPrice;BasicSum;BasicTax"
		  				   + ";BasicCostPrice;BasicCostMoney";
          // Holds the grid indexes returned by setFieldVisible. As a set, it collapses duplicates,
          // so a grid holding several of these fields is resized only once.
          TreeSet<Integer> map = new TreeSet<Integer>();  
          {
              String[] v = StringUtil.splitEx(sKey, ";", false);

              BillMetaField oFld = null;

              for (int i = 0; i < v.length; i++)
            {
                  if (oBillDoc.getMetaTable().MetaFields.exists(v[i]))
                 {
                    oFld = oBillDoc.getMetaTable().MetaFields.Item(v[i]);
                    // Fields located in the bill head are never changed here.
                    if (oFld.getUILocation() != EBillFieldLocation.ebflHead)
                   {
                        // The object key is compared case-insensitively to "STOCKBILL". Only that
                        // document type runs the B_ChkStockBill check, which is evaluated again
                        // for each matching field.
                        if (oBillDoc.getObjectKey().toUpperCase().equals("STOCKBILL"))
                        {
                       	 boolean b = VariantConvertor.toBool(oUIDoc
                                    .evaluateUIExp("B_ChkStockBill(Value(BillTypeID),{})"));
                        	 // A case-insensitive substring test. The key list starts with ";", so
                        	 // every real match is at index 1 or later and passes the > 0 test.
                        	 if(  b && sStockBillKey.toUpperCase().indexOf(v[i].toUpperCase())> 0)
                            	 continue;
                        }
                                
                       map.add(oUIDoc.getBillUIForm().setFieldVisible(
                                 oBillDoc.getMetaTable().MetaFields.Item(v[i]),
                                 IsShow.booleanValue(), false));
                 }
                 }
          }
          }
          Iterator<Integer> it=map.iterator();
          while(it.hasNext())
          {
        	   int i=it.next();
        	  // A return value of -1 is skipped and never triggers a grid resize.
        	  if(i!=-1)
        	  {
        		  oUIDoc.getBillForm().forceGridResize(i);
        	  }
          }

  }

}
