package com.vellelia.myerp.billui;

import com.vellelia.myerp.Favorite.FavoriteGridColumnTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGridBorderTool;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.intf.IUnitMultiColumnLabel;
import com.vellelia.myerp.billform.intf.IUnitText;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridCellFormat;
import com.vellelia.myerp.billmeta.BillMetaUIGridCellFormats;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

import java.awt.Color;
import java.awt.Font;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillUIForm implements IChildForm, IBillFormChevronCallback,IYIGOContainer{
	
	ShowArea curShowArea;  //将要显示到的地方
	
	protected BillViewer billViewer;
	protected BillForm billForm;
	

	private int mlActiveGrid = 0;

	
	private void pShowFixCell(BillMetaUIGrid metaGrid,BillMetaUIGridRow metaRow, ArrayList<BillMetaField> asFixRowColKey, int lGridIndex, int lRow, boolean bSubTotal) throws Throwable
	{
		BillMetaField oFld = null;
		BillFormGrid2 formGrid = (BillFormGrid2) billForm.getGrid(lGridIndex);
		BillFormTableModel2 tm = (BillFormTableModel2) billForm.getGrid(lGridIndex).getModel();

		int columnCount = tm.getColumnCount();
		//合并单元格等操作
		BillMetaUIGridCellFormats metaCellFormats = metaRow.MetaUIGridCellFormats;
		if(null != metaCellFormats) {
			int formatCount = metaCellFormats.Count();
			BillMetaUIGridCellFormat format = null;
			BillMetaUIFont uiFont = null;
			
			//设置边线
			BillFormGridBorderTool borderTool = new BillFormGridBorderTool(formGrid.getInnerGrid());
			
			for(int formatIndex=0;formatIndex<formatCount;formatIndex++) {
				format = metaCellFormats.Item(formatIndex);	//单元格格式
				// Formats pointing outside the model's columns are ignored.
				if(null == format || format.ColumnIndex < 0 || format.ColumnIndex >= columnCount) {
					continue;
				}
				// The merge is applied before extendCellSpanByMerge so the returned span covers
				// the merged block, and the borders are drawn around the whole block.
				tm.mergeCell(lRow, format.ColumnIndex, format.MergedRowSpan, format.MergedColumnSpan);
				
				//单元格字体
				uiFont = format.UIFont;
				if(null != uiFont) {
					Font font = uiFont.getFont();
					if(null == font) {
						font = uiFont.getDefaultFont(null);
					}
					tm.setCellFont(lRow, format.ColumnIndex, font);
				}
				
				//合并
				CellSpan2 cellSpan = tm.extendCellSpanByMerge(lRow, format.ColumnIndex);
				borderTool.setBorderForMerge(cellSpan.left, cellSpan.top, cellSpan.right, cellSpan.bottom, 
						format.LeftBorder != 0, format.TopBorder != 0, format.RightBorder != 0, format.BottomBorder != 0, 
						format.LeftBorder, format.TopBorder, format.RightBorder, format.BottomBorder);
				
				if (null != format.HAlign) {
					formGrid.setCellHAlignment(lRow, format.ColumnIndex, format.HAlign);
				}
				
				if(null != format.VAlign) {
					formGrid.setCellVAlignment(lRow, format.ColumnIndex, format.VAlign);
				}
				
				if(format.VerticalText) {
					formGrid.setCellVerticalText(lRow, format.ColumnIndex, true);
				}
				
				//设置单元格背景色及前景色
				if(null != format.BackColor) {
					tm.setCellBackColor(lRow, format.ColumnIndex, format.BackColor);
				}
				
				if(null != format.ForeColor) {
					tm.setCellForeColor(lRow, format.ColumnIndex, format.ForeColor);
				}
				
				// The format text is written last, into the top-left cell of the merge.
				tm.setValueAt(format.Text, lRow, format.ColumnIndex);
			}
			
		}
		IUnitType unitType = null;
		
		ArrayList<BillMetaField> fixFields = asFixRowColKey;
		
		//设置控件是否可用
		this.pSetFixRowEnable(lGridIndex, lRow, fixFields);

		//设置调换列值
		FavoriteGridColumnTool tool = FavoriteGridColumnTool.getInstance(this.billViewer.getMetaTable().Key);

		Env env = App.getEnv(billViewer);
		if (metaGrid.EnableSwapColumn) {
			fixFields = tool.getSwapColFields(env, lGridIndex, asFixRowColKey);
		}
		
		List<BillMetaField> globalDefaultFields = null;
		
		for (int l = 0; l < fixFields.size(); l++) {
			if (fixFields.get(l) != null) {
				oFld = fixFields.get(l);
				BillMetaUIGridCell oFixCell = (BillMetaUIGridCell) oFld.ControlObj;

				// A result of -1 means this field has no cell in the row, so nothing is set up for
				// it.
				int lCol = this.pGetFixCellIndex(lGridIndex, l);
				if (lCol != -1) {
					EControlType controlType = EGridColType.getEControlTypeFromEGridColType(oFixCell.CellType);	//将表格列类型对应为控件类型
					unitType = UnitFactory.getInstance().newUnitType(controlType, oFld.FieldType, true, false,null);
					unitType.setEnumHorizontalAlignment(oFixCell.getHAlignment());
					
					formGrid.setCellType(lRow, lCol, unitType);
					
					if (controlType == EControlType.etMULTICOLUMNLABEL){	//多列标签
						IUnitMultiColumnLabel multiColumnLabel = (IUnitMultiColumnLabel) unitType;
						multiColumnLabel.setColumnAngles(oFixCell.ColumnAngles);
					}
					tm.addOtherColumnKey(oFld.Key, oFld, lRow, lCol);
					
					
					BillMetaUIFont metaFont = oFld.getUIFont();
					if(null != metaFont) {
						Font font = metaFont.getFont();
						if(null == font) {
							Font gridFont = formGrid.getFont();
							font = metaFont.getDefaultFont(gridFont);
						}						
						if(null != font)
							formGrid.setCellFont(lRow, lCol, font);
					}else
					{
						// A field without a UI font resets the cell font to null rather than
						// keeping an earlier one.
						formGrid.setCellFont(lRow, lCol, null);
					}					

					String backColor = oFixCell.Background;
					if (backColor != null && !backColor.isEmpty()) {
						String[] colors = StringUtil.split(backColor, ",");
						// The colour is three comma-separated hex parts for red, green and blue.
						// For example, "FF,80,0" gives Color(255,128,0). Fewer than three parts or
						// a part above FF throws.
						Color color = new Color(new BigInteger(colors[0], 16).intValue(), new BigInteger(colors[1], 16).intValue(), new BigInteger(colors[2], 16).intValue());
						formGrid.setCellBackColor(lRow, lCol, color);
					}

					String ForeColor = oFixCell.Color;
					if (ForeColor != null && !ForeColor.isEmpty()) {
						String[] colors = StringUtil.split(ForeColor, ",");
						Color color = new Color(new BigInteger(colors[0], 16).intValue(), new BigInteger(colors[1], 16).intValue(), new BigInteger(colors[2], 16).intValue());
						formGrid.setCellForeColor(lRow, lCol, color);
					}

					this.setGridEditMask(tm, oFld, oFld.FieldType, unitType);
					
					// The value is written only when the show area accepts the field, and each
					// accepted field is closed with endShowField.
					if(curShowArea != null && curShowArea.prepareShowField(oFld))
					{
						this.showFieldInFixRow(oFld,lRow);
						curShowArea.endShowField(oFld);
					}
				}
			} else {
                // A null entry is a gap at position l. It gets an empty label if it has no type
                // yet, is disabled, and is registered with an empty key so every column has an
                // entry.
                unitType = formGrid.getCellInternalType(lRow, l);
                if (null == unitType) {
                    formGrid.setCellType(lRow, l, tm.getEmptyLabelType());
                }
				formGrid.setCellEnabled(lRow, l, false);
				tm.addOtherColumnKey("", null, lRow, l);
			}
		}

		//设置单元格是否可用
		this.pSetFixRowCellEnable(lGridIndex, lRow, fixFields);
		
	}
	
	private void showFieldInFixRow(BillMetaField oFld,int lRow) throws Throwable
	{
		int gridIndex = oFld.GridIndex;
		int colIndex = oFld.getColIndexInExpandedGrid();
		colIndex = this.pGetFixCellIndex(gridIndex, colIndex);
		
		Object vData = billViewer.getBillDoc().GetFieldValueByObject(oFld);
		
		if(vData == null)
		{
			if(hasFldDefaultValue(oFld)){
		    	try{
		    		vData = getFldDefaultValue(oFld,lRow);
		    	}catch(Throwable e)
		    	{
					// For reports a failing default expression is shown as an error in the cell
					// and the method stops. For other tables the error is rethrown.
					if(billViewer.getMetaTable().TableType == EBillTableType.ebttReport)
					{
						showErrorInReportCell(vData, e, gridIndex, lRow, colIndex);
						return;
					}else{
						throw e;
					}
		    	}
			}
		}
		
		BillMetaUIGridCell oFixCell = ((BillMetaUIGridCell)oFld.ControlObj);
	    // A label with no value falls back to the field caption, and the label text is translated
	    // before display.
	    if(vData == null && oFixCell.CellType == EGridColType.eGCT_LABEL)
	    {
	    	vData = oFld.Caption;
	    }
		//标签字段显示之前进行多语言翻译
		if(oFixCell.CellType == EGridColType.eGCT_LABEL){
			vData = App.t(this.getMetaKey(), VarUtil.toString(vData), App.getEnv(billViewer));
		}		
		
		fillData(gridIndex, lRow, colIndex, oFld, vData);
				
	}
	
	private void showErrorInReportCell(Object value,Throwable e,int lGridIndex, int lRow, int lCol) throws Throwable
	{
		BillFormGrid2 formGrid = (BillFormGrid2) billForm.getGrid(lGridIndex);

		value = "计算错误:" + Utils.getErrHeadMessage(e);
		// The error goes into a text box limited to 4096 characters and is drawn in red.
		IUnitText textType = (IUnitText) UnitFactory.getInstance().newUnitType2(EControlType.etTEXTBOX,true, false);
		textType.setMaxLength(4096);
		formGrid.setCellType(lRow, lCol, (IUnitType) textType);
		formGrid.setCellForeColor(lRow, lCol, Color.red);
		
		billForm.setCellValue(lGridIndex, lRow, lCol, value);
		
	}

	private void pSetFixRowEnable(int lGrid, int lRow, ArrayList<BillMetaField> asFixRowColKey) throws Throwable
	{
		// An empty list on a fix row of a non-expanded table is filled from the fix row's own
		// fields. Subtotal rows and other rows keep the empty list, so no cell is changed.
		if (asFixRowColKey.size() == 0)
		{
			BKBookmark bkmk = this.getRowBookMark(lGrid, lRow);
			if (bkmk.isFixRow())
			{
				if(getBillViewer().getBillDoc().getMetaTable().BeExpanded == false)
				{
					if (this.pGetFixRow(lGrid, lRow) != null
							)
					{
						asFixRowColKey = this.pGetFixRow(lGrid, lRow).getColFields();
					}
				}
			}
			else if (bkmk.isSubTotal())
			{
			}
		}
		
		BillUIExp uiExp = billViewer.getUIExp();
		billViewer.BFUI();
		// One cache per call, so an expression repeated across fields of this row is evaluated
		// once.
		HashMap<String, Boolean> expEvalCache = new HashMap<String, Boolean>();

		for (int l = 0; l < asFixRowColKey.size(); l++)
		{
			if (asFixRowColKey.get(l) != null)
			{
				BillMetaField oFld = asFixRowColKey.get(l);
				BillMetaUIGridCell oFixCell = (BillMetaUIGridCell)oFld.ControlObj;

				// Here the column is the position in the list itself.
				int lCol = l;

				boolean cellEnable = uiExp.evaluateBoolean(oFld, EControlProperty.epEnabledWhen, oFixCell.EnabledWhen, "", expEvalCache);
				this.setFieldEnable(oFld, lGrid, lRow, lCol, cellEnable);
			}
		}
	}
	 
	private void pSetFixRowCellEnable(int lGrid, int lRow, ArrayList<BillMetaField> asFixRowColKey) throws Throwable
	{
		if (asFixRowColKey.size() == 0)
		{
			BKBookmark bkmk = this.getRowBookMark(lGrid, lRow);
			if (bkmk.isFixRow())
			{
				if (getBillViewer().getBillDoc().getMetaTable().BeExpanded == false) {
					if (this.pGetFixRow(lGrid, lRow) != null
							) {
						asFixRowColKey = this.pGetFixRow(lGrid, lRow).getColFields();
					}
				}
			}
			else if (bkmk.isSubTotal())
			{
			}
		}

		BillUIExp uiExp = billViewer.getUIExp();
		billViewer.BFUI();
		HashMap<String, Boolean> expEvalCache = new HashMap<String, Boolean>();

		for (int l = 0; l < asFixRowColKey.size(); l++)
		{
			if (asFixRowColKey.get(l) != null)
			{
				BillMetaField oFld = asFixRowColKey.get(l);
				BillMetaUIGridCell oFixCell = (BillMetaUIGridCell)oFld.ControlObj;

				int lCol = l;

				//单元格是否可用条件
				String cellEnabled = oFixCell.CellEnabledWhen;
				// Only fields with a non-blank cell condition are touched. Others keep the state
				// set by pSetFixRowEnable.
				if(null != cellEnabled && !cellEnabled.isEmpty()){
					boolean cellEnable = uiExp.evaluateBoolean(oFld, EControlProperty.epCellEnabledWhen, oFixCell.CellEnabledWhen, "");

					this.setFieldEnable(oFld, lGrid, lRow, lCol, cellEnable);
				}
			}
		}
	}

	
	/**
	 * 将oFld所代表的值填到grid中指定位置
	 * @param gridIndex 表格序号
	 * @param rowIndex 行
	 * @param colIndex 列
	 * @param metaFld 字段的元数据
	 * @param vValue 将要填的值
	 * @throws Throwable
	 */
	private void fillData(int gridIndex,int rowIndex,int colIndex,BillMetaField metaFld,Object vValue) throws Throwable{
		internalFillData(gridIndex, rowIndex, colIndex, metaFld, vValue,null,null);
	}
	
	private void fillData(int gridIndex,int rowIndex,int colIndex,BillMetaField metaFld,Object vValue,RefParameter assignValueChanged, RefParameter rValue) throws Throwable{		
		internalFillData(gridIndex, rowIndex, colIndex, metaFld, vValue,assignValueChanged,rValue);
	}
	
	public void fillData(int grid,int start,int end){
		if(billForm != null){
			
			BillFormGrid2 gridCtrl = (BillFormGrid2)billForm.getGrid(grid);
			
			if(gridCtrl == null)
			{
				return;
			}
			
			BillFormTableModel2 model2 =  gridCtrl.getModel();
			BillFormRow2 row = null;
			
			start = (start < 0) ? 0 : start;
			// A negative or too-large end means "to the last record". For example, start -3 and
			// end -1 with 10 records loads rows 0 to 9.
			end = (end < 0 || end > model2.getRecordCount()) ? model2.getRecordCount() : end;
			// 加载明细行可能改变记录数，每行之后重新限定结束位置
			for(int rowIndex = start;rowIndex < end;end = (end < 0 || end > model2.getRecordCount()) ? model2.getRecordCount() : end, rowIndex++){
				row = (BillFormRow2) model2.getRowByIndex(rowIndex);
				boolean needLoad = row.isVisible() && (row.isNeedLoadData() || !row.isCellsCreated());
				if(needLoad){
					// The active row is saved before loading and restored in finally, so loading a
					// detail row never leaves a different row active, even when loading throws.
					int oldRowIndex = this.getCurrentRow(-1);
					try {
						this.showDtlLineByRow(grid, model2, rowIndex);
					} catch (Throwable e) {
						throw BKException.dealEx(e);
					}finally{
						this.pSetActiveRow(oldRowIndex);
					}
				}
			}
		}
	}

	
	private void internalFillData(int gridIndex,int rowIndex,int colIndex,BillMetaField metaFld,Object vValue, RefParameter assignValueChanged, RefParameter rValue) throws Throwable{
		
		// -1 means "look the column up from the field". If it is still -1, the value is dropped.
		if(colIndex == -1){
			colIndex = this.getGridColumnIndexByField(gridIndex, metaFld);
		}
		if(colIndex == -1){
			return;
		}

		BillMetaField extendedMetaField = null;
		// Metadata stored on the cell takes precedence over metaFld for type, combo items, default
		// value and conversion.
		Object extendedData = billForm.getGrid(gridIndex).getExtendedData(rowIndex,colIndex);
		if(extendedData != null && extendedData instanceof BillMetaField )
			extendedMetaField = (BillMetaField)extendedData;
		if(extendedMetaField == null)
			extendedMetaField = metaFld;
		
		BillMetaUIGridCell metaCell = null;
		Object o = extendedMetaField.ControlObj;
		if(o instanceof BillMetaUIGridCell){
			metaCell = (BillMetaUIGridCell)extendedMetaField.ControlObj;
		}
		EGridColType colType = null;
		if(metaCell != null)
			colType = metaCell.CellType;
		else
			colType = ModEapCondition.GetFldConvertedCellType(extendedMetaField);
		
		// Combo items are filled before the value is set, so the value can be matched to an item.
		if(colType == EGridColType.eGCT_COMBOEDIT || colType == EGridColType.eGCT_COMBOLIST|| colType == EGridColType.eGCT_CHECKLISTBOX){
			this.initCmb(extendedMetaField, gridIndex, rowIndex, colIndex);
		}

		// A null value takes the field's default expression when it has one, and is then converted
		// to the field type.
		if(vValue == null){
				if(this.billViewer.getUIExp().FldHasDefaultValue(extendedMetaField)){
					vValue = this.billViewer.getUIExp().FldDefaultValue(extendedMetaField);
				}
		}
		
		vValue = BillHelper.ConvertValue(vValue, extendedMetaField);
		
		this.billForm.setCellValue(gridIndex, rowIndex, colIndex, vValue, assignValueChanged, rValue);

	}
	
	
	public void initCmb(BillMetaField metaFld,int gridIndex,int rowIndex,int colIndex) throws Throwable{
		boolean dymamicItem = this.isComboItemDymamic(metaFld);
		// Items are built once per cell unless dynamic. When no item is parsed, the cell is
		// neither cleared nor marked initialised, so it is tried again next time.
		if(!this.billForm.isCmbInited(gridIndex, rowIndex, colIndex, dymamicItem)){
			String sDropValue = this.pGetFldDropValue(metaFld);
			ArrayList<String> aCaption = new ArrayList<String>();
			ArrayList<String> aValue = new ArrayList<String>();

			String metaTableKey = this.getMetaKey();
			int lCount = BillFormHelp.splitDropValue(metaTableKey, sDropValue, aCaption, aValue, metaFld.FieldType, "");
			if (lCount > 0)
			{
				this.billForm.clearCmb(gridIndex, rowIndex, colIndex);
				for (int l = 0; l < lCount; l++) {
					this.billForm.appendCmbItem(gridIndex, rowIndex, colIndex, aCaption.get(l), aValue.get(l),getExpEvaluate(),dymamicItem);
				}
				this.billForm.setCmbInited(gridIndex, rowIndex, colIndex,true,dymamicItem);
			}
		}
	}
	
	private boolean isComboItemDymamic(BillMetaField metaField){
		boolean result = false;
		if (metaField.getUILocation() == EBillFieldLocation.ebflUIDataRow ||
				metaField.getUILocation() == EBillFieldLocation.ebflUIFixRow||
				metaField.getUILocation() == EBillFieldLocation.ebflUIGroupRow) 
		{
			BillMetaUIGridCell oCol = (BillMetaUIGridCell) metaField.ControlObj;
			if (!StringUtil.isBlankOrNull(oCol.Value) && BillNormal.IsFormula(oCol.Value)) {
				result = true;
			}
			
			if(metaField.IsDymamicDropItem)
			{
				result = true;
			}
		}
		
		return result;
	}

	private ParaCollection moColFldDropValue = null;


	/**
	 * Grid-row fields recompute and overwrite their cached entry on every call. Formula values are
	 * returned without being cached.
	 */
	private String pGetFldDropValue(BillMetaField oFld) throws Throwable
	{
		if (moColFldDropValue == null)
		{
			moColFldDropValue = new ParaCollection();
		}
		
		String sDropValue = ""; 	//" ;成都,1;北京,2;" ;

		if (moColFldDropValue.exists(oFld.Key))
		{
			sDropValue = moColFldDropValue.get(oFld.Key);
		}

		if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow ||
				oFld.getUILocation() == EBillFieldLocation.ebflUIFixRow||
				oFld.getUILocation() == EBillFieldLocation.ebflUIGroupRow) 
		{
			BillMetaUIGridCell oCol = (BillMetaUIGridCell) oFld.ControlObj;
			if (!StringUtil.isBlankOrNull(oCol.Value))
			{
				if (BillNormal.IsFormula(oCol.Value))
				{
					return  getBillViewer().getUIExp().getString(oCol.Value);
				}
				else
				{
					sDropValue = oCol.Value;
				}
			}
			else if (oCol.CellType == EGridColType.eGCT_COMBOLIST && oFld.FieldType == EBillFieldType.ebftBillType)
			{
				sDropValue = "";
				for (BillMetaTable oTbl : BillUIHelp.getBillMetaData().MetaTables.values())
					{
					// This builds "Caption,Key2ID" pairs joined by ';' and then drops the leading
					// ';'. For example, two tables give "A,1;B,2".
					sDropValue = sDropValue + ";" + oTbl.Caption + "," + oTbl.Key2ID;
					}

				
				if (sDropValue.length() > 0)
				{
					sDropValue = sDropValue.substring(1);
				}
			}
			else
			{
				if (oFld.FieldType == EBillFieldType.ebftStatus)
				{
					sDropValue = "";
					BillMetaStatusCollection statusCol = oFld.getParentMetaData().getStatusCollection();
					for (BillMetaStatus oStatus : statusCol.values())
					{
						// Statuses use the same "Caption,Value;..." form as bill types.
						sDropValue = sDropValue + ";" + oStatus.Caption + "," + oStatus.Value;
					}

					if (sDropValue.length() > 0)
					{
						sDropValue = sDropValue.substring(1);
					}
				}
			}

			moColFldDropValue.put(oFld.Key, sDropValue);
		}

		return sDropValue;
	}
	
	private BillMetaField pGetGridField(int lCol)
	{
		BillMetaUIGrid metaGrid = (BillMetaUIGrid)billViewer.getMetaTable().getUIGrid(this.mlActiveGrid);
		int mlActiveRow = this.getActiveRow();
		if(mlActiveRow == -1){
			mlActiveRow = 0;
		}

		if(metaGrid.isFixRowHasBookmark()){
			// With bookmarked fix rows, the matrix row is one less than the grid row. For example,
			// grid row 3 is matrix row 2.
			int rowIndexMatrix = mlActiveRow - 1;
			return (BillMetaField)billViewer.getMatrix(this.mlActiveGrid).getRow(rowIndexMatrix).getMetaRow().getField(lCol);
		}else{
			BillFormTableModel2 model = (BillFormTableModel2)billForm.getGrid(this.mlActiveGrid).getModel();
			BKBookmark bk = this.getRowBookMark(this.mlActiveGrid,mlActiveRow);
			Object o = model.getColumnMetaData(mlActiveRow,lCol);
			if (o != null)
			{
				return ((BillMetaField)o);
			}
			else
			{
				return null;
			}
		}
	}
	
	private BillMetaField pGetGridField(int grid,int col)
	{
		BillFormTableModel2 model = (BillFormTableModel2)billForm.getGrid(grid).getModel();
		Object o = model.getColumnMetaData(col);
		if (o != null)
		{
			return ((BillMetaField)o);
		}
		return null;
	}
	
	private BillMetaField pGetGridCellField(int grid,int row,int col)
	{
		BillFormTableModel2 model = (BillFormTableModel2)billForm.getGrid(grid).getModel();
		
		// Row-specific cell metadata comes first. Column metadata is used only when the cell has
		// none.
		Object o = model.getOtherColumnMetaData(row, col);
		if (o != null)
		{
			return ((BillMetaField)o);
		}
		else
		{
			o = model.getColumnMetaData(col);
			if (o != null)
			{
				return ((BillMetaField)o);
			}
		}
		return null;
	}
	
	public BillMetaField getGridField(int grid,int col){
		return this.pGetGridField(grid, col);
	}

}
