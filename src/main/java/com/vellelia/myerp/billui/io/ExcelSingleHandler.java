/*
 * Exports the bill shown in a BillViewer into an HSSF workbook template, and imports one bill back
 * from such a workbook. Control sheets drive both directions. "HeadField" lists head fields with
 * their target cells and formulas. "DtlField" lists one grid per group of three columns, with the
 * grid formula in row 0 and a sheet reference in row 1. "BillKey" holds options such as the save
 * operation. Export evaluates each field's template formula through the viewer and writes the
 * result; import reads cells, converts them, sets them on a freshly reset bill, and saves it only
 * when the form reports no error.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.ModVariable;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;

import java.util.LinkedHashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelSingleHandler extends ExcelHandler {

	public ExcelSingleHandler(HSSFWorkbook oWorkbook) {
		super(oWorkbook);
	}
	
	@Override
	public void exportExcel(BillViewer ui) throws Throwable {
		// The whole workbook is filled first; tab 1 is selected only after every sheet has been
		// written.
		exportToExcel(ui,true);
		oWorkbook.setSelectedTab(1);
	}

	@Override
	public void exportExcel(BillViewer ui, Integer[] IDs) throws Throwable {
	}
	
	/**
	 * ！！这个方法有一个假定，按照规定，明细表占用的是一张空表。在明细表排列顺序中，只要有一行明细表字段为空，
	 * 该行所对应的明细表均为空，之后的明细表均为空。
	 * 
	 * 单据格式Excel模版，可以对单据进行随机定位。以知道恰当的表格形式设计，能够让单据在Excel模版中实现表格形式的展现。
	 */
	public void exportToExcel(BillViewer ui,boolean bExportAll) throws Throwable {
		
		HSSFCell cell;
		
		// mainTag表名称。
		HSSFSheet oWorkSheet = oWorkbook.getSheet("HeadField");
		
		// "['单据头']!B1"
		HSSFCell oBillHeadRange = getCell(oWorkSheet,0,0);
		// Stays empty when HeadField has no cell at A1, and then strMainTag stays empty too.
		String sHeadRangeFormula = "";
		if(oBillHeadRange != null)
			sHeadRangeFormula = oBillHeadRange.getCellFormula();		
				
		//Sheet表名称。
		String strMainTag = "";
		Integer dtlKey = 0;
		// Maps each detail group's 1-based order (first group 1, next 2, and so on) to the name of
		// the sheet its row-1 formula points at; the export loop below looks sheets up with the
		// same counter.
		LinkedHashMap<Integer,String> mapDtlKey = new LinkedHashMap<Integer,String>();
		
		if(StringUtil.isBlankOrNull(sHeadRangeFormula) == false)
		{
			String[] asHeadRangeFormula = sHeadRangeFormula.split("!");
			assert asHeadRangeFormula.length == 2;
			strMainTag = getWorkSheetName(oBillHeadRange);			
		}
		
		// 明细sheet表名称。
		String strDtlSheet = "";
		
		BillMetaLinkedTable oTable = ui.getMetaTable();
		
		if(oWorkbook.getSheet("DtlField") != null && oWorkbook.getSheet("DtlField").getRow(1) != null){
			// Grid groups sit every third column (0, 3, 6, ...); the first blank formula ends the
			// scan, so groups after a gap get no sheet name.
			for(int nCol = 0; nCol < oWorkbook.getSheet("DtlField").getRow(1).getPhysicalNumberOfCells(); nCol += 3)
			{
				cell = getCell(oWorkbook.getSheet("DtlField"),1,nCol);
				if(cell != null){
					String sDtlFormula = cell.getCellFormula();
					if(StringUtil.isBlankOrNull(sDtlFormula)){
						break;
					}
					strDtlSheet = getWorkSheetName(cell);
					mapDtlKey.put(++dtlKey, strDtlSheet);
					if (strDtlSheet.length() == 0) {
						strDtlSheet = getWorkSheetName(cell);
					}
				}
			}
		}
		
		// 单据索引字段的位置。
		String sBillIndexField = getCellValue(oWorkbook.getSheet("BillKey"),"A3");
		
		// 二维表位置，无效时取3。
		int nTwoDimeTlbPos = 3;
		// The number from HeadField B3 falls back to 3 when it is zero or negative, or not a number (an exported
		// HeadField lists its fields from row 1, so B3 may hold a field's formula text).
		cell = getCell(oWorkSheet,"B3");
		if(cell != null && cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
		{
			nTwoDimeTlbPos = VariantConvertor.toInt(getCellValue(cell));
			if(nTwoDimeTlbPos <= 0)
				nTwoDimeTlbPos = 3;
		}
		
		// 导出的表格在模板文件中排列的顺序
		String sExportOrder = getCellValue(oWorkbook.getSheet("BillKey"),"C3");
		
		// 单据头对应的表格名称。
		HSSFSheet oMainWorkSheet = oWorkbook.getSheet(strMainTag);
		
		// 单据头字段Key与Caption的映射集合。
		BillMetaFieldCollection oHeadFields = oTable.MetaFields;
		
		// getExportField获得头字段Key与要导出数据excel对应的位置
		LinkedHashMap<String,String[]> fieldMap = getExportField(oWorkSheet,0);		
		LinkedHashMap<String,String> formulaMap = getExportFieldFormula(oWorkSheet,0);
		Object value = "";
		BillMetaField oField = null;
		
		// 导出表头的信息。
		for(String sHeadFldKey : fieldMap.keySet())
		{
			// Keys not found in the table's MetaFields are skipped and nothing is written for
			// them.
			oField = oHeadFields.Item(sHeadFldKey);
			
			if(oField != null)
			{
				// 表头字段对应模板文件中的位置，"B2"
				String sRangPos = fieldMap.get(sHeadFldKey)[0];
				
				// 表头字段在第几个sheet表中
				oMainWorkSheet = oWorkbook.getSheet(fieldMap.get(sHeadFldKey)[1]);
				
				String sFormula = formulaMap.get(sHeadFldKey);
				// The field's template formula is evaluated against the bill being shown, and that
				// result, not the raw field value, is what gets written.
				value = ui.getUIExp().evaluate(sFormula, "");
				
				cell = getCell(oMainWorkSheet,sRangPos,true);
				setExcelCellValue(cell,value,oField);
			}
		}
		
		fieldMap.clear();
		formulaMap.clear();
		
		oWorkSheet = oWorkbook.getSheet("DtlField");
		// 表格字段Key与Caption的映射集合。
		BillMetaFieldCollection oDtlFields = oTable.MetaFields;

		int nExcelRow = 0;
		dtlKey = 0;
		if(oWorkSheet != null && oWorkSheet.getRow(1) != null){
			// This first pass only counts rows so the progress dialog knows the total; for grids
			// whose data rows run 2..11 and 1..5, rowCount is 10 + 5 = 15.
			int rowCount = 0;
			for(int nCol = 0; nCol < oWorkSheet.getRow(1).getPhysicalNumberOfCells(); nCol += 3)
			{
				String sGridFmla = getCellValue(oWorkSheet, 0, nCol);
				if(StringUtil.isBlankOrNull(sGridFmla)) break;
				
				int nGridIndex = ModVariable.getExcelGridIndex(sGridFmla);	
				rowCount += ui.getLastDataRow(nGridIndex) - ui.getFirstDataRow(nGridIndex) + 1;
			}
			progressDlg.setDataCount(rowCount);
			
			for(int nCol = 0; nCol < oWorkSheet.getRow(1).getPhysicalNumberOfCells(); nCol += 3)
			{
				// mainTag表名称。
				dtlKey++;
				String sDtlSheetName = mapDtlKey.get(dtlKey);
				oMainWorkSheet = sDtlSheetName == null ? null : oWorkbook.getSheet(sDtlSheetName);
				if(oMainWorkSheet == null) {
					continue;
				}
				// Read once per grid, before any rows are inserted; the shift range below adds
				// nDataRowCount to allow for the rows inserted since.
				int nLast = oMainWorkSheet.getPhysicalNumberOfRows();
				// getExportField获得表格字段Key与要导出数据excel对应的位置
				
				String sGridFmla = getCellValue(oWorkSheet, 0, nCol);
				if(StringUtil.isBlankOrNull(sGridFmla)) {
					break;
				}
				int nGridIndex = ModVariable.getExcelGridIndex(sGridFmla);
				ui.setActiveGrid(nGridIndex);
				
				// Dynamic data is filled in before the rows are read, so the formulas see it.
				ui.getBillUIForm().fillAllDynamicData(nGridIndex);
				fieldMap = getExportField(oWorkSheet,nCol);
				if(fieldMap.size() == 0) {
					continue;
				}
				formulaMap = getExportFieldFormula(oWorkSheet,nCol);
				// Starts at 1, so the first record lands one row below the template cell and the
				// template row itself is left as it is.
				int nDataRowCount = 1;
				nExcelRow = 0;
				BillFormRow2 row = null;
				BillFormTableModel2 model = ui.getBillForm().getGrid(nGridIndex).getModel();
				HSSFCellStyle origStyle = null;
				String totalKey = "";
				int lastDataRow = ui.getLastDataRow(nGridIndex);
				for(int nRow = ui.getFirstDataRow(nGridIndex) ; nRow <= lastDataRow; nRow++)
				{
					// Cancelling sets the return value to 1 and leaves only this grid's row loop;
					// the outer loop goes on to the next grid.
					if(progressDlg.checkCancel() == true)
					{
						setReValue(1);
						break;
					}

					progressDlg.currDataIncrease();
					ui.setActiveRow(nRow);
					row = model.getRowByIndex(nRow);
					BKBookmark bkmk = row.bookmark;
					// Rows not loaded yet are filled in before their values are read.
					if(row.isNeedLoadData())
						ui.setRowNoShownEtc(nGridIndex, nRow, bkmk);

					if(bkmk.isSubTotal()){
						System.out.println("huizong");
					}
					// Fixed rows are never exported; subtotal rows are exported only when
					// bExportSubtotal is set.
					if((bExportSubtotal == true || bkmk.isSubTotal() == false)
							&& bkmk.isFixRow() == false)
					{
						for(String sFldKey : fieldMap.keySet())
						{
							
							oField  = oDtlFields.Item(sFldKey);
							if(oField == null) {
								continue;
							}
							// 字段对应模板文件中的位置，"B2"
							String sRangPos = fieldMap.get(sFldKey)[0];
							String sFormula = formulaMap.get(sFldKey);
							if(bkmk.isSubTotal()){
								int colIndex = ui.getBillUIForm().pGetGridCol(oField);
								totalKey = row.getColumnKey(colIndex);
								// On a subtotal row, a column whose key is non-blank and differs
								// from the field key is a group-total column, so the value shown
								// in the grid is taken. A blank key or the same key falls back to
								// the formula.
								if(!(StringUtil.isBlankOrNull(totalKey) || totalKey.equalsIgnoreCase(oField.Key))){
									// 合计行上列Key与oField.Key不同，则oField属于分组合计的字段，直接取表格中的值
									value = model.getValueAt(nRow,colIndex);
								}else{
									value = ui.getUIExp().evaluate(sFormula, "");
								}
							}else{
								value = ui.getUIExp().evaluate(sFormula, "");
							}					
							int[] aRang = getRang(sRangPos);
							// Template styles are cached by position: the first record reads the
							// template cell's style and stores it, and later records reuse it so
							// every written cell is formatted like the template.
							origStyle = getCellStyle(sRangPos);
							if(origStyle == null)
							{
								origStyle = getCell(oMainWorkSheet,sRangPos,true).getCellStyle();
								addCellStyle(sRangPos,origStyle);
							}
								
							// 按规定，明细表占用的是一张模板表，一行记录占用一行。
							nExcelRow = aRang[0] + nDataRowCount;
							
							cell = getCell(oMainWorkSheet,nExcelRow,aRang[1],true);
							setExcelCellValue(cell,value,oField,origStyle);						
						}
						
						// 将excel中该行以下的所有行下移一行
						oMainWorkSheet.shiftRows(nExcelRow + 1, nLast + nDataRowCount, 1);
						nDataRowCount++;
					}
				}
			}
		}
	}
	
	/**
	 * Fills every grid listed in oDtlSheet, one per group of three columns, from rows of
	 * oWorkSheet, stopping at the first blank grid formula. For each grid it fills grid rows one
	 * after another until isInValidRow reports the Excel row invalid, setting each mapped field
	 * through the viewer and committing the row with updateRow.
	 */
	private void importDtl(HSSFSheet oWorkSheet,HSSFSheet oDtlSheet,BillViewer oViewer) throws Throwable
	{

		// 表格字段Key与Caption的映射集合。
		BillMetaFieldCollection oDtlFields = oViewer.getMetaTable().MetaFields;
		BillMetaField oDtlField = null;
		
		int nGridIndex = 0;
		
		// 导入表格内容的信息。
		if(oDtlSheet != null){
			for(int nCol = 0; nCol < oDtlSheet.getRow(1).getPhysicalNumberOfCells(); nCol += 3)
			{
				String sGridFmla = getCellValue(oDtlSheet, 0, nCol);
				if(StringUtil.isBlankOrNull(sGridFmla)) {
					break;
				}
				
				nGridIndex = ModVariable.getExcelGridIndex(sGridFmla);
				oViewer.setActiveGrid(nGridIndex);
				
				// getExportField获得表格字段Key与要导出数据excel对应的位置
				LinkedHashMap<String,String[]> fieldMap = getExportField(oDtlSheet,nCol);
				
				if(fieldMap.size() == 0) {
					continue;
				}
				
				int nDataRow = 0;				
				do
				{
					// 表格前固定行不应该加数据。
					oViewer.setActiveRow(nDataRow + oViewer.getBillDoc().getMetaTable().getUIGrid(nGridIndex).rows.preFixRowCount() + 1);
					if(isInValidRow(oWorkSheet,nDataRow,fieldMap,oDtlFields))
						break;
					
					for(String sDtlField : fieldMap.keySet())
					{
						oDtlField = oDtlFields.Item(sDtlField);
						if (oDtlField != null) {
							String sDtlElementLoc = fieldMap.get(sDtlField)[0];
							int[] aRang = getRang(sDtlElementLoc);
							// The Excel row is the template row plus nDataRow + 1, the same offset
							// the export uses, so an exported sheet reads back row for row.
							String sDtlElementValue = getCellValue(oWorkSheet,aRang[0] + nDataRow + 1,aRang[1]);
							Object value = toBillViewerValue(oViewer,sDtlElementValue,oDtlField);
							// bRunTriggers decides whether field triggers run on each value set.
							oViewer.setValue(oDtlField.Key,
									bRunTriggers, true, value);
						}
					}
					
					++nDataRow;
					// Commits the filled row; the loop ends only when isInValidRow returns true.
					oViewer.getBillUIForm().updateRow(true);			
				}while(true);
			}
		}
	}


	/**
	 * Reads each mapped head field's cell from oWorkSheet and sets the converted value; only
	 * HeadFields are searched, and every cell is read from this one sheet.
	 */
	private void importHead(HSSFSheet oWorkSheet,BillViewer oViewer,LinkedHashMap<String,String[]> fieldMap) throws Throwable
	{
		// 表头字段Key与Caption的映射集合。
		BillMetaFieldCollection oHeadFields = oViewer.getMetaTable().HeadFields;
		BillMetaField oHeadField = null;
		
		// 表头字段Key与excel对应的位置
		for(String sHeadFldKey : fieldMap.keySet())
		{
			oHeadField = oHeadFields.Item(sHeadFldKey);
			
			if(oHeadField != null)
			{
				// 表头字段对应模板文件中的位置，"B2"
				String sHeadElementLoc = fieldMap.get(sHeadFldKey)[0];
				String sHeadElementValue = getCellValue(oWorkSheet,sHeadElementLoc);
				Object value = toBillViewerValue(oViewer,sHeadElementValue,oHeadField);
				oViewer.setValue(oHeadField.Key, 
						bRunTriggers, true, value);
			}
		}
	}
	
	// 导入excel数据到单据显示窗体里。
	@Override
	public void importFromExcel(BillViewer oViewer) throws Throwable{
		
		// Dictionary tables are rejected before anything is reset.
		if(oViewer.getMetaTable().TableType == EBillTableType.ebttDictionary) {
			// 字典暂时不支持单个导入。
			throw new BKError(12345, "", "字典不支持单个导入。");
		}
		
		// Name of the save operation from BillKey; when it is blank, "Save" is used below.
		String sSaveUIOpt = getCellValue(oWorkbook.getSheet("BillKey"),1,0);
		
		// 重置单据并直接显示为可编辑的空单据。
		oViewer.getBillDoc().reset();
		oViewer.showBill(true,true);
		oViewer.getBillUIForm().setReadOnly(false);
		oViewer.getBillUIForm().setWillSetUIStatus();
		oViewer.getBillUIForm().setWillAddNewRow();
		oViewer.getBillUIForm().doWillSetUIStatus();
		oViewer.getBillUIForm().doWillAddNewRow();
		
		// 显示新界面。
		oViewer.show(false,true);
		
		// 位置（头表：整体看表格处于模板文件中的第几行，如：'['单据头']!B1'，1。明细表：整体看该表对应
		// excel模板文件的第几行，如第一个明细表为第一行，如：'['明细表1']!A1'，1，以此类推）和字段的一一对应。
		// fieldMap格式 key值：字段名，value值：range：表格行号，如："B1"表示单据头，"A3"表示第一个明细表。
		// sheet表名称。
		
		// mainTag表名称。
		HSSFSheet oWorkSheet = oWorkbook.getSheet("HeadField");
		HSSFCell oCell = getCell(oWorkSheet,0,0);
		String strMainTag = "";
		if(oCell != null)
		{
			strMainTag = getWorkSheetName(oCell);
			if(oWorkSheet != null)
			{
				LinkedHashMap<String,String[]> fieldMap = getExportField(oWorkSheet,0);
				oWorkSheet = oWorkbook.getSheet(strMainTag);
				importHead(oWorkSheet,oViewer,fieldMap);
			}
		}
		
		// 进度显示。
		progressDlg.setPos(50);
		
		HSSFSheet oDtlSheet = oWorkbook.getSheet("DtlField");
		oCell = getCell(oDtlSheet,1,0);
		// The data sheet for every grid is the one referenced by the first grid group at row 1,
		// column 0.
		strMainTag = getWorkSheetName(oCell);
		oWorkSheet = oWorkbook.getSheet(strMainTag);
		if(oWorkSheet != null)
			importDtl(oWorkSheet,oDtlSheet,oViewer);
		
		String sErrDes = BillFormHelp.getFirstError(oViewer.getBillForm(), 0);
		
		// 进度结束显示。
		progressDlg.setPos(100);
		
		try
		{
			// An empty description means no error was found, and only then is the bill saved.
			if(sErrDes.length() == 0)
			{
				if(StringUtil.isBlankOrNull(sSaveUIOpt))
					oViewer.UIOperation("Save");
				else
					oViewer.UIOperation(sSaveUIOpt);
				
				if(bView)
				{
					oViewer.doCloseOpt();					
				}
			}
			else
			{
				// When there is an error the bill is shown again without saving.
				oViewer.show(true,true);
			}
		}
		finally
		{
			// finished runs on both paths, even when the save throws.
			finished();
		}
	}	
}
