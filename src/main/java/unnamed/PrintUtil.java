/*
 * Helpers for print layouts: they convert a size to points, copy rows and cells, and insert
 * several cells into a row in order. copyRow relies on PrintCell.clone. copyCell rebuilds format,
 * font and data property by property, so only the properties it lists carry over.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintData;
import com.vellelia.myerp.printvo.PrintFont;
import com.vellelia.myerp.printvo.PrintFormat;
import com.vellelia.myerp.printvo.PrintRow;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public final class PrintUtil {

	/**
	 * Treats size as hundredths of a centimetre. 254 is 2.54 cm, one inch, which is 72 points. 100
	 * gives 28.35, which rounds half up to 28.
	 */
	public static Integer cmToPoints(int size) {
		Integer result = 0;
		Double ret = 0.0;
		ret = ((double) size / (double) 100) / 2.54;
		ret = ret * 72.0;
		result = new BigDecimal(ret).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		return result;
	}

	/**
	 * Each cell is cloned into a new PrintCell instead of sharing the source row's instance.
	 */
	public static PrintRow copyRow(PrintRow row) {
		PrintRow printRow = new PrintRow();
		printRow.setRegiontype(row.getRegiontype());
		printRow.setRowheight(row.getRowheight());
		for (int i = 0; i < row.getCell().size(); i++) {
			PrintCell cell = new PrintCell();
			cell.clone((PrintCell) row.getCell().get(i));
			printRow.addCell(cell);
		}
		return printRow;
	}

	/**
	 * A null format, font or data on the source throws NullPointerException, because each is read
	 * without a check.
	 */
	public static PrintCell copyCell(PrintCell orgCel) {
		PrintCell cell = new PrintCell();
		PrintFormat format = new PrintFormat();
		PrintFont pf = new PrintFont();
		PrintData data = new PrintData();

		PrintFormat orgFormat = orgCel.getFormat();
		PrintFont orgFont = orgFormat.getFont();
		pf.setBold(orgFont.getBold());
		pf.setItalic(orgFont.getItalic());
		pf.setName(orgFont.getName());
		pf.setSize(orgFont.getSize());
		pf.setStrikethrough(orgFont.getStrikethrough());
		pf.setUnderline(orgFont.getUnderline());

		format.setFont(pf);

		PrintData orgData = orgCel.getData();
		data.setCellname(orgData.getCellname());
		data.setFieldkey(orgData.getFieldkey());
		data.setFieldmergesamevalue(orgData.getFieldmergesamevalue());
		data.setBmpFile(orgData.getBmpFile());
		data.setFieldnumformat(orgData.getFieldnumformat());
		data.setCelltype(orgData.getCelltype());
		data.setFormulacaption(orgData.getFormulacaption());
		data.setFormulakey(orgData.getFormulakey());
		data.setOverText(orgData.getOverText());
		data.setPicField(orgData.getPicField());
		data.setSrcfieldkey(orgData.getSrcfieldkey());
		data.setTgtfieldkey(orgData.getTgtfieldkey());
		data.setSysinfotype(orgData.getSysinfotype());

		format.setBackcolor(orgFormat.getBackcolor());
		format.setBorder(orgFormat.getBorder());
		format.setDiagnoal(orgFormat.getDiagnoal());
		format.setFont(pf);
		format.setHalign(orgFormat.getHalign());
		format.setPadding(orgFormat.getPadding());
		format.setTextcolor(orgFormat.getTextcolor());
		format.setValign(orgFormat.getValign());

		cell.setFormat(format);
		cell.setData(data);
		cell.setCellwidth(orgCel.getCellwidth());
		return cell;
	}

	/**
	 * The index advances once per cell, so the list keeps its order starting at position start.
	 * Every element must be a PrintCell, or the cast fails.
	 */
	public static void insertCells(PrintRow row, List cells, int start) {
		int index = start;
		Iterator it = cells.iterator();
		while(it.hasNext()) {
			PrintCell cell = (PrintCell)it.next();
			row.insertCellNoMerge(cell, index);
			index++;
		}
	}
}
