/*
 * Writes a bill grid's visible rows and columns into an .xls workbook through Apache POI, possibly
 * several times onto one sheet, and applies cell styles only after the values are in place.
 * Construction either loads a template or takes a given workbook and sheet, then builds rowMap and
 * colMap, which turn grid row and column indexes into sheet positions. A subclass writes values in
 * exportCellValue. setExcelStyle then styles single cells through selectedcols and merged ranges
 * through regionList, and writeExcel saves the file. Between appended pages, moveExcelTop raises
 * _excelfix and resetModel rebuilds the maps so the next page lands below the earlier rows.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.exception.BKError;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * 导出Excel,可以支持多次导出追加到同一个sheet中, 样式在最后的时候才作
 */
public abstract class ExportExcelForMultiPages {
    protected HSSFWorkbook wb;

    protected HSSFSheet sheet;

    protected BillFormGrid2 _grid;

    protected BillFormTableModel2 _model;

    /**
     * Added to every sheet row index in setRowMap, so a later page starts after the rows already
     * exported; it is 0 for the first page.
     */
    protected int _excelfix = 0; // 导出到excel的起始行偏移

    /**
     * First grid row to export. The default 1 skips grid row 0 unless a constructor or setTop
     * changes it.
     */
    protected int _billTop = 1;

    protected int _billRows;

    protected int _billCols;

    protected int _billLeft = 0;

    /**
     * Filled outside this class and read only by setRegionStyle: indexes 0 to 3 give an inclusive
     * sheet range, and indexes 4 and 5 give the grid row and column whose cell supplies the style.
     */
    protected ArrayList<int[]> regionList; // 记录数据区域的(startRow,startCol,endRow,endCol,rowIndex,colIndex)

    protected ArrayList<Integer> colList; // 记录需要导出的列

    protected ArrayList<Integer> selectedcols; // 选择了的列

    protected Map<Integer, Integer> rowMap; // 记录行的映射

    protected Map<Integer, Integer> colMap; // 记录列的映射

    /**
     * Caches fonts by the key built in getHSSFFont, so cells with equal font settings share one
     * workbook font; "default" holds the plain font put on every new style.
     */
    protected Map<String, HSSFFont> fontMap;

    protected boolean exportSelcol = true; // 是否导出选择的列

    protected String modelInURL = null;

    protected String fileOutURL = null;

    /**
     * A negative value selects sheet 0 of a loaded template; it has no effect when no template is
     * loaded.
     */
    protected int modelInSheetAt = -1;

    protected int outSheetAt = -1;

    // BillFormGrid2为需要导出的控件
    // left为开始导出的列, top为开始导出的行
    // modelInURL以"/"或"\"开头时通过FileDownload获取模板, 否则按本地路径读取
    public ExportExcelForMultiPages(BillFormGrid2 grid, int left, int top, String modelInURL) throws Throwable {
        _grid = grid;
        _billLeft = left;
        _billTop = top;
        this.modelInURL = modelInURL;
        init();
    }

    // modelInURL格式同上
    // modelInSheetAt 为导入模板后数据导出至的sheet位置, 超出sheet数量时新建sheet
    public ExportExcelForMultiPages(BillFormGrid2 grid, int left, int top, String modelInURL, int modelInSheetAt)
            throws Throwable {
        _grid = grid;
        _billLeft = left;
        _billTop = top;
        this.modelInURL = modelInURL;
        this.modelInSheetAt = modelInSheetAt;
        init();
    }

    // BillFormGrid2为需要导出的控件
    // left为开始导出的列, top为开始导出的行
    // workbook 和sheet为已经创建好的工作簿和工作表
    public ExportExcelForMultiPages(BillFormGrid2 grid, int left, int top, HSSFWorkbook workbook, HSSFSheet sheet)
            throws Throwable {
        _grid = grid;
        _billLeft = left;
        _billTop = top;
        wb = workbook;
        this.sheet = sheet;
        init();
    }

    /**
     * Re-reads row and column counts from the grid model and rebuilds both maps from scratch.
     * Changes made by setTop, setLeft or moveExcelTop reach the maps only through this call.
     */
    public void resetModel() {
        _model = _grid.getModel();
        _billRows = _model.getRowCount();
        _billCols = _model.getColumnCount();
        rowMap = new HashMap<Integer, Integer>();
        colMap = new HashMap<Integer, Integer>();
        setRowMap();
        setColMap();
    }

    // 构建单据行和excel行的映射
    protected void setRowMap() {
        int excelRowIndex = _excelfix;
        for (int billRowIndex = _billTop; billRowIndex < _billRows; billRowIndex++) {
            BillFormRow2 row2 = _model.getRowByIndex(billRowIndex);
            if (row2.isVisible() && row2.getLayoutHeight() > 0) {
                // && binds tighter than ||. A non-fixed row is always mapped, while a fixed row is
                // mapped only if it lies within the model's fixed-row count and this is the first
                // page. Header rows therefore appear once rather than on every appended page.
                if (!row2.bookmark.isFixRow() || billRowIndex < _model.getFixedRowCount()
                        && _excelfix == 0) {
                    rowMap.put(billRowIndex, excelRowIndex);
                    excelRowIndex++;
                }
            }
        }
    }

    // 构建单据列和excel列的映射
    protected void setColMap() {
        int excelColIndex = 0;
        for (int billColIndex = _billLeft; billColIndex < _billCols; billColIndex++) {
            BillFormColumn2 column2 = _model.getColumnByIndex(billColIndex);
            if (column2.isVisible() && column2.getWidth() > 0) {
                colMap.put(billColIndex, excelColIndex);
                excelColIndex++;
            }
        }
    }

    // 下一次导出追加到已导出的行之后
    public void moveExcelTop() {
        if (_billRows > 1) {
            _excelfix += rowMap.size();
        }
    }

    protected void init() throws Throwable {
        // Must run first: the maps are built from the grid model regardless of where the workbook
        // comes from.
        resetModel();
        if (wb == null) {
            if (StringUtil.isBlankOrNull(modelInURL)) {
                wb = new HSSFWorkbook();
                sheet = wb.createSheet();
            } else {
                InputStream inputStream = null;
                try {
                    // A path starting with a slash or backslash is fetched through FileDownload as
                    // bytes; any other path is read from the local file system and must exist.
                    if (modelInURL.startsWith("/") || modelInURL.startsWith("\\")) {
                        // 通过FileDownload获取模板
                        byte[] bytes = FileDownload.instance.downloadFile(modelInURL);
                        inputStream = new ByteArrayInputStream(bytes);
                        POIFSFileSystem fs = new POIFSFileSystem(inputStream);
                        wb = new HSSFWorkbook(fs);
                        bytes = null;
                    } else {
                        // 读取本地文件
                        File inFile = new File(modelInURL);
                        if (inFile.exists()) {
                            byte[] bytes = FileUtil.readFile(inFile);
                            inputStream = new ByteArrayInputStream(bytes);
                            POIFSFileSystem fs = new POIFSFileSystem(inputStream);
                            wb = new HSSFWorkbook(fs);
                            bytes = null;
                        } else {
                            throw new BKError(12345, "", "本地模板文件不存在");
                        }
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                // An index past the last sheet appends a new sheet rather than failing. For
                // example, a template with 2 sheets and modelInSheetAt 5 gives a new third sheet.
                if (modelInSheetAt >= 0) {
                    if (modelInSheetAt >= wb.getNumberOfSheets()) {
                        sheet = wb.createSheet();
                    } else {
                        sheet = wb.getSheetAt(modelInSheetAt);
                    }
                } else {
                    sheet = wb.getSheetAt(0);
                }
            }
        }
        // These lists start empty on every init, so export columns must be set after construction.
        colList = new ArrayList<Integer>();
        regionList = new ArrayList<int[]>();
        selectedcols = new ArrayList<Integer>();
        fontMap = new HashMap<String, HSSFFont>();
        fontMap.put("default", wb.createFont());
    }

    /**
     * Must write values into the sheet rows and cells that the styling pass later looks up. The
     * style methods skip any row or cell that does not exist, so unwritten positions stay
     * unstyled.
     */
    public abstract void exportCellValue() throws Throwable;

    // 设置区域外的样式
    protected void setNonRegionStyle() throws Throwable {
        int excelRowIndex = 0;
        int billColIndex = 0;
        int billRowIndex = 0;
        IUnitType unitType = null;
        BillFormColumn2 columnModel = null;
        BillFormRow2 rowModel = null;
        for (billRowIndex = _billTop; billRowIndex < _billRows; billRowIndex++) {
            // Once pages have been appended (_excelfix > 0), bill row 1 is not restyled. Visible
            // rows with no entry in rowMap were not exported and are skipped.
            if (_excelfix <= 0 || billRowIndex != 1) {
                rowModel = _model.getRowByIndex(billRowIndex);
                if (rowModel.isVisible() && rowModel.getLayoutHeight() > 0 && rowMap.containsKey(billRowIndex)) {
                    excelRowIndex = rowMap.get(billRowIndex);
                    HSSFRow xlHRow = sheet.getRow((short) excelRowIndex);
                    System.out.println(">setNonRegionStyle.billRowIndex=" + billRowIndex + ",excelRowIndex=" + excelRowIndex);
                    if (xlHRow != null) {
                        // The Excel column is looked up in colMap, as when the values were written.
                        for (int j = 0; j < selectedcols.size(); j++) {
                            Integer excelCol = colMap.get(selectedcols.get(j));
                            HSSFCell hssfCell = excelCol == null ? null : xlHRow.getCell(excelCol.shortValue());
                            if (hssfCell == null) {
                                continue;
                            }
                            billColIndex = selectedcols.get(j);
                            // A fresh style is created for every cell, so each styled cell adds a
                            // style to the workbook.
                            HSSFCellStyle style = initStyle();
                            BillFormCell2 cellModel = null;
                            if (rowModel != null) {
                                cellModel = rowModel.getCell((short) billColIndex);
                                columnModel = _model.getColumnByIndex(billColIndex);
                                unitType = _model.getCellUnitType(cellModel, columnModel);
                            }
                            if (cellModel != null && !cellModel.isMerged() && columnModel._visible) {
                                if (style != null) {
                                    BillFormBorderInfo borderInfo = cellModel.getBorderInfo();
                                    if (!cellModel.isMerged() && borderInfo != null) {
                                        // Border flags are bit values in one int: 1 left, 2 top, 4
                                        // right, 8 bottom. For example, border 5 sets the left and
                                        // right widths only.
                                        if ((borderInfo.border & 1) != 0) {
                                            style.setBorderLeft((short) borderInfo.leftWidth);
                                        }
                                        if ((borderInfo.border & 4) != 0) {
                                            style.setBorderRight((short) borderInfo.rightWidth);
                                        }
                                        if ((borderInfo.border & 2) != 0) {
                                            style.setBorderTop((short) borderInfo.topWidth);
                                        }
                                        if ((borderInfo.border & 8) != 0) {
                                            style.setBorderBottom((short) borderInfo.bottomWidth);
                                        }
                                    }
                                    HSSFFont hssfFont = getHSSFFont(cellModel, billColIndex);
                                    if (hssfFont != null) {
                                        style.setFont(hssfFont);
                                    }
                                    Color backColor = cellModel.getBackColor();
                                    if (backColor != null) {
                                        style.setFillForegroundColor(getHSSFColor(backColor));
                                        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                                    }
                                    // getHSSFHAlignment returns 0 for any grid value it does not
                                    // map, so such cells fall back to alignment 1, the same as
                                    // cells with no alignment.
                                    if (cellModel.getInternalType() != null && cellModel.getInternalType().getHorizontalAlignment() >= 0 && getHSSFHAlignment(cellModel) != 0) {
                                        style.setAlignment((short) getHSSFHAlignment(cellModel));
                                    } else {
                                        style.setAlignment((short) 1);
                                    }
                                    if (cellModel.getInternalType() != null && cellModel.getInternalType().getVerticalAlignment() >= 0) {
                                        style.setVerticalAlignment((short) getHSSFVAlignment(cellModel));
                                    } else {
                                        style.setVerticalAlignment((short) 1);
                                    }
                                    hssfCell.setCellStyle(style);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 设置有合并区域的样式
    protected void setRegionStyle() {
        for (int i = 0; i < regionList.size(); i++) {
            int[] fieldLink = regionList.get(i);
            BillFormCell2 cell2 = _model.getCell(fieldLink[4], fieldLink[5]);
            BillFormBorderInfo borderInfo = cell2.getBorderInfo();
            int rowFrom = fieldLink[0];
            int colFrom = fieldLink[1];
            int rowTo = fieldLink[2];
            int colTo = fieldLink[3];
            HSSFCellStyle style = initStyle();
            HSSFFont font = getHSSFFont(cell2, fieldLink[5]);
            if (font != null) {
                style.setFont(font);
            }
            if (cell2.getBackColor() != null) {
                style.setFillForegroundColor(getHSSFColor(cell2.getBackColor()));
                style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            }
            if (cell2.getInternalType().getHorizontalAlignment() >= 0) {
                style.setAlignment((short) getHSSFHAlignment(cell2));
            } else {
                style.setAlignment((short) 1);
            }
            if (cell2.getInternalType().getVerticalAlignment() >= 0) {
                style.setVerticalAlignment((short) getHSSFVAlignment(cell2));
            } else {
                style.setVerticalAlignment((short) 1);
            }

            if (borderInfo != null) {
                if ((borderInfo.border & 1) != 0) {
                    style.setBorderLeft((short) borderInfo.leftWidth);
                }
                if ((borderInfo.border & 4) != 0) {
                    style.setBorderRight((short) borderInfo.rightWidth);
                }
                if ((borderInfo.border & 2) != 0) {
                    style.setBorderTop((short) borderInfo.topWidth);
                }
                if ((borderInfo.border & 8) != 0) {
                    style.setBorderBottom((short) borderInfo.bottomWidth);
                }
            }

            // Rows and cells that were never created in the sheet are skipped rather than created.
            for (int row = rowFrom; row <= rowTo; row++) {
                HSSFRow regionRow = sheet.getRow((short) row);
                for (int col = colFrom; col <= colTo; col++) {
                    if (regionRow != null) {
                        HSSFCell regionCell = regionRow.getCell((short) col);
                        if (regionCell != null) {
                            regionCell.setCellStyle(style);
                        }
                    }
                }
            }
        }
    }

    /** The standard palette; getIndexHash builds a new map on every call. */
    private static final Collection<?> PALETTE = HSSFColor.getIndexHash().values();

    /**
     * Any grey, including black and white, returns the fixed index 22 without searching the
     * palette.
     */
    public static short getHSSFColor(Color color) {
        if (color.getRed() == color.getGreen() && color.getGreen() == color.getBlue()) {
            return 22;
        }
        // Other colours map to the index of the nearest colour in the standard palette.
        short index = 0;
        int best = Integer.MAX_VALUE;
        for (Object value : PALETTE) {
            HSSFColor hssfColor = (HSSFColor) value;
            short[] rgb = hssfColor.getTriplet();
            int dr = rgb[0] - color.getRed();
            int dg = rgb[1] - color.getGreen();
            int db = rgb[2] - color.getBlue();
            int distance = dr * dr + dg * dg + db * db;
            if (distance < best) {
                best = distance;
                index = hssfColor.getIndex();
            }
        }
        return index;
    }

    /**
     * Converts the grid cell's Swing alignment to the POI constant. Negative values and constants
     * other than LEFT, CENTER and RIGHT give 0, which setNonRegionStyle treats as "use the
     * fallback".
     */
    public static int getHSSFHAlignment(BillFormCell2 cell2) {
        int align = 0;
        if (cell2.getInternalType().getHorizontalAlignment() >= 0) {
            switch (cell2.getInternalType().getHorizontalAlignment()) {
                case SwingConstants.LEFT:
                    align = HSSFCellStyle.ALIGN_LEFT;
                    break;
                case SwingConstants.CENTER:
                    align = HSSFCellStyle.ALIGN_CENTER;
                    break;
                case SwingConstants.RIGHT:
                    align = HSSFCellStyle.ALIGN_RIGHT;
                    break;
            }
        }
        return align;
    }

    /**
     * Same conversion for vertical alignment: TOP, CENTER and BOTTOM are mapped, and anything else
     * yields 0.
     */
    public static int getHSSFVAlignment(BillFormCell2 cell2) {
        int valign = 0;
        if (cell2.getInternalType().getVerticalAlignment() >= 0) {
            switch (cell2.getInternalType().getVerticalAlignment()) {
                case SwingConstants.TOP:
                    valign = HSSFCellStyle.VERTICAL_TOP;
                    break;
                case SwingConstants.CENTER:
                    valign = HSSFCellStyle.VERTICAL_CENTER;
                    break;
                case SwingConstants.BOTTOM:
                    valign = HSSFCellStyle.VERTICAL_BOTTOM;
                    break;
            }
        }
        return valign;
    }

    /**
     * setFileOutURL must have been called first. The name is trimmed and ".xls" is appended when
     * missing, so "out/report " becomes "out/report.xls". Missing parent folders are created
     * before the workbook is written.
     */
    public void writeExcel() throws Throwable {
        String fileName = fileOutURL.trim();
        if (!fileName.endsWith(".xls")) {
            fileName = fileName + ".xls";
        }
        FileOutputStream out = null;
        try {
            // 如果文件路径中的目录不存在则创建
            File parentDir = new File(fileName).getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            out = new FileOutputStream(fileName);
            wb.write(out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // In web mode the written file is also handed to AttachmentUtil after the stream is
        // closed.
        if (App.isWebMid()) {
            AttachmentUtil.writeWebCommand(new File(fileName));
        }
    }

    /**
     * Returns null when the cell has no font for its column, so the caller keeps the default font
     * from initStyle.
     */
    protected HSSFFont getHSSFFont(BillFormCell2 cellConfig, int columnIndex) {
        HSSFFont hssfFont = null;
        BillFormColumn2 columnConfig = _model.getColumnByIndex(columnIndex);
        Font billFont = cellConfig.getFont(columnConfig, null);
        if (billFont != null) {
            // The short cast applies to the size before the division, so the key holds a decimal.
            // For example, italic false, bold true, size 12 and no fore colour give
            // "falsetrue9.16030534351145". Fonts differing only in colour RGB get separate
            // entries.
            String key = "" + billFont.isItalic() + billFont.isBold() + (short) (int) billFont.getSize2D() / 1.31 + (cellConfig.getForeColor() == null ? "" : cellConfig.getForeColor().getRGB());
            if (fontMap.get(key) == null) {
                synchronized (fontMap) {
                    hssfFont = wb.createFont();
                    hssfFont.setFontName("宋体");
                    // Here the whole quotient is truncated instead: size 12 becomes 9 points and
                    // size 13.1 becomes 10.
                    hssfFont.setFontHeightInPoints((short) (billFont.getSize2D() / 1.31));
                    hssfFont.setItalic(billFont.isItalic());
                    if (billFont.isBold()) {
                        hssfFont.setBoldweight((short) 700);
                    }
                    if (cellConfig.getForeColor() != null) {
                        hssfFont.setColor(getHSSFColor(cellConfig.getForeColor()));
                    }
                    fontMap.put(key, hssfFont);
                }
            }
            return fontMap.get(key);
        }
        return hssfFont;
    }

    /**
     * Always creates a new workbook style, reset to no borders, general horizontal alignment,
     * wrapped text, no fill and the default font. Callers then override only what the grid cell
     * specifies.
     */
    protected HSSFCellStyle initStyle() {
        HSSFCellStyle styleDef = null;
        if (styleDef == null) {
            styleDef = wb.createCellStyle();
        }
        if (styleDef != null) {
            styleDef.setBorderTop(HSSFCellStyle.BORDER_NONE);
            styleDef.setBorderBottom(HSSFCellStyle.BORDER_NONE);
            styleDef.setBorderLeft(HSSFCellStyle.BORDER_NONE);
            styleDef.setBorderRight(HSSFCellStyle.BORDER_NONE);
            styleDef.setAlignment(HSSFCellStyle.ALIGN_GENERAL);
            styleDef.setVerticalAlignment((short) 2);
            styleDef.setWrapText(true);
            styleDef.setFillBackgroundColor((short) 64);

            HSSFFont font = fontMap.get("default");
            if (font != null) {
                styleDef.setFont(font);
            }
            styleDef.setFillPattern(HSSFCellStyle.NO_FILL);
            return styleDef;
        } else {
            return null;
        }
    }

    /**
     * Appends to selectedcols without clearing it, so calling this twice repeats columns. With
     * colList filled and exportSelcol true, exactly the listed columns are used. With exportSelcol
     * false, every column from _billLeft up except the listed ones is used: for example, left 0, 5
     * columns and list [1,3] give [0,2,4]. With an empty list, all columns from _billLeft are
     * used.
     */
    protected void setSelectedColumns() {

        if (colList.size() > 0 && exportSelcol) {
            for (int i = 0; i < colList.size(); i++) {
                selectedcols.add(colList.get(i));
            }
        } else if (colList.size() > 0 && !exportSelcol) {
            for (int i = this._billLeft; i < this._billCols; i++) {
                boolean listed = false;
                for (int j = 0; j < colList.size(); j++) {
                    if (i == colList.get(j)) {
                        listed = true;
                        break;
                    }
                }
                if (!listed) {
                    selectedcols.add(i);
                }
            }
        } else {
            for (int i = this._billLeft; i < this._billCols; i++) {
                selectedcols.add(i);
            }
        }
    }

    /**
     * Changes the first exported row only for the next resetModel.
     */
    public void setTop(int Top) {
        _billTop = Top;
    }

    public void setLeft(int Left) {
        _billLeft = Left;
    }

    /**
     * Columns left of _billLeft are ignored; duplicates are kept as given.
     */
    public void setExportColumns(int num) {
        if (num >= _billLeft) {
            colList.add(num);
        }
    }

    /**
     * true exports only the columns given to setExportColumns, and false exports every other
     * column.
     */
    public void setIsExport(boolean isExport) {
        exportSelcol = isExport;
    }

    public void setFileOutURL(String fileOutURL) {
        this.fileOutURL = fileOutURL;
    }

    public void setOutSheetAt(int outSheetAt) {
        this.outSheetAt = outSheetAt;
    }

    public HSSFWorkbook getWorkbook() {
        return wb;
    }

    /**
     * Values are written before styles, since the style steps only restyle cells that already
     * exist. Any failure comes back wrapped in an unchecked exception.
     */
    public void exportDataOnly() {
        try {
            exportCellValue();
            setExcelStyle();
        } catch (Throwable e) {
            throw new RuntimeException("导出数据失败", e);
        }
    }

    /**
     * Single cells are styled before merged ranges, so a range's shared style replaces any
     * per-cell style on the same cells.
     */
    protected void setExcelStyle() throws Throwable {
        setNonRegionStyle();
        setRegionStyle();
    }
}
