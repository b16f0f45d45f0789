/*
 * Acts as a print report data source bound to a grid, serving the pictures and charts embedded in
 * that grid. getImageByFormula reads the grid model, and getConfigPath hands off to App. Every
 * other method is an empty body or returns null or false. Picture and chart requests reach it as
 * the "GetPicture(PIC n)" and "GetChart(CHART n)" formulas that GridToPrintTemplate writes into
 * the print template.
 */
package com.vellelia.myerp.billui.gridutils;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.OutsideCellStorage;
import com.vellelia.myerp.print2.util.PrintDetailData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GridPrintBindingDataSource implements IReportDataSource{

	private JBillFormGrid grid = null;

	public GridPrintBindingDataSource(JBillFormGrid grid) {
		this.grid = grid;
	}

	@Override
	public InputStream getImageByFormula(String formula,String tablekey) {
		
		// -1 marks "no embeddable". It stays -1 for a null or empty formula and for any function
		// name other than the two handled.
		Integer index = -1;
		if (formula != null && !formula.isEmpty()) {
			// Splits "Name(param)" at "(" and cuts the second part at ")". "GetChart(CHART3)"
			// gives function "GetChart" and parameter "CHART3". Skipping its first 5 characters
			// leaves "3", so the index is 3. For "GetPicture(PIC7)", skipping 3 characters leaves
			// "7".
			String[] split = formula.split("\\(");
			String[] sub = split[1].split("\\)");
			String functon = split[0];
			String param = sub[0];
			if (functon.equals("GetChart")){
				String inx = param.substring(5);
				if(inx!=null&&!inx.isEmpty())
				  index = Integer.parseInt(inx);
			}
			else if (functon.equals("GetPicture")){
				String inx = param.substring(3);
				if(inx!=null&&!inx.isEmpty())
				  index = Integer.parseInt(inx);
			}
			}
		  IGridEmbeddable embed = null;
		  BillFormTableModel2 charts = this.grid.getModel();
		  // An index outside 0..count-1, including the -1 default, leaves embed null and the
		  // method returns null.
		  if(index>=0&&index < charts.getEmbeddableCount())
		     embed = charts.getEmbeddable(index);
		  if(embed!=null)
	         return embed.openInputStream();
	return null;
	}

	@Override
	public Object getInterfaceFieldObjectByFormula(String fixedAreaKey, String formula, int rowIndex, int colIndex) {
		return null;
	}

	@Override
	public boolean getWYSIWYGCellInfo(int rowcount, int rowidx, int rowHidx, int colidx, int colHidx,
			OutsideCellStorage outSideStoarge) {
		return false;
	}

	@Override
	public String getInterfaceFieldNameByFormula(String fixedAreaKey, String formula, int rowIndex, int colIndex) {
		return null;
	}

	@Override
	public Boolean evalInterfaceFormula(String fixedAreaKey, String formula, int rowIndex, int colIndex) {
		return null;
	}

	@Override
	public String getInterfaceFormulaValue2(String fixedAreaKey, String formula, int rowIndex, int colIndex) {
		return null;
	}

	@Override
	public List getExpandField(String tablekey, String fieldkey) {
		return null;
	}
	@Override
	public InputStream getChartByKey(String key, int rowIndex, int colIndex) {
		return null;
	}

	@Override
	public ArrayList getExpandSrcFlds() {
		return null;
	}

	@Override
	public ArrayList getExpandTarFlds() {
		return null;
	}

	@Override
	public String getConfigPath(Env env) {
		// The configuration path comes from App for the given environment.
		return App.getConfigPath(env);
	}

	@Override
	public boolean isExpand() {
		return false;
	}

	@Override
	public List getExpandFieldTitle(String tablekey, String fieldkey) {
		return null;
	}

	@Override
	public void resetRow(int rowIndex) {

	}

	@Override
	public boolean isCellVisible(String rowcelid) {
		return false;
	}

	@Override
	public String getInterfaceFieldValue(String fieldKey, int rowIndex, int colIndex) {
		return null;
	}

	@Override
	public void setPrintFieldKey(String key) {

	}

	@Override
	public List getExpandField(String tablekey) {
		return null;
	}

	@Override
	public List getExpandFieldTitle(String tablekey) {
		return null;
	}

	@Override
	public InputStream getImageByPath(String path, String templateDataURL) {
		return null;
	}

	@Override
	public boolean getWYSIWYGInfo(String rowcelid, RefParameter width, ArrayList expandCelids, ArrayList rowcels) {
		return false;
	}

	@Override
	public PrintDetailData getDetailFieldValue(List fieldKey, String itemKey, boolean isOld) {
		return null;
	}

}
