package com.vellelia.myerp.printvo;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.xcache.ByteUtils;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import unnamed.AppendInfoAlignCmd;
import unnamed.CellSelection;
import unnamed.Formatter2;
import unnamed.IntPair2;
import unnamed.PrintPosition;

/**
 * A print template: the page and table settings (sizes in template units, kept as attributes of
 * the root element), the table rows with their cells, and the appended items drawn outside the
 * table. It also holds the designer's selection and command history.
 */
public class PrintTable {

	private ArrayList<PrintRow> rows = new ArrayList<PrintRow>();

	private ArrayList<AppendInfo> appendinfo = new ArrayList<AppendInfo>();

	private ArrayList<AppendInfo> selectedAppends = new ArrayList<AppendInfo>();

	private CellSelection selectedPrintCell = new CellSelection();

	private PrintCmdInvoker cmdInvoker = new PrintCmdInvoker();

	private ITableListener tableListener;

	private Integer paperwidth = Integer.valueOf(0);
	private Integer paperheight = Integer.valueOf(0);
	private Integer printerpaperwidth = Integer.valueOf(2100);
	private Integer printerpaperheight = Integer.valueOf(2970);
	private Integer tableleft = Integer.valueOf(0);
	private Integer tabletop = Integer.valueOf(0);
	private Integer tableright = Integer.valueOf(0);
	private Integer tablebottom = Integer.valueOf(0);
	private Integer horizontal = Integer.valueOf(0);
	private Integer templatehorizontal = Integer.valueOf(0);
	private Integer dynamic = Integer.valueOf(1);
	private Integer maxdatarows = Integer.valueOf(0);
	private Integer printtotalrows = Integer.valueOf(0);
	private Integer isfillemptyrow = Integer.valueOf(0);
	private Integer isprintaccordrows = Integer.valueOf(0);
	private Integer applytoprinter = Integer.valueOf(0);
	private Integer virpageprint = Integer.valueOf(0);
	private Integer alterBreakLine4Expand = Integer.valueOf(0);
	private String mergeformula = "";
	private String prefprinter = "";
	private String paginationFormula = "";
	private String printAccordRowsFormula = "";

	public PrintTable() {
	}

	// ------------------------------------------------------------------ rows and cells

	public void addRow(PrintRow row) {
		row.setTable(this);
		rows.add(row);
		row.setRowIndex(rows.size() - 1);
	}

	public void insertRow(PrintRow row, int index) {
		row.setTable(this);
		rows.add(index, row);
		renumberRows();
	}

	private void renumberRows() {
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).setRowIndex(i);
		}
	}

	public List getRow() {
		return rows;
	}

	public PrintRow getRow(int index) {
		return rows.get(index);
	}

	public int getRowCount() {
		return rows.size();
	}

	public boolean isValid(int rowIndex, int colIndex) {
		return rowIndex >= 0 && rowIndex < rows.size() && colIndex >= 0 && colIndex < rows.get(rowIndex).getCellCount();
	}

	/**
	 * The name shown for the cell in the designer; "" for a cell that has none.
	 */
	public String getCellText(int rowIndex, int colIndex) {
		String text = getRow(rowIndex).getCell(colIndex).getCellName();
		return text == null ? "" : text;
	}

	public void setCellText(int rowIndex, int colIndex, String text) {
		getRow(rowIndex).getCell(colIndex).setCellName(text);
	}

	/**
	 * The cell's rectangle on the design pane.
	 */
	public Rectangle getCellRect(int rowIndex, int colIndex) {
		return getRow(rowIndex).getCell(colIndex).getDrawBound(this);
	}

	/**
	 * The top of the row in template units: the table top plus the heights of the rows above.
	 */
	public int getRowTop(PrintRow row) {
		int top = tabletop.intValue();
		for (PrintRow r : rows) {
			if (r == row) {
				break;
			}
			top += r.getRowheight().intValue();
		}
		return top;
	}

	/**
	 * Like getRowTop, on the design pane.
	 */
	public int getDrawRowTop(PrintRow row) {
		int top = Formatter2.toDrawUnits(tabletop.intValue());
		for (PrintRow r : rows) {
			if (r == row) {
				break;
			}
			top += r.getDrawRowheight().intValue();
		}
		return top;
	}

	/**
	 * Renumbers rows and cells and resolves the cells each merge covers.
	 */
	public void extraceExtendedInfo(boolean load4mobile) {
		renumberRows();
		for (PrintRow row : rows) {
			row.setTable(this);
			row.extraceExtendedInfo(this, load4mobile);
		}
	}

	/**
	 * The cell under the point of the design pane (the head of a merged block), or null.
	 */
	public IntPair2 hitTestCell(Point point) {
		for (int i = 0; i < rows.size(); i++) {
			PrintRow row = rows.get(i);
			for (int j = 0; j < row.getCellCount(); j++) {
				PrintCell cell = row.getCell(j);
				if (!cell.isMergedToOther(this) && cell.getDrawBound(this).contains(point)) {
					return new IntPair2(i, j);
				}
			}
		}
		return null;
	}

	/**
	 * Merges the block of rowSpan rows and colSpan columns whose top left cell is (rowIndex,
	 * colIndex); a span below 1 counts as 1. The head keeps every cell of the block, the other
	 * cells keep the head.
	 */
	public void mergeCells(int rowIndex, int colIndex, int rowSpan, int colSpan) {
		int rowCount = Math.max(rowSpan, 1);
		int colCount = Math.max(colSpan, 1);
		PrintCell head = getRow(rowIndex).getCell(colIndex);
		PrintMergedlist headList = new PrintMergedlist();
		for (int r = rowIndex; r < rowIndex + rowCount && r < rows.size(); r++) {
			PrintRow row = rows.get(r);
			for (int c = colIndex; c < colIndex + colCount && c < row.getCellCount(); c++) {
				PrintMergedCell merged = new PrintMergedCell();
				merged.setRowindex(r);
				merged.setCellindex(c);
				headList.addCell(merged);
				if (r != rowIndex || c != colIndex) {
					PrintMergedlist otherList = new PrintMergedlist();
					PrintMergedCell toHead = new PrintMergedCell();
					toHead.setRowindex(rowIndex);
					toHead.setCellindex(colIndex);
					otherList.addCell(toHead);
					row.getCell(c).setMergedlist(otherList);
				}
			}
		}
		head.setMergedlist(headList);
		extraceExtendedInfo(false);
	}

	/**
	 * Merges, down each column, runs of cells that are to merge the same content and show the same
	 * text.
	 */
	public void mergeSameContent() {
		extraceExtendedInfo(false);
		for (int r = 0; r < rows.size(); r++) {
			PrintRow row = rows.get(r);
			for (int c = 0; c < row.getCellCount(); c++) {
				PrintCell cell = row.getCell(c);
				if (!cell.isMergeSame() || !cell.isNotMerged()) {
					continue;
				}
				int last = r;
				while (last + 1 < rows.size() && c < rows.get(last + 1).getCellCount()) {
					PrintCell next = rows.get(last + 1).getCell(c);
					if (!next.isMergeSame() || !next.isNotMerged() || !cell.hasSamePrintText(next)) {
						break;
					}
					last++;
				}
				if (last > r) {
					mergeCells(r, c, last - r + 1, 1);
				}
			}
		}
	}

	/**
	 * With expanded columns wrapped onto several lines, puts each table head line right above the
	 * matching detail line: head 1, detail 1, head 2, detail 2 and so on. splitRows holds the
	 * head rows (titleCount wrapped rows) before the detail rows.
	 */
	public void resortRows4Expand(ArrayList splitRows, int titleCount, int detailCount) {
		if (titleCount <= 0 || detailCount <= 0) {
			return;
		}
		ArrayList<PrintRow> heads = new ArrayList<PrintRow>();
		ArrayList<PrintRow> details = new ArrayList<PrintRow>();
		for (Object o : splitRows) {
			PrintRow row = (PrintRow) o;
			if (row.getRegiontype() == PrintRow.eTABLE_HEAD_V2) {
				heads.add(row);
			} else if (row.getRegiontype() == PrintRow.eTABLE_BODY_V2) {
				details.add(row);
			}
		}
		if (heads.size() < 2 || details.isEmpty()) {
			return;
		}
		int insertAt = rows.indexOf(heads.get(0));
		rows.removeAll(heads);
		rows.removeAll(details);
		ArrayList<PrintRow> ordered = new ArrayList<PrintRow>();
		for (int i = 0; i < Math.max(heads.size(), details.size()); i++) {
			if (i < heads.size()) {
				ordered.add(heads.get(i));
			}
			if (i < details.size()) {
				ordered.add(details.get(i));
			}
		}
		rows.addAll(Math.min(insertAt, rows.size()), ordered);
		renumberRows();
	}

	/**
	 * Moves the table and every appended item by x, y.
	 */
	public void offsetTopLeft(int x, int y) {
		tableleft = Integer.valueOf(tableleft.intValue() + x);
		tabletop = Integer.valueOf(tabletop.intValue() + y);
		for (AppendInfo info : appendinfo) {
			info.offsetTopLeft(x, y);
		}
	}

	/**
	 * Takes the settings of source; with withCells also copies of its rows (with their cells) and
	 * of its appended items, else the table is left without rows.
	 */
	public void clone(PrintTable source, boolean withCells) {
		paperwidth = source.paperwidth;
		paperheight = source.paperheight;
		printerpaperwidth = source.printerpaperwidth;
		printerpaperheight = source.printerpaperheight;
		tableleft = source.tableleft;
		tabletop = source.tabletop;
		tableright = source.tableright;
		tablebottom = source.tablebottom;
		horizontal = source.horizontal;
		templatehorizontal = source.templatehorizontal;
		dynamic = source.dynamic;
		maxdatarows = source.maxdatarows;
		printtotalrows = source.printtotalrows;
		isfillemptyrow = source.isfillemptyrow;
		isprintaccordrows = source.isprintaccordrows;
		applytoprinter = source.applytoprinter;
		virpageprint = source.virpageprint;
		alterBreakLine4Expand = source.alterBreakLine4Expand;
		mergeformula = source.mergeformula;
		prefprinter = source.prefprinter;
		paginationFormula = source.paginationFormula;
		printAccordRowsFormula = source.printAccordRowsFormula;
		rows.clear();
		if (withCells) {
			for (PrintRow row : source.rows) {
				addRow(row.clone());
			}
		}
		appendinfo.clear();
		if (withCells) {
			appendinfo.addAll(source.cloneAppendInfo());
		}
	}

	public void clearAll() {
		rows.clear();
		appendinfo.clear();
		selectedAppends.clear();
		selectedPrintCell.clear();
		fireTableSizeChanged();
	}

	// ------------------------------------------------------------------ selection and commands

	public CellSelection getSelectedPrintCell() {
		return selectedPrintCell;
	}

	public PrintCmdInvoker getCmdInvoker() {
		return cmdInvoker;
	}

	public void setTableListener(ITableListener listener) {
		this.tableListener = listener;
	}

	public void fireTableSizeChanged() {
		if (tableListener != null) {
			tableListener.tableSizeChanged();
		}
	}

	// ------------------------------------------------------------------ appended items

	public void addAppendInfo(AppendInfo info) {
		appendinfo.add(info);
	}

	public ArrayList<AppendInfo> getAppendinfo() {
		return appendinfo;
	}

	public void setAppendInfo(ArrayList infos) {
		appendinfo = new ArrayList<AppendInfo>();
		if (infos != null) {
			for (Object o : infos) {
				appendinfo.add((AppendInfo) o);
			}
		}
		selectedAppends.retainAll(appendinfo);
	}

	public ArrayList cloneAppendInfo() {
		ArrayList<AppendInfo> copy = new ArrayList<AppendInfo>();
		for (AppendInfo info : appendinfo) {
			copy.add(info.clone());
		}
		return copy;
	}

	/**
	 * The topmost appended item under the point of the design pane, or null.
	 */
	public AppendInfo hitTestAppend(Point point) {
		for (int i = appendinfo.size() - 1; i >= 0; i--) {
			AppendInfo info = appendinfo.get(i);
			if (info.getDrawBound().contains(point)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Selects the item, alone when replace is set; true when the selection changed.
	 */
	public boolean addSelectedAppend(AppendInfo info, boolean replace) {
		if (replace) {
			if (selectedAppends.size() == 1 && selectedAppends.get(0) == info) {
				return false;
			}
			selectedAppends.clear();
			selectedAppends.add(info);
			return true;
		}
		if (selectedAppends.contains(info)) {
			return false;
		}
		selectedAppends.add(info);
		return true;
	}

	public boolean isAppendSelected(AppendInfo info) {
		return selectedAppends.contains(info);
	}

	/**
	 * The selected items in the order they were selected.
	 */
	public ArrayList<AppendInfo> getArrSelectedAppendInfo() {
		return selectedAppends;
	}

	/**
	 * The item selected first, the one the others are aligned to; null when none is selected.
	 */
	public AppendInfo getSelectedAppend() {
		return selectedAppends.isEmpty() ? null : selectedAppends.get(0);
	}

	private void alignSelected(PrintPosition reference, int mode) {
		if (selectedAppends.size() < 2) {
			return;
		}
		cmdInvoker.execute(new AppendInfoAlignCmd(this, reference, mode));
		fireTableSizeChanged();
	}

	public void selectedAlitnToLeft() {
		alignSelected(new PrintPosition(getSelectedAppend()), 1);
	}

	public void selectedAlignToRight() {
		alignSelected(new PrintPosition(getSelectedAppend()), 2);
	}

	public void selectedAlignToTop() {
		alignSelected(new PrintPosition(getSelectedAppend()), 3);
	}

	public void selectedAlignToBottom() {
		alignSelected(new PrintPosition(getSelectedAppend()), 4);
	}

	public void selectedMakeSameWidth() {
		PrintPosition reference = new PrintPosition(getSelectedAppend());
		reference.rightOffset = reference.right - reference.left;
		alignSelected(reference, 5);
	}

	public void selectedMakeSameHeight() {
		PrintPosition reference = new PrintPosition(getSelectedAppend());
		reference.bottomOffset = reference.bottom - reference.top;
		alignSelected(reference, 6);
	}

	/**
	 * Spaces the selected items evenly between the leftmost and the rightmost one.
	 */
	public void selectedHorzSameAcross() {
		if (selectedAppends.size() < 3) {
			return;
		}
		ArrayList<AppendInfo> sorted = new ArrayList<AppendInfo>(selectedAppends);
		Collections.sort(sorted, new Comparator<AppendInfo>() {
			public int compare(AppendInfo a, AppendInfo b) {
				return a.getLeft().compareTo(b.getLeft());
			}
		});
		int inner = 0;
		for (int i = 1; i < sorted.size() - 1; i++) {
			inner += sorted.get(i).getRight().intValue() - sorted.get(i).getLeft().intValue();
		}
		AppendInfo first = sorted.get(0);
		AppendInfo last = sorted.get(sorted.size() - 1);
		PrintPosition reference = new PrintPosition(first);
		reference.startLeft = first.getRight().intValue();
		reference.gap = (last.getLeft().intValue() - first.getRight().intValue() - inner) / (sorted.size() - 1);
		alignSelected(reference, 7);
	}

	/**
	 * Spaces the selected items evenly between the topmost and the lowest one.
	 */
	public void selectedVertSameAcross() {
		if (selectedAppends.size() < 3) {
			return;
		}
		ArrayList<AppendInfo> sorted = new ArrayList<AppendInfo>(selectedAppends);
		Collections.sort(sorted, new Comparator<AppendInfo>() {
			public int compare(AppendInfo a, AppendInfo b) {
				return a.getTop().compareTo(b.getTop());
			}
		});
		int inner = 0;
		for (int i = 1; i < sorted.size() - 1; i++) {
			inner += sorted.get(i).getBottom().intValue() - sorted.get(i).getTop().intValue();
		}
		AppendInfo first = sorted.get(0);
		AppendInfo last = sorted.get(sorted.size() - 1);
		PrintPosition reference = new PrintPosition(first);
		reference.startTop = first.getBottom().intValue();
		reference.gap = (last.getTop().intValue() - first.getBottom().intValue() - inner) / (sorted.size() - 1);
		alignSelected(reference, 8);
	}

	// ------------------------------------------------------------------ sizes

	/**
	 * The page the report is cut into: the paper size, else the printer's paper, turned when the
	 * print is horizontal.
	 */
	public Integer getPagingPaperWidth() {
		int w = paperwidth.intValue() > 0 ? paperwidth.intValue() : printerpaperwidth.intValue();
		int h = paperheight.intValue() > 0 ? paperheight.intValue() : printerpaperheight.intValue();
		return Integer.valueOf(horizontal.intValue() == 1 ? h : w);
	}

	public Integer getPagingPaperHeight() {
		int w = paperwidth.intValue() > 0 ? paperwidth.intValue() : printerpaperwidth.intValue();
		int h = paperheight.intValue() > 0 ? paperheight.intValue() : printerpaperheight.intValue();
		return Integer.valueOf(horizontal.intValue() == 1 ? w : h);
	}

	/**
	 * The area the designer scrolls over: the paper, widened and lengthened to hold the table and
	 * every appended item.
	 */
	public Dimension getScrollablePaperSize() {
		int width = printerpaperwidth.intValue();
		int height = printerpaperheight.intValue();
		int bottom = tabletop.intValue();
		for (PrintRow row : rows) {
			int right = tableleft.intValue();
			for (int j = 0; j < row.getCellCount(); j++) {
				right += row.getCell(j).getCellwidth().intValue();
			}
			width = Math.max(width, right + tableright.intValue());
			bottom += row.getRowheight().intValue();
		}
		height = Math.max(height, bottom + tablebottom.intValue());
		for (AppendInfo info : appendinfo) {
			width = Math.max(width, info.getRight().intValue());
			height = Math.max(height, info.getBottom().intValue());
		}
		return new Dimension(width, height);
	}

	// ------------------------------------------------------------------ XML and bytes

	public boolean readXML(String fileName) {
		try (InputStream in = new FileInputStream(fileName)) {
			return readXML(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replaces the template with the one of the XML text: table settings as attributes of the
	 * root, then "row" and "appendinfo" children.
	 */
	public boolean readXML(InputStream in) {
		Document doc = DomHelper.readDocumentFromStream(in);
		if (doc == null) {
			return false;
		}
		Element root = doc.getDocumentElement();
		rows.clear();
		appendinfo.clear();
		selectedAppends.clear();
		selectedPrintCell.clear();
		paperwidth = intAttribute(root, "paperwidth", 0);
		paperheight = intAttribute(root, "paperheight", 0);
		printerpaperwidth = intAttribute(root, "printerpaperwidth", 2100);
		printerpaperheight = intAttribute(root, "printerpaperheight", 2970);
		tableleft = intAttribute(root, "tableleft", 0);
		tabletop = intAttribute(root, "tabletop", 0);
		tableright = intAttribute(root, "tableright", 0);
		tablebottom = intAttribute(root, "tablebottom", 0);
		horizontal = intAttribute(root, "horizontal", 0);
		templatehorizontal = intAttribute(root, "templatehorizontal", 0);
		dynamic = intAttribute(root, "dynamic", 1);
		maxdatarows = intAttribute(root, "maxdatarows", 0);
		printtotalrows = intAttribute(root, "printtotalrows", 0);
		isfillemptyrow = intAttribute(root, "isfillemptyrow", 0);
		isprintaccordrows = intAttribute(root, "isprintaccordrows", 0);
		applytoprinter = intAttribute(root, "applytoprinter", 0);
		virpageprint = intAttribute(root, "virpageprint", 0);
		alterBreakLine4Expand = intAttribute(root, "alterbreakline4expand", 0);
		mergeformula = root.getAttribute("mergeformula");
		prefprinter = root.getAttribute("prefprinter");
		paginationFormula = root.getAttribute("paginationformula");
		printAccordRowsFormula = root.getAttribute("printaccordrowsformula");
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element e = (Element) node;
			if (e.getNodeName().equals("row")) {
				PrintRow row = new PrintRow();
				addRow(row);
				row.readXMLElement(doc, e);
			} else if (e.getNodeName().equals("appendinfo")) {
				AppendInfo info = new AppendInfo();
				info.readXMLElement(doc, e);
				appendinfo.add(info);
			}
		}
		extraceExtendedInfo(false);
		fireTableSizeChanged();
		return true;
	}

	private static Integer intAttribute(Element e, String name, int defaultValue) {
		String value = e.getAttribute(name);
		if (value == null || value.length() == 0) {
			return Integer.valueOf(defaultValue);
		}
		try {
			return Integer.valueOf(value.trim());
		} catch (NumberFormatException ex) {
			return Integer.valueOf(defaultValue);
		}
	}

	private Document toDocument() {
		Document doc = DomHelper.createDocument();
		Element root = doc.createElement("printtable");
		doc.appendChild(root);
		root.setAttribute("paperwidth", paperwidth.toString());
		root.setAttribute("paperheight", paperheight.toString());
		root.setAttribute("printerpaperwidth", printerpaperwidth.toString());
		root.setAttribute("printerpaperheight", printerpaperheight.toString());
		root.setAttribute("tableleft", tableleft.toString());
		root.setAttribute("tabletop", tabletop.toString());
		root.setAttribute("tableright", tableright.toString());
		root.setAttribute("tablebottom", tablebottom.toString());
		root.setAttribute("horizontal", horizontal.toString());
		root.setAttribute("templatehorizontal", templatehorizontal.toString());
		root.setAttribute("dynamic", dynamic.toString());
		root.setAttribute("maxdatarows", maxdatarows.toString());
		root.setAttribute("printtotalrows", printtotalrows.toString());
		root.setAttribute("isfillemptyrow", isfillemptyrow.toString());
		root.setAttribute("isprintaccordrows", isprintaccordrows.toString());
		root.setAttribute("applytoprinter", applytoprinter.toString());
		root.setAttribute("virpageprint", virpageprint.toString());
		root.setAttribute("alterbreakline4expand", alterBreakLine4Expand.toString());
		root.setAttribute("mergeformula", mergeformula);
		root.setAttribute("prefprinter", prefprinter);
		root.setAttribute("paginationformula", paginationFormula);
		root.setAttribute("printaccordrowsformula", printAccordRowsFormula);
		for (PrintRow row : rows) {
			Element e = doc.createElement("row");
			row.writeXMLElement(doc, e);
			root.appendChild(e);
		}
		for (AppendInfo info : appendinfo) {
			Element e = doc.createElement("appendinfo");
			info.writeXMLElement(doc, e);
			root.appendChild(e);
		}
		return doc;
	}

	public boolean writeXML(ByteArrayOutputStream out) {
		boolean ok = DomHelper.writeDocumentToStream(toDocument(), out);
		if (ok) {
			cmdInvoker.savable = true;
		}
		return ok;
	}

	public boolean writeXML(String fileName) {
		boolean ok = DomHelper.writeDocumentToFile(toDocument(), fileName);
		if (ok) {
			cmdInvoker.savable = true;
		}
		return ok;
	}

	/**
	 * The template as bytes, in the field order toObject reads.
	 */
	public void putBytes(ByteArrayOutputStream out) throws IOException {
		ByteUtils.writeInteger(out, paperwidth);
		ByteUtils.writeInteger(out, paperheight);
		ByteUtils.writeInteger(out, printerpaperwidth);
		ByteUtils.writeInteger(out, printerpaperheight);
		ByteUtils.writeInteger(out, tableleft);
		ByteUtils.writeInteger(out, tabletop);
		ByteUtils.writeInteger(out, tableright);
		ByteUtils.writeInteger(out, tablebottom);
		ByteUtils.writeInteger(out, horizontal);
		ByteUtils.writeInteger(out, templatehorizontal);
		ByteUtils.writeInteger(out, dynamic);
		ByteUtils.writeInteger(out, maxdatarows);
		ByteUtils.writeInteger(out, printtotalrows);
		ByteUtils.writeInteger(out, isfillemptyrow);
		ByteUtils.writeInteger(out, isprintaccordrows);
		ByteUtils.writeInteger(out, applytoprinter);
		ByteUtils.writeInteger(out, virpageprint);
		ByteUtils.writeInteger(out, alterBreakLine4Expand);
		ByteUtils.writeString(out, mergeformula);
		ByteUtils.writeString(out, prefprinter);
		ByteUtils.writeString(out, paginationFormula);
		ByteUtils.writeString(out, printAccordRowsFormula);
		ByteUtils.writeInteger(out, Integer.valueOf(rows.size()));
		for (PrintRow row : rows) {
			row.putBytes(out);
		}
		ByteUtils.writeInteger(out, Integer.valueOf(appendinfo.size()));
		for (AppendInfo info : appendinfo) {
			info.putBytes(out);
		}
	}

	public void toObject(ByteArrayInputStream in) throws IOException {
		rows.clear();
		appendinfo.clear();
		paperwidth = ByteUtils.readInteger(in);
		paperheight = ByteUtils.readInteger(in);
		printerpaperwidth = ByteUtils.readInteger(in);
		printerpaperheight = ByteUtils.readInteger(in);
		tableleft = ByteUtils.readInteger(in);
		tabletop = ByteUtils.readInteger(in);
		tableright = ByteUtils.readInteger(in);
		tablebottom = ByteUtils.readInteger(in);
		horizontal = ByteUtils.readInteger(in);
		templatehorizontal = ByteUtils.readInteger(in);
		dynamic = ByteUtils.readInteger(in);
		maxdatarows = ByteUtils.readInteger(in);
		printtotalrows = ByteUtils.readInteger(in);
		isfillemptyrow = ByteUtils.readInteger(in);
		isprintaccordrows = ByteUtils.readInteger(in);
		applytoprinter = ByteUtils.readInteger(in);
		virpageprint = ByteUtils.readInteger(in);
		alterBreakLine4Expand = ByteUtils.readInteger(in);
		mergeformula = ByteUtils.readString(in);
		prefprinter = ByteUtils.readString(in);
		paginationFormula = ByteUtils.readString(in);
		printAccordRowsFormula = ByteUtils.readString(in);
		int rowCount = ByteUtils.readInteger(in).intValue();
		for (int i = 0; i < rowCount; i++) {
			PrintRow row = new PrintRow();
			addRow(row);
			row.toObject(in);
		}
		int appendCount = ByteUtils.readInteger(in).intValue();
		for (int i = 0; i < appendCount; i++) {
			AppendInfo info = new AppendInfo();
			info.toObject(in);
			appendinfo.add(info);
		}
		extraceExtendedInfo(false);
	}

	// ------------------------------------------------------------------ settings

	public Integer getAlterBreakLine4Expand() {
		return alterBreakLine4Expand;
	}

	public void setAlterBreakLine4Expand(Integer value) {
		alterBreakLine4Expand = value;
	}

	public Integer getApplytoprinter() {
		return applytoprinter;
	}

	public void setApplytoprinter(Integer value) {
		applytoprinter = value;
	}

	public Integer getDynamic() {
		return dynamic;
	}

	public void setDynamic(Integer value) {
		dynamic = value;
	}

	public void setDynamic(int value) {
		dynamic = Integer.valueOf(value);
	}

	public Integer getHorizontal() {
		return horizontal;
	}

	public void setHorizontal(Integer value) {
		horizontal = value;
	}

	public void setHorizontal(int value) {
		horizontal = Integer.valueOf(value);
	}

	public Integer getIsfillemptyrow() {
		return isfillemptyrow;
	}

	public void setIsfillemptyrow(Integer value) {
		isfillemptyrow = value;
	}

	public Integer getIsprintaccordrows() {
		return isprintaccordrows;
	}

	public void setIsprintaccordrows(Integer value) {
		isprintaccordrows = value;
	}

	/**
	 * Whether a page holds as many data rows as the formula says, as a flag 0/1.
	 */
	public Integer getPrintAccordRows() {
		return isprintaccordrows;
	}

	public Integer getMaxdatarows() {
		return maxdatarows;
	}

	public void setMaxdatarows(Integer value) {
		maxdatarows = value;
	}

	public String getMergeformula() {
		return mergeformula;
	}

	public void setMergeformula(String value) {
		mergeformula = value == null ? "" : value;
	}

	public String getPaginationFormula() {
		return paginationFormula;
	}

	public void setPaginationFormula(String value) {
		paginationFormula = value == null ? "" : value;
	}

	public Integer getPaperheight() {
		return paperheight;
	}

	public void setPaperheight(Integer value) {
		paperheight = value;
	}

	public void setPaperheight(int value) {
		paperheight = Integer.valueOf(value);
	}

	public Integer getPaperwidth() {
		return paperwidth;
	}

	public void setPaperwidth(Integer value) {
		paperwidth = value;
	}

	public void setPaperwidth(int value) {
		paperwidth = Integer.valueOf(value);
	}

	public String getPrefprinter() {
		return prefprinter;
	}

	public void setPrefprinter(String value) {
		prefprinter = value == null ? "" : value;
	}

	public String getPrintAccordRowsFormula() {
		return printAccordRowsFormula;
	}

	public void setPrintAccordRowsFormula(String value) {
		printAccordRowsFormula = value == null ? "" : value;
	}

	public Integer getPrinterpaperheight() {
		return printerpaperheight;
	}

	public void setPrinterpaperheight(Integer value) {
		printerpaperheight = value;
	}

	public void setPrinterpaperheight(int value) {
		printerpaperheight = Integer.valueOf(value);
	}

	public Integer getPrinterpaperwidth() {
		return printerpaperwidth;
	}

	public void setPrinterpaperwidth(Integer value) {
		printerpaperwidth = value;
	}

	public void setPrinterpaperwidth(int value) {
		printerpaperwidth = Integer.valueOf(value);
	}

	public Integer getPrinttotalrows() {
		return printtotalrows;
	}

	public void setPrinttotalrows(Integer value) {
		printtotalrows = value;
	}

	public Integer getTablebottom() {
		return tablebottom;
	}

	public void setTablebottom(Integer value) {
		tablebottom = value;
	}

	public void setTablebottom(int value) {
		tablebottom = Integer.valueOf(value);
	}

	public Integer getTableleft() {
		return tableleft;
	}

	public void setTableleft(Integer value) {
		tableleft = value;
	}

	public void setTableleft(int value) {
		tableleft = Integer.valueOf(value);
	}

	public Integer getTableright() {
		return tableright;
	}

	public void setTableright(Integer value) {
		tableright = value;
	}

	public void setTableright(int value) {
		tableright = Integer.valueOf(value);
	}

	public Integer getTabletop() {
		return tabletop;
	}

	public void setTabletop(Integer value) {
		tabletop = value;
	}

	public void setTabletop(int value) {
		tabletop = Integer.valueOf(value);
	}

	public Integer getTemplatehorizontal() {
		return templatehorizontal;
	}

	public void setTemplatehorizontal(Integer value) {
		templatehorizontal = value;
	}

	public Integer getVirpageprint() {
		return virpageprint;
	}

	public void setVirpageprint(Integer value) {
		virpageprint = value;
	}
}
