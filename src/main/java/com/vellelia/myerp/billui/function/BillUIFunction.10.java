package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billui.BillUIBiz.BillOptEntry;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.io.ModExcel;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.FormulaCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Parameter;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ParameterCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.TransferInterface;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WrapperExpressionInputUI;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.expression.ExpressionTranslater;
import com.vellelia.myerp.om.BillOmLib.CSort;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.HashMap;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class BillUIFunction implements IUIFunction, IUIFunction2 {
 
	
    /**
     * 增加文字表达式工具所需的表体行的公式参数参照
     * 先删除之前目标列表中的所有行，然后再插入xml文件中对应公式的参数及参数说明
     */
    public class AddParameter4ExpressionInputImpl implements IUIFunctionImpl {
         @Override
         public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

            String sFormulaName = VarUtil.toString(paras[0]); // 公式名称
            int lTgtGrid = VarUtil.toInt(paras[1]); // 公式参数参照表体

            //   没有此表体的数据源，就新建一个
            int tableIndex = ui.getMetaTable().GetTableIndexByGridIndex(lTgtGrid);
            // Rows cannot be inserted without a data source, so an empty one is built from the
            // field metadata.
            if (ui.getBillDoc().getRst(tableIndex) == null) {
                 ui.getBillDoc().setRst(tableIndex, ui.getMetaTable().MetaFields.generateADORst(tableIndex));
             }
           
            
            String sTgtKey = VarUtil.toString(paras[2]); // 公式参数参照 列Key

            
            String formulaXmlFileFie = "WageFormula.xml";
            
	        // A fourth parameter names a different formula file; otherwise WageFormula.xml is
	        // used.
	        if (paras.length >= 4) {
	        	formulaXmlFileFie = VarUtil.toString(paras[3]);
	        }
            
            // 获取公式xml文件
            FormulaCollection formulas = ExpressionTranslater.getFormulaData(formulaXmlFileFie).getFormulaCollection(); 

            int lOldGrid = VarUtil.toInt(ui.getActiveGrid());

            ui.setActiveGrid(lTgtGrid); // 转换目标表体

                //   删除全部行
                for (int i = ui.getLastDataRow(); i >= ui.getFirstDataRow(); i--) {
                     ui.setActiveRow(i);
                     ui.deleteRow();
                 }

                int nRow = -1;

                BillUIForm uiForm = ui.getBillUIForm();

                for (int i = 0; i < formulas.Count(); i++) {
                     Formula formula = (Formula) formulas.Item(i);
                     // Names match case-insensitively and only the first matching formula is used.
                     if (formula.Name.equalsIgnoreCase(sFormulaName)) {
                         ParameterCollection Parameters = formula.getParameters();
                        
                         for (int j = 0; j < Parameters.Count(); j++) {
                             nRow = uiForm.insertNewRowAfter(lTgtGrid, -1);
                             ui.setActiveRow(nRow);
                             ui.setValue(sTgtKey, ((Parameter) Parameters.Item(j)).Title);
                         }
                         break;
                     }
                 }
                

            ui.getBillUIForm().redrawGrid(lTgtGrid);

            // Only the active grid is restored; the active row stays on the last inserted row.
            ui.setActiveGrid(lOldGrid);

            return true;
         }
     }

    
    /**
     * Returns 0 unless the head field's ControlType is 0 and its component is a text component.
     */
    public class getCaretPositionImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nPosition = 0;
			String sKey = VarUtil.toString(paras[0]);
			BillMetaField oField = ui.getBillDoc().getMetaTable().HeadFields.Item(sKey);
			int constType = oField.ControlType.get();
			// 文本框
			if (constType == 0) {
				ControlUnit ctrl = ui.BFUI().getHeadCtrl(sKey);
				JComponent c = ctrl.toComponent();
				if (c instanceof JTextComponent) {
					nPosition = ((JTextComponent) c).getCaretPosition();
				}
			}
			return nPosition;
		}
	}
    
    /**
     * Moves the caret only for a ControlType 0 field with a text component; always returns true.
     */
    public class setCaretPositionImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sKey = VarUtil.toString(paras[0]);
			int nPosition= VarUtil.toInt(paras[1]);
			
			BillMetaField oField = ui.getBillDoc().getMetaTable().HeadFields.Item(sKey);
			int constType = oField.ControlType.get();
			// 文本框
			if (constType == 0) {
				ControlUnit ctrl = ui.BFUI().getHeadCtrl(sKey);
				JComponent c = ctrl.toComponent();
				if (c instanceof JTextComponent) {
					 ((JTextComponent) c).setCaretPosition(nPosition);
				}
			}
			return true;
		}
	}
    
    public class transferExpressionImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			
            // The expression is parsed into a tree and rewritten through the wage dialog's
            // TransferImp.
            String sExpression = VarUtil.toString(paras[0]);
            ExpressionParser parser = new ExpressionParser(sExpression);
            ExpNode root = parser.start();
            // 目标转换
            TransferInterface _transfer = WageExpressionInputDialog.TransferImp;
            String ret =WrapperExpressionInputUI.transferExpression(root, _transfer);
            return ret;
		}
    	
    }

    public class SetCellColorImpl implements IUIFunctionImpl {
         @Override
         public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
             String key = VarUtil.toString(paras[0]);
            BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(key);
             int gridIndex = oFld.GridIndex;
             int row = VarUtil.toInt(paras[1]);
             int col = ui.BFUI().getColumnIndexByKey(gridIndex, key);
        	 
             // Expects "r,g,b" such as "255,0,0"; fewer than three parts returns false without
             // change, extra parts are ignored. Non-numeric parts throw NumberFormatException, and
             // values outside 0-255 make Color throw IllegalArgumentException.
             String[] asRGB = StringUtil.split(VarUtil.toString(paras[2]),",");
             if(asRGB.length>2){
            	 int r = Integer.parseInt(asRGB[0]);
            	 int g = Integer.parseInt(asRGB[1]);
            	 int b = Integer.parseInt(asRGB[2]);
            	 Color c = new Color(r,g,b);
            	 ui.BFUI().setCellForeColor(gridIndex, row, col,c);
            	 return true;
             }
            
             return false;
         }
     }
    
    public class SetCellBackColorImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String key = VarUtil.toString(paras[0]);
           BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(key);
            int gridIndex = oFld.GridIndex;
            int row = VarUtil.toInt(paras[1]);
            int col = ui.BFUI().getColumnIndexByKey(gridIndex, key);
       	 
            // Same "r,g,b" rule as the foreground version: under three parts returns false.
            String[] asRGB = StringUtil.split(VarUtil.toString(paras[2]),",");

            if(asRGB.length>2){
           	 int r = Integer.parseInt(asRGB[0]);
           	 int g = Integer.parseInt(asRGB[1]);
           	 int b = Integer.parseInt(asRGB[2]);
           	 Color c = new Color(r,g,b);
           	 ui.BFUI().setCellBackColor(gridIndex, row, col,c);
           	 return true;
            }           
            return false;
        }
    }
    
    public class SetCellBackColorExImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            int gridIndex = VarUtil.toInt(paras[0]);

            int row = VarUtil.toInt(paras[1]);

            int col = VarUtil.toInt(paras[2]);

            String sColor = VarUtil.toString(paras[3]);
            // Commas are removed and "#" is prefixed before ColorUtil.toColor, so "FF,80,00"
            // becomes "#FF8000".
            sColor = "#" + sColor.replaceAll(",", "");
            Color c = ColorUtil.toColor(sColor);
            ui.BFUI().setCellBackColor(gridIndex, row, col, c);
            return true;
        }
    }
     
    // 获取默认列行号（行号，根据每个列表的起始行号而定，而不是根据数据库中取得的行号）
    private class DefaultRowNoImpl implements IUIFunctionImpl {
         @Override
         public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
             // 1-based and relative to the first data row: first data row 2 and active row 4 give
             // 3.
             return ui.getActiveRow() - ui.getFirstDataRow() + 1;
         }
     }
    
    /**
     * Sums one field's values across the rows of that field's grid and returns a BigDecimal, zero
     * when nothing is added.
     */
    private class GetTotalDataRowValueImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			 BigDecimal vResult = BigDecimal.ZERO;
			 
	         String sKey =  VarUtil.toString(paras[0]);

	         int lOldGrid = ui.getActiveGrid();

	         int lOldActiveRow = ui.getActiveRow();

	         BillMetaField oFld = ui.getMetaTable().MetaFields.Item(sKey);

	         int lNewGrid = oFld.GridIndex;

	         // 保存原来状态
	         BKRowSet rTempRst = ui.getBillDoc().getSubRst(lNewGrid);
	         BKBookmark vOldBmk = rTempRst.getBookMark();

	         ui.setActiveGrid(lNewGrid);
	         int nRow = ui.getFirstDataRow();
	         for (int i = nRow; i < ui.getLastDataRow(); i++) {
	             ui.setActiveRow(i);
	             // Rows with a null value add nothing to the total.
	             if (ui.getValue(oFld) != null) {
	                 Object value = ui.getValue(oFld);
	                 // ComBoBox型转换成Int整型
	                 BillHelper.ConvertValue(value, oFld);
	                 BigDecimal v2 = VarUtil.toBigDecimal(value);
	                 vResult = vResult.add(v2);
	             }
	         }
	         ui.setActiveGrid(lOldGrid);
	         ui.setActiveRow(lOldActiveRow);

	         // 还原原来指针状态
	         rTempRst.setBookMark(vOldBmk);

	         return vResult;
		}
    }
    
    // 报表明细列表数据刷新
    private class RptGridRefreshImpl implements IUIFunctionImpl {
    	@Override
    	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
    		int lGrid = 0;
    		// With no parameters the active grid is refreshed.
    		if(paras.length==0){
    			lGrid = ui.getActiveGrid();
    		}else{
    			lGrid = VarUtil.toInt(paras[0]);
    		}
            int lOldGrid = ui.getActiveGrid();
            int lOldRow = ui.getActiveRow();
            ui.setActiveGrid(lGrid);
    		
			// The RefreshGrid flag exists only for the duration of gridRefresh and is removed
			// right after it.
			if (ui.getBillDoc().paraDictionary.exists("RefreshGrid")) {
				ui.getBillDoc().paraDictionary.set("RefreshGrid", true);
			} else {
				ui.getBillDoc().paraDictionary.put("RefreshGrid", true);
			}
			ui.getBillUIForm().gridRefresh(true);
			ui.getBillDoc().paraDictionary.remove("RefreshGrid");
			// Only an editable form gets the pending new row set up after the refresh.
			if (!ui.getBillUIForm().isReadOnly()) {
				ui.getBillUIForm().setWillAddNewRow();
				ui.getBillUIForm().doWillAddNewRow();
			}
   		
            // 还原原来状态
                ui.setActiveGrid(lOldGrid);
                ui.setActiveRow(lOldRow);
                ui.redrawGrid(lGrid);
    		return null;
    	}
    }
    
    /**
     * Rebuilds a target grid with one row per distinct combination of group fields, holding the
     * summed values of the sum fields. Takes three colon-separated key lists: targets, group
     * fields, sum fields.
     */
    private class GenSumDataImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable {
			
            int lOldGrid = ui.getActiveGrid(); // 记录原grid

            int lOldRow = ui.getActiveRow(); // 记录原行号
            
            if(paras.length<3){
            	throw new BKError(12345,"","参数设置不对,请重新设置");
            }
            
            String[] asTgtFld = StringUtil.split(paras[0].toString(), ":"); // 目标字段(保存合计后的数据）

            String[] asSrcGrpFld = StringUtil.split(paras[1].toString(), ":");// 合计时的分组字段,或者说已明细的信息

            String[] asSrcSumFld = StringUtil.split(paras[2].toString(), ":");// 合计字段,被合计的字段

            int lCount = asTgtFld.length;

            int lGrpFld = asSrcGrpFld.length;

            int lSumFld = asSrcSumFld.length;

            // 目标字段要与源字段相对应
            if ((lGrpFld + lSumFld) != lCount || lGrpFld < 1 || lSumFld < 1) {
            	throw new BKError(12345,"","参数设置不对,参数2，参数3 数量不匹配。");
            }

            // 取行集
            BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();

            int lGrid = oTbl.GetGridIndexByTableIndex(oTbl.MetaFields.ItemNotNull(asSrcGrpFld[0]).getDBLocation());

            // 指定活动列表
            ui.setActiveGrid(lGrid);

            // 取行集数据
            BKRowSet rstFld = ui.getBillDoc().getRstNotNull(oTbl.MetaFields.ItemNotNull(asSrcGrpFld[0]).getDBLocation());

            // 保存旧过滤条件
            String sOldFilter = rstFld.getRowSetStatus();

            // With no source rows there is nothing to total; the grid and row are restored and
            // null is returned, unlike the true returned after a rebuild.
            if (rstFld.bkSize() <= 0) {
                ui.setActiveGrid(lOldGrid);
                ui.setActiveRow(lOldRow);
                return null;
            }

            // 合计处理
            // 第一步：取得相同维度的合伙汇总数据
            rstFld.bkFirst();
            HashMap<Integer, String> colGrp = new HashMap<Integer, String>();
            HashMap<String, Integer> colSumRow = new HashMap<String, Integer>();
            BigDecimal[] vSumValue1 = new BigDecimal[lSumFld];
            HashMap<Integer, BigDecimal[]> vSumValue = new HashMap<Integer, BigDecimal[]>();
            Integer lTgtRow = 0;
            BillMetaField srcField = null;
            while (!rstFld.bkIsAfterLast()) {
                String sGrpValue = "";
                // 分组处理
                for (int i = 0; i < lGrpFld; i++) {
                    srcField = oTbl.MetaFields.ItemNotNull(asSrcGrpFld[i]);

                    //日期类型特殊转换
                    Object value = rstFld.bkGetObject(srcField.DBColumnName);
                    // Date cells are formatted with the cell's own format before joining, so rows
                    // with the same displayed date fall into the same group.
                    if (srcField.ControlObj instanceof BillMetaUIGridCell
                        && ((BillMetaUIGridCell) srcField.ControlObj).CellType == EGridColType.eGCT_DATETIME) {
                        String sFormat =
                                         ((BillMetaUIGridCell) srcField.ControlObj).DateTimeFormat;
                        value = DateUtil.format(value, sFormat);
                    }

                    sGrpValue += "," + value;
                }

                // 字段明细
                sGrpValue = StringUtil.mid(sGrpValue, 1);

                // colGrp maps consecutive indices 0,1,2… to keys in first-seen order, so the
                // rebuild loop below can read it by index up to size().
                if (!colGrp.containsValue(sGrpValue)) {
                    colGrp.put(lTgtRow, sGrpValue);

                    // 初始化分组和合计值
                    for (int i = 0; i < lSumFld; i++) {
                        vSumValue1[i] =
                                        rstFld.bkGetBigDecimal(oTbl.MetaFields.ItemNotNull(asSrcSumFld[i]).DBColumnName);
                    }
                    // The clone is required because vSumValue1 is reused for every new group;
                    // storing the array itself would make all groups share one set of totals.
                    vSumValue.put(lTgtRow, vSumValue1.clone());
                    // 加入索引
                    colSumRow.put(sGrpValue, lTgtRow);

                    // 移动行号
                    lTgtRow = lTgtRow + 1;
                }
                // 生成明细
                else {

                    // An existing group only accumulates; its row index comes from colSumRow, the
                    // reverse of colGrp.
                    BigDecimal[] data = vSumValue.get(VarUtil.toInt(colSumRow.get(sGrpValue)));
                    // 累加金额
                    for (int i = 0; i < lSumFld; i++) {

                        data[i] =
                                  data[i].add(rstFld.bkGetBigDecimal(oTbl.MetaFields.ItemNotNull(asSrcSumFld[i]).DBColumnName));
                    }
                    vSumValue.put(colSumRow.get(sGrpValue), data);
                }

                rstFld.bkNext();
            }
            rstFld.bkFirst();
            
            //原来没有行的话数量不对
            if (ui.getActiveGridRows() == 0) {
                ui.setActiveGrid(lOldGrid);
                ui.setActiveRow(lOldRow);
                return null;
            }

            // 取得生成明细的行集表
            ui.setActiveGrid(oTbl.GetGridIndexByTableIndex(oTbl.MetaFields.ItemNotNull(asTgtFld[0]).getDBLocation()));

            int lRows = ui.getActiveGridRows();
            if (lRows <= 0) {
                ui.setActiveGrid(lOldGrid);
                ui.setActiveRow(lOldRow);
                return null;
            }

            // 删除所有行,因为要重新生成合计数据
            for (int lRow = lRows; lRow >= ui.getFirstDataRow(); lRow--) {
                ui.getBillForm().removeRow(ui.getActiveGrid(), lRow);
            }

            // 重新获取
            rstFld = ui.getBillDoc().getRstNotNull(oTbl.MetaFields.ItemNotNull(asTgtFld[0]).getDBLocation());

            if (rstFld.bkSize() > 0) {
                rstFld.bkFirst();
            }

            // 清空行集
            for (int lRow = rstFld.bkSize() - 1; lRow >= 0; lRow--) {
                rstFld.bkDeleteRow();
                rstFld.bkNext();
            }

            // 第五部：合计明细处理
            // 第六步：按汇总维重写行集

            String[] vValue = null;
            // Adds one row per group in first-seen order, writing group values first and then the
            // totals.
            for (int lRow=0; lRow < colGrp.size(); lRow++) {
                ui.setActiveRow(ui.getLastDataRow());
                ui.addNewRow();
                // 分组明细
                vValue = StringUtil.splitVB(colGrp.get(lRow),",");

                if (vValue.length > 0) {
                    for (int i = 0; i < lGrpFld; i++) {
                        ui.setValue(asTgtFld[i], true,true,BillHelper.ConvertValue(vValue[i],
                                                        oTbl.MetaFields.Item(asTgtFld[i])));
                    }
                }

                // 合计明细
                BigDecimal[] data = vSumValue.get(lRow);
                for (int i = lGrpFld; i < lCount; i++) {
                	   ui.setValue(asTgtFld[i], true,true,BillHelper.ConvertValue(data[i - lGrpFld],
                                                       oTbl.MetaFields.Item(asTgtFld[i])));
                }

            }

            // 还原原来状态
            ui.setActiveGrid(lOldGrid);
            ui.setActiveRow(lOldRow);
            // 还原原来过滤方式
            ui.getBillDoc().getRstNotNull(oTbl.MetaFields.ItemNotNull(asSrcGrpFld[0]).getDBLocation()).setRowSetStatus(sOldFilter);

            return true;
		}
    }
    
    /**
     * 表体重新生成后调用，删除数据行
     * 
     * @param [lActiveGrid] 当前所处的grid
     * @param [lFirstDataRow] 第一个数据行
     */
    private class DeleteGridDataRowImpl implements IUIFunctionImpl {
         @Override
         public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
             int lActiveGrid = VarUtil.toInt(paras[0]);
             int lFirstDataRow = VarUtil.toInt(paras[1]);
             
             int lOldActiveGrid = ui.getActiveGrid();
             int lOldActiveRow = ui.getActiveRow();
             ui.setActiveGrid(lActiveGrid);
             // 先从末尾删除行
             int lRowCount = ui.getActiveGridRows(); // 删除前获得行数
             for (int i = lRowCount; i >= lFirstDataRow; i--) {
                 ui.setActiveRow(i);
                 ui.deleteRow();
             }
             ui.setActiveGrid(lOldActiveGrid);
             ui.setActiveRow(lOldActiveRow);
             
             return true;
         }
     }
     
     /**
      * 导出Excel模板
      */
     private class ExportExcelTemplateImpl implements IUIFunctionImpl {
		 @Override
		 public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			 ModExcel.exportExcelTemplate(ui, (String)paras[0]);
			 return true;
		 }
	 }
	 private class DetailCategoryImpl implements IUIFunctionImpl {
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
		{
			String text = "";
			// Returns the row numbers from first to last data row inclusive, comma-separated; rows
			// 2 to 4 give "2,3,4", and -1 gives "".
			int gridIndex = VarUtil.toInt(paras[0]);
			if(gridIndex != -1)
			{
				int start = ui.getFirstDataRow(gridIndex);
				int end = ui.getLastDataRow(gridIndex);
				for(int i=start;i<=end;i++)
					text += Integer.toString(i)+",";
				if(!text.isEmpty())
					text = text.substring(0,text.length()-1);
			}
			return text;
		}
	 }
     /**
      * 增量保存列表排序字段
      * @params [GridIndex],[FldKey]
      */
     private class AppendGridSortFldImpl implements IUIFunctionImpl {
		 @Override
		 public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			 int lGridIndex = VarUtil.toInt(paras[0]);
			 String sFldKeys = VarUtil.toString(paras[1]);
			 BillMetaFieldCollection oFldCol = ui.getBillDoc().getMetaTable().MetaFields;
			
			 String[] asFldKey = StringUtil.split(sFldKeys, ":");
			 BillMetaField[] aoSortFld = new BillMetaField[asFldKey.length]; //待排序字段
			 Boolean[] aIsAsc = new Boolean[asFldKey.length]; //顺序标识
			 
			 for (int i = 0; i < asFldKey.length; i++){
				 aoSortFld[i] = oFldCol.Item(asFldKey[i]);
			 }
			 
			 // With only two parameters every field sorts ascending.
			 if (paras.length == 2){
                 for (int i = 0; i < asFldKey.length; i++)   //默认升序
                     aIsAsc[i] = true;  
			 }else{
				 //按字段来指定顺序
				 String[] aTmp = StringUtil.split(VarUtil.toString(paras[2]), ":");
				 // Flags pair with keys by position; keys without a flag keep a null entry, and
				 // more flags than keys throws ArrayIndexOutOfBoundsException.
				 for (int i = 0; i < aTmp.length; i++)
                     aIsAsc[i] = VarUtil.toBoolean(aTmp[i]);
			 }
			 
			 CSort oCSort = ui.GetGridSort(lGridIndex);
			 oCSort.SetSortByFld(aoSortFld, aIsAsc);
			 
			 return true;
		 }
	 }
     
     private class SetRowForeColorImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGrid = VarUtil.toInt(paras[0]);
			int nRow = VarUtil.toInt(paras[1]);
			String sColor = paras[2].toString();
			// paras[2] is parsed by ColorUtil.parseColorByDec; the row colour is set whatever the
			// grid's active state.
			Color foreColor = ColorUtil.parseColorByDec(sColor);
			ui.BFUI().setRowForeColor(nGrid,nRow, foreColor);
			return true;
		}
     }
     
private class SetRowBackColorImpl implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int nGrid = VarUtil.toInt(paras[0]);
			int nRow = VarUtil.toInt(paras[1]);
			String sColor = paras[2].toString();
			Color backColor = ColorUtil.parseColorByDec(sColor);
			ui.BFUI().setRowBackColor(nGrid,nRow, backColor);
			return true;
		}
}

private class GetFilterByMultiDicValueImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		return BillOptEntry.GetFilterByMultiDicValue(ui, VarUtil.toString(paras[0]));
	}
}

private class FillGridAllDataImpl implements IUIFunctionImpl {
	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		int lOldGrid = ui.getActiveGrid();
		// The grid is made active only around ShowAllRows and then switched back.
		ui.setActiveGrid(VarUtil.toInt(paras[0]));
		ui.getBillUIForm().ShowAllRows();
		ui.setActiveGrid(lOldGrid);
		return true;
	}
}
     
}
