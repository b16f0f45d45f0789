/*
 * Writes a bill form grid, or the part of it past its fixed rows and columns, into an Excel .xls
 * workbook through Apache POI HSSF. In export, a VirtualGrid built from the chosen row and column
 * indices drives writeRows. writeRows makes one Excel row per grid row and turns each cell's
 * borders, colors, font, alignment and decimal format into an HSSF style, sharing fonts and styles
 * through two caches keyed by their attributes. In batch-template mode, each row carrying extended
 * data starts a new sheet; otherwise such a row becomes a merged title row. After the rows,
 * pictures are anchored on the main sheet, hidden BillKey, HeadField and DtlField sheets are
 * optionally added to map field keys to AREAS formulas over cell ranges, and the workbook is
 * written to the output path, which must be set before export.
 */
package com.vellelia.myerp.billui.ExportToExcel;

import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.io.ExportExcelForMultiPages;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

import unnamed.ExportColumn;
import unnamed.PictureEmbeddable;

/**
 * Each instance owns one workbook, and export adds sheets to it, so all setters must be called
 * before export.
 */
public class ExportToExcel {
    /**
     * One workbook per instance; every sheet, font and style created here belongs to it.
     */
    private HSSFWorkbook workbook;
    /**
     * Main sheet named in export; it gets the pictures, the page margins and the active-sheet
     * mark.
     */
    private HSSFSheet sheet;
    /**
     * Hidden sheet filled by writeHeadFields only when exportFields is set.
     */
    private HSSFSheet headFieldSheet;
    /**
     * Hidden sheet filled by writeDtlFields only when exportFields is set.
     */
    private HSSFSheet dtlFieldSheet;
    private String sheetName = null;
    /**
     * Grid model that supplies rows, columns, captions, extended data and embeddables.
     */
    private BillFormTableModel2 model;
    /**
     * Output path, trimmed by its setter; export adds ".xls" when that suffix is missing.
     */
    private String fileOutURL = null;
    /**
     * Built at the start of export from rowIndexes and columnIndexes; its positions are the Excel
     * row and column numbers on the main sheet.
     */
    private VirtualGrid virtualGrid = null;
    /**
     * Model row indices to export, filled by the constructor as a half-open range.
     */
    private ArrayList rowIndexes = null;
    private ArrayList columnIndexes = null;
    /**
     * When true, export adds the hidden BillKey, HeadField and DtlField sheets.
     */
    private boolean exportFields = false;
    private boolean exportTotal = false;
    /**
     * When true, rows with extended data split the output into separate sheets and fonts are not
     * set on cells; when false, those rows become title rows.
     */
    private boolean batchExportTemplate = false;
    /**
     * Written to row 1 of the BillKey sheet when not blank.
     */
    private String saveUIOpt = "";
    /**
     * Font cache: "default" holds the workbook's first created font, and other keys are font
     * attributes plus an Excel color index.
     */
    private Map fonts;
    /**
     * Style cache keyed by an attribute string, plus the "Default" entry that holds the reusable
     * scratch style.
     */
    private Map cellStyles;

    /**
     * Only read in export, so it must be set before that call.
     */
    public void setExportFields(boolean exportFields)
    {
        this.exportFields = exportFields;
    }

    /**
     * Changes both the sheet split in export and the range offsets used by writeHeadFields and
     * writeDtlFields.
     */
    public void setBatchExportTemplate(boolean batchExportTemplate)
    {
        this.batchExportTemplate = batchExportTemplate;
    }

    public void setSaveUIOpt(String saveUIOpt)
    {
        this.saveUIOpt = saveUIOpt;
    }

    /**
     * Exports from the first non-fixed column and row to the model's current ends; for example,
     * fixedRowCount 1 on a 10-row model selects model rows 1 through 9.
     */
    public ExportToExcel(BillFormGrid2 grid, int fixedColumnCount, int fixedRowCount)
    {
        this(grid, fixedColumnCount, fixedRowCount, grid.getModel()
                .getColumnCount(), grid.getModel().getRowCount());
    }


    /**
     * The ranges are half-open: start indices are included and end indices are excluded, so equal
     * bounds give an empty selection.
     */
    private ExportToExcel(BillFormGrid2 grid, int startColumn, int startRow, int endColumn, int endRow)
    {
        this.rowIndexes = new ArrayList();
        this.columnIndexes = new ArrayList();
        for (int i = startRow; i < endRow; ++i) {
            this.rowIndexes.add(i);
        }
        for (int i = startColumn; i < endColumn; ++i) {
            this.columnIndexes.add(i);
        }

        this.model = grid.getModel();

        this.workbook = new HSSFWorkbook();
        this.fonts = new HashMap();
        // The "default" font is what getFont returns when there is neither a font nor a positive
        // color, and createDefaultStyle puts it on every scratch style.
        this.fonts.put("default", this.workbook.createFont());
        this.cellStyles = new HashMap();
    }

        /**
         * The caller passes the scratch style from createDefaultStyle, which is reset and changed
         * again for the next cell, so only a cached copy may be set on a cell. Cells whose twelve
         * listed attributes match share one workbook style, which keeps the style count down to
         * the number of distinct combinations. Attributes left out of the key, such as the fill
         * foreground color set through that setter, do not separate two styles.
         */
        private HSSFCellStyle cacheCellStyle(HSSFCellStyle cellStyle) {
            // cellStyle = border + backcolor + align + wrapText + font + fillpattern + valueformat
            String key = cellStyle == null ? null : new StringBuilder()
                    .append(cellStyle.getBorderTop())
                    .append("_")
                    .append(cellStyle.getBorderBottom())
                    .append("_")
                    .append(cellStyle.getBorderLeft())
                    .append("_")
                    .append(cellStyle.getBorderRight())
                    .append("_")
                    .append(cellStyle.getFillBackgroundColor())
                    .append("_")
                    .append(cellStyle.getFillForegroundColor())
                    .append("_")
                    .append(cellStyle.getAlignment())
                    .append("_")
                    .append(cellStyle.getVerticalAlignment())
                    .append("_")
                    .append(cellStyle.getWrapText())
                    .append("_")
                    .append(cellStyle.getFontIndex())
                    .append("_")
                    .append(cellStyle.getFillPattern())
                    .append("_")
                    .append(cellStyle.getDataFormat())
                    .toString();

            // reuse a cached style with the same attributes
            HSSFCellStyle result = (HSSFCellStyle) this.cellStyles.get(key);
            if (result == null) {
                result = this.workbook.createCellStyle();
                // Copying breaks the link to the scratch style, so later changes to the scratch do
                // not reach cells that already use this entry.
                result.cloneStyleFrom(cellStyle);
                this.cellStyles.put(key, result);
            }

        return result;
    }

    /**
     * A null argument is ignored and leaves any earlier path in place.
     */
    public void setFileOutURL(String fileOutURL) {
        if (fileOutURL != null)
            this.fileOutURL = fileOutURL.trim();
    }

        /**
         * Returns the same cached scratch object on every call, after resetting its borders, fill
         * background, alignment, wrap, font and fill pattern; callers change it and must pass it
         * through cacheCellStyle before using it.
         */
        private HSSFCellStyle createDefaultStyle()
    {
        HSSFCellStyle result = (HSSFCellStyle) this.cellStyles.get("Default");

        if (result == null) {
            result = workbook.createCellStyle();
            this.cellStyles.put("Default", result);
        }

        if (result != null) {
            result.setBorderTop((short)0);
            result.setBorderBottom((short)0);
            result.setBorderLeft((short)0);
            result.setBorderRight((short)0);
            result.setFillBackgroundColor((short)64);
            result.setAlignment((short)0);
            result.setVerticalAlignment((short)2);
            result.setWrapText(false);

            HSSFFont defaultFont;
            if ((defaultFont = (HSSFFont) this.fonts.get("default")) != null)
            {
                result.setFont(defaultFont);
            }
            result.setFillPattern(HSSFCellStyle.NO_FILL);
        }

        return result;
    }

    /**
     * Every gray, black and white included, maps to 22, and the Color.RED constant to 10. Other
     * colors map to the nearest color of the standard palette.
     */
    private static short toExcelColor(Color color)
    {
        // The equal-channel test runs first, so a gray such as (128, 128, 128) never reaches the
        // palette lookup.
        if (color.getRed() == color.getGreen() && color.getGreen() == color.getBlue())
        {
            return 22;
        }

        if (color == Color.RED)
        {
            return 10;
        }

        return ExportExcelForMultiPages.getHSSFColor(color);
    }

        /**
         * Fonts are cached by the Java font's attribute map text plus the color index, so equal
         * fonts in the same color share one HSSFFont. A null font with a positive color gets a key
         * of the form "default_" plus the color, holding a font that only has that color set.
         */
        private HSSFFont getFont(Font font, short excelColor) {
        HSSFFont result;
        if ((font == null) && (excelColor <= 0))
        {
            result = (HSSFFont)this.fonts.get("default");
        }
        else {
            String key = font == null ? "default_" + excelColor : ""
                    + font.getAttributes() + "_" + excelColor;
            if ((result = (HSSFFont)this.fonts.get(key)) == null) {
                // Creation and insertion happen under the map's lock.
                synchronized (this.fonts) {
                    result = this.workbook.createFont();
                    result.setFontName("");
                    if (font != null) {
                        // Java font sizes are divided by 1.31 and truncated; for example, a 12 pt
                        // font becomes 9.16 and then 9 points.
                        result.setFontHeightInPoints((short) (font.getSize2D() / 1.31D));

                        result.setItalic(font.isItalic());
                        if (font.isBold()) {
                            result.setBoldweight((short)700);
                        }
                    }
                    result.setColor(excelColor);
                    this.fonts.put(key, result);
                }
            }
        }

        return result;
    }

        /**
         * Turns the cell unit type's Swing horizontal alignment into the matching HSSFCellStyle
         * code; any other value gives 0, which writeRows replaces with its own fallback.
         */
        private static int getAlignmentCode(BillFormTableModel2 model, BillFormColumn2 column, BillFormCell2 cell)
    {
        int hAlign = 0;

        IUnitType unitType = model.getCellUnitType(cell, column);

        switch (unitType.getHorizontalAlignment()){
            case SwingConstants.RIGHT: hAlign = HSSFCellStyle.ALIGN_RIGHT; break;
            case SwingConstants.CENTER: hAlign = HSSFCellStyle.ALIGN_CENTER; break;
            case SwingConstants.LEFT: hAlign = HSSFCellStyle.ALIGN_LEFT;
        }

        return hAlign;
    }

    /**
     * The output path must be set first, since its suffix is checked without a null test. Any
     * failure while writing rows is rethrown unchanged, including a NumberFormatException from a
     * decimal caption that cannot be parsed.
     */
    public void export(String name, boolean exportAll) throws Throwable
    {
        this.virtualGrid = new VirtualGrid(this.model, this.rowIndexes,
                this.columnIndexes);

        // A null or empty name gives a sheet named "template".
        if (name == null || name.isEmpty()) {
            this.sheetName = "template";
        } else {
            this.sheetName = name;
        }
        this.sheet = this.workbook.createSheet(sheetName);

        // Each row with extended data closes the current sheet and starts a new sheet named by
        // that data, and the row itself becomes that sheet's first row. For example, with 10 rows
        // and data on rows 4 and 7, the main sheet gets rows 0 to 3, the next sheet rows 4 to 6
        // and the last rows 7 to 9. If row 0 has data, the main sheet stays empty.
        if (this.batchExportTemplate) {
            HSSFSheet currentSheet = this.sheet;
            int lastRowIndex = 0;

            for (int vRowIndex = 0; vRowIndex < this.virtualGrid
                    .getRowCount(); ++vRowIndex) {
                int vRowModelIndex = this.virtualGrid
                        .getReferenceRow(vRowIndex).getModelIndex();

                Object data = this.model.getExtendedData(vRowModelIndex, 0);
                if (data != null)
                {
                    String sheetName = (String)data;

                    writeRows(currentSheet, lastRowIndex, vRowIndex);

                    lastRowIndex = vRowIndex;

                    currentSheet = this.workbook.createSheet(sheetName);
                }
            }
            writeRows(currentSheet, lastRowIndex, this.virtualGrid
                    .getRowCount());
        }
        else {
            writeRows(this.sheet, 0, this.virtualGrid.getRowCount());
        }

        // Pictures are drawn only on the main sheet, using positions in the virtual grid.
        HSSFPatriarch patriarch = this.sheet.createDrawingPatriarch();

        IGridEmbeddable embeddable;

        for (int i = 0; i < this.model.getEmbeddableCount(); ++i) {
            if ((embeddable = this.model.getEmbeddable(i)).getControlType() == EControlType.etPICTURE)
            {
                PictureEmbeddable picture = (PictureEmbeddable)embeddable;
                // Pictures with no bytes are skipped.
                if (embeddable.toBytes() == null) {
                    continue;
                }

                double height = picture.getBounds().getHeight();
                double width = picture.getBounds().getWidth();
                double x = picture.getBounds().x;
                double y = picture.getBounds().y;

                // Looks up the model rows and columns under the picture's top-left and
                // bottom-right corners, then converts them to positions in the virtual grid, which
                // are the Excel indices.
                int row_0 = this.model.getRowIndex(0, this.model.getRowCount() - 1, (int)y);
                int col_0 = this.model.getModelColumnIndex(0, this.model.getColumnCount() - 1, (int)x);

                int row_1 = this.model.getRowIndex(0, this.model.getRowCount() - 1,
                        (int)(y + height));
                int col_1 = this.model.getModelColumnIndex(0, this.model.getColumnCount() - 1,
                        (int)(x + width));

                int vRow_0 = this.virtualGrid.findRowModelIndex(row_0);
                int vRow_1 = this.virtualGrid.findRowModelIndex(row_1);

                int vCol_0 = this.virtualGrid
                        .findColumnModelIndex(col_0);
                int vCol_1 = this.virtualGrid
                        .findColumnModelIndex(col_1);

                double col_x_0 = this.model
                        .getColumnByIndex(col_0)._defLeft;
                double row_y_0 = this.model.getRowByIndex(row_0)._top;
                double col_x_1 = this.model
                        .getColumnByIndex(col_1)._defLeft;
                double row_y_1 = this.model.getRowByIndex(row_1)._top;

                // Offsets are measured from the left or top edge of the corner cell, so a picture
                // at x 130 in a column starting at 100 has an x_0 of 30.
                double x_0 = x - col_x_0;
                double y_0 = y - row_y_0;

                double x_1 = x + width - col_x_1;
                double y_1 = y + height - row_y_1;

                int row_0_height = this.model.getRowByIndex(row_0).getDefHeight();
                int col_0_width = this.model.getColumnByIndex(col_0).getWidth();
                int row_1_height = this.model.getRowByIndex(row_1).getDefHeight();
                int col_1_width = this.model.getColumnByIndex(col_1).getWidth();
                // HSSF anchors measure offsets inside a cell in units of 0 to 1023 across and 0 to
                // 255 down, so each offset is scaled by its cell's size; 30 pixels into a 60-pixel
                // column gives 30 / 60 * 1023 = 511.
                HSSFClientAnchor anchor =
                        new HSSFClientAnchor((int)(x_0 / col_0_width * 1023.0D),
                                (int)(y_0 / row_0_height * 255.0D),
                                (int)(x_1 / col_1_width * 1023.0D),
                                (int)(y_1 / row_1_height * 255.0D),
                                (short)vCol_0, vRow_0, (short)vCol_1, vRow_1);

                byte[] pictureData = embeddable.toBytes();

                // addPicture stores the bytes in the workbook and returns the index that
                // createPicture links to the anchor.
                patriarch.createPicture(anchor, this.workbook.addPicture(pictureData, 5));
            }
        }

        // BillKey is hidden and holds metaTableKey at row 0, saveUIOpt at row 1 when not blank,
        // "Single" at row 2 outside batch mode and "subtotal" at row 5 when totals are exported.
        if (this.exportFields) {
            HSSFSheet keySheet = this.workbook.createSheet("BillKey");
            this.workbook.setSheetHidden(this.workbook.getSheetIndex(keySheet), 1);
            HSSFRow keyRow = keySheet.createRow((short)0);
            HSSFCell cell = keyRow.createCell((short)0);
            cell.setCellValue(new HSSFRichTextString(this.metaTableKey));

            if (!(StringUtil.isBlankOrNull(this.saveUIOpt))) {
                keyRow = keySheet.createRow((short)1);
                cell = keyRow.createCell((short)0);
                cell.setCellValue(new HSSFRichTextString(this.saveUIOpt));
            }

            if (!(this.batchExportTemplate)) {
                keyRow = keySheet.createRow((short)2);
                cell = keyRow.createCell((short)0);
                cell.setCellValue(new HSSFRichTextString("Single"));
            }

            if (this.exportTotal) {
                keyRow = keySheet.createRow((short)5);
                cell = keyRow.createCell((short)0);
                cell.setCellValue(new HSSFRichTextString("subtotal"));
            }

            writeHeadFields();

            writeDtlFields();
        }

        // The hidden sheets are created after the data sheets, so the main sheet is marked active
        // explicitly before writing.
        this.workbook.setActiveSheet(this.workbook.getSheetIndex(this.sheet));

        if (!(this.fileOutURL.endsWith(".xls"))) {
            this.fileOutURL += ".xls";
        }
        FileOutputStream outputStream = null;
        try {
            File f;
            // Missing parent directories are created so the stream can open a path in a new
            // folder; the stream is closed in finally even when the write fails.
            File parent = (f = new File(this.fileOutURL)).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            outputStream = new FileOutputStream(f);

            this.workbook.write(outputStream);
        } finally {
            CloseUtil.close(outputStream);
        }


        // In web mode, the finished file is also passed to AttachmentUtil.writeWebCommand.
        if (App.isWebMid()) {
            AttachmentUtil.writeWebCommand(new File(this.fileOutURL), false,
                    "xls");
        }
    }

        /**
         * Builds an Excel number format from the field; for example, NumberSepShow with DecScale 2
         * gives "#,##0.00", and neither gives "#0".
         */
        private static String getNumberFormat(BillMetaField field)
    {
        String dataFormat = "#0";

        if (field.NumberSepShow) {
            dataFormat = "#,##0";
        }
        if (field.DecScale > 0) {
            dataFormat = dataFormat + ".";
            for (int i = 0; i < field.DecScale; ++i) {
                dataFormat = dataFormat + "0";
            }
        }
        return dataFormat;
    }

    /**
     * Sizes each column to its content, then writes back the computed width as an explicit column
     * width.
     */
    private static void autoSizeColumns(HSSFSheet sheet, int columns)
    {
        for (int i = 0; i < columns; ++i) {
            sheet.autoSizeColumn((short)i);
            sheet.setColumnWidth(i, sheet.getColumnWidth(i));
        }
    }

        /**
         * Writes virtual rows from startRow up to, but not including, endRow so that the first of
         * them lands on Excel row 0 of the given sheet. Any Throwable is passed through rethrow,
         * so callers see it unchanged without a checked declaration.
         */
        private void writeRows(HSSFSheet ExcelSheet, int startRow, int endRow)
    {
        try {
        for (int vRowIndex = startRow; vRowIndex < endRow; ++vRowIndex) {
            // For example, a range starting at virtual row 4 writes row 4 at Excel row 0 and row 6
            // at Excel row 2.
            int excelRowIndex = vRowIndex - startRow;
            BillFormRow2 vRow = virtualGrid.getReferenceRow(vRowIndex);
            HSSFRow row = ExcelSheet.createRow(excelRowIndex);

            int vRowModelIndex = this.virtualGrid.getReferenceRow(vRowIndex).getModelIndex();

            Object data = this.model.getExtendedData(vRowModelIndex, 0);
            // Outside batch mode, a row with extended data becomes a title row: its text goes in
            // column A, merged across columns A to E and centered, and the row's grid cells are
            // not written.
            if ((!this.batchExportTemplate) && (data != null)) {
                String sheetName = (String)data;

                HSSFRow rowSheetName;
                // The row created just above is the one found here, so the create branch only runs
                // if that row is missing.
                if ((rowSheetName = ExcelSheet.getRow((short)excelRowIndex)) == null) {
                    rowSheetName = ExcelSheet.createRow((short)excelRowIndex);
                }
                HSSFCell cellSheetName = rowSheetName.createCell((short)0);

                ExcelSheet.addMergedRegion(new Region(
                        (short)excelRowIndex, (short)0,
                        (short)excelRowIndex, (short)4));

                cellSheetName.setCellValue(new HSSFRichTextString(sheetName));

                HSSFCellStyle cs = createDefaultStyle();
                // Code 2 is HSSFCellStyle.ALIGN_CENTER.
                cs.setAlignment((short)2);
                cellSheetName.setCellStyle(cacheCellStyle(cs));
            } else {
                int rowDefHeight = vRow.getDefHeight();
                // The grid row height is scaled by 13.5 / 17 to give points; for example, a height
                // of 34 gives 27 points.
                row.setHeightInPoints((short)(int)(rowDefHeight * 13.5D / 17.0D));
                for (int vColIndex = 0; vColIndex < this.virtualGrid
                        .getColumnCount(); ++vColIndex) {
                    VirtualCell vCell = this.virtualGrid.getVirCell(vRowIndex, vColIndex);
                    BillFormCell2 vCellRef = vCell.getReferenceCell();
                    BillFormColumn2 modelColumn = ((ExportColumn)this.virtualGrid.columns.get(vColIndex)).column;

                    HSSFCell cell = row.createCell((short)vColIndex);

                    // Only the head of a merged block adds the region, and only when it spans more
                    // than one cell; a head at Excel row 2, column 1 spanning 2 rows and 3 columns
                    // merges rows 2 and 3 across columns 1 to 3.
                    if (((vCell.isMergedHead()) &&
                            (vCell.getMergedRowSpan() > 1 || vCell.getMergedColumnSpan() > 1))) {
                        ExcelSheet.addMergedRegion(new Region(
                                (short)excelRowIndex, (short)vColIndex,
                                (short)(excelRowIndex + vCell.getMergedRowSpan() - 1), (short)(vColIndex + 
                                vCell.getMergedColumnSpan() - 1)));
                    }

                    // These settings go on the main sheet whichever sheet is being written, and
                    // they repeat for every cell; margins 0 to 3 are all set to zero.
                    this.sheet.setHorizontallyCenter(true);
                    this.sheet.setVerticallyCenter(true);
                    this.sheet.setMargin((short)2, 0.0D);
                    this.sheet.setMargin((short)3, 0.0D);
                    this.sheet.setMargin((short)0, 0.0D);
                    this.sheet.setMargin((short)1, 0.0D);

                    // From here on, cs is the shared scratch style that this cell changes.
                    HSSFCellStyle cs = createDefaultStyle();

                    BillFormBorderInfo border = vCellRef.getBorderInfo();
                    if (border != null) {
                        // Each bit of the border mask enables one side: 0x1 is left, 0x2 is top,
                        // 0x4 is right and 0x8 is bottom. The width is passed to HSSF as its
                        // border style code.
                        if ((border.border & 0x1) != 0) {
                            cs.setBorderLeft((short)border.leftWidth);
                        }
                        if ((border.border & 0x4) != 0) {
                            cs.setBorderRight((short)border.rightWidth);
                        }
                        if ((border.border & 0x2) != 0) {
                            cs.setBorderTop((short)border.topWidth);
                        }
                        if ((border.border & 0x8) != 0) {
                            cs.setBorderBottom((short)border.bottomWidth);
                        }
                    }
                    // When there is no fore color, 32767 is kept; since it is positive, getFont
                    // still makes or reuses a separate font keyed with that value.
                    short excelColor = 32767;

                    if (vCellRef.getForeColor() != null) {
                        excelColor = toExcelColor(vCellRef.getForeColor());
                    }
                    HSSFFont font;
                    // Fonts are applied only outside batch mode; in batch mode the scratch style
                    // keeps the default font.
                    if ((!this.batchExportTemplate) &&
                            ((font = getFont(vCellRef.getFont(modelColumn, null), excelColor)) != null)) {
                        cs.setFont(font);
                    }

                    Color backColor;
                    // A cell with a back color gets it as its fill; fill pattern 1 makes the
                    // foreground color show.
                    if ((backColor = vCellRef.getBackColor()) != null)
                    {
                        cs.setFillForegroundColor(toExcelColor(vCellRef.getBackColor()));
                        cs.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                    }

                    // A result of 0, from any unmapped alignment, falls back to 1, which is
                    // HSSFCellStyle.ALIGN_LEFT.
                    if (getAlignmentCode(this.model, modelColumn, vCellRef) != 0) {
                        cs.setAlignment((short)getAlignmentCode(this.model, modelColumn, vCellRef));
                    } else {
                        cs.setAlignment((short)1);
                    }

                    int verticalAlignment = 0;

                    IUnitType unitType = this.model.getCellUnitType(vCellRef, modelColumn);

                    // Maps CENTER to 1, TOP to 0 and BOTTOM to 2. Because 0 then takes the
                    // fallback of 1, TOP and unmapped values both end up as 1.
                    switch (unitType.getVerticalAlignment()) {
                        case SwingConstants.CENTER:
                            verticalAlignment = 1; break;
                        case SwingConstants.TOP:
                            verticalAlignment = 0; break;
                        case SwingConstants.BOTTOM:
                            verticalAlignment = 2; break;
                    }
                    if (verticalAlignment != 0) {
                        cs.setVerticalAlignment((short)verticalAlignment);
                    } else {
                        cs.setVerticalAlignment((short)1);
                    }
                    BillMetaField metaField;
                    // Decimal fields get a number format made by getNumberFormat;
                    // HSSFDataFormat.getFormat returns the index for that format string, adding it
                    // if needed.
                    if (((metaField = (BillMetaField)vCellRef.userData) != null) &&
                            (metaField.FieldType == EBillFieldType.ebftDecimal)) {
                        String dataFormat = getNumberFormat(metaField);
                        HSSFDataFormat format = this.workbook.createDataFormat();
                        cs.setDataFormat(format.getFormat(dataFormat));
                    }

                    // The cell gets the cached copy that matches the scratch style's current
                    // attributes, not the scratch style itself.
                    cell.setCellStyle(cacheCellStyle(cs));

                    String cellValue;
                    // The caption is trimmed before use, and a blank caption leaves the cell
                    // styled but without a value.
                    if (!(StringUtil.isBlankOrNull(cellValue = this.model.getCaptionAt(vRow.getModelIndex(), modelColumn.getModelIndex()).trim())))
                    {
                        if (((metaField = (BillMetaField)vCellRef.userData) != null) &&
                                (metaField.FieldType == EBillFieldType.ebftDecimal)) {
                            // Decimal captions must be numeric text, because they are parsed as
                            // BigDecimal before the zero test.
                            BigDecimal number = new BigDecimal(cellValue);
                            // A grid-control decimal equal to zero, in any scale such as "0.00",
                            // is written as the field's ZeroShowString text when one is set.
                            if ((metaField.ControlType == EControlType.etGRID) && 
                                    (number.compareTo(BigDecimal.ZERO) == 0) &&
                                    (metaField.getMetaUIGridCell().ZeroShowString != null)) {
                                String zeroShowString = metaField.getMetaUIGridCell().ZeroShowString;
                                cell.setCellValue(new HSSFRichTextString(zeroShowString));
                                cell.setCellType(1);

                            } else if (!StringUtil.isBlankOrStrNull(cellValue))    {
                                cell.setCellValue(Double.parseDouble(cellValue));

                                cell.setCellType(0);
                            }
                        } else {
                            cell.setCellValue(new HSSFRichTextString(
                                    cellValue));

                            cell.setCellType(1);
                        }
                    }
                }
            }
        }

        // Columns are auto-sized once per sheet, after all its rows exist.
        autoSizeColumns(ExcelSheet, this.virtualGrid.getColumnCount());
        } catch (Throwable e) {
            throw rethrow(e);
         }


    }

        /**
         * Turns a 0-based index into Excel letters: 0 gives A, 25 gives Z and 26 gives AA. For 27,
         * 27 % 26 = 1 gives B, then 27 / 26 - 1 = 0 gives A, and the loop stops at -1, giving AB.
         */
        private static String getColumnName(int columnIndex) {
        String name = "";
        int i = columnIndex;
        do {
            int index = i % 26;
            char c = (char)('A' + index);
            name = "" + c + name;

            // The -1 makes letters run from A rather than from a zero digit, so AA follows Z.
            i = i / 26 - 1;
        }
        while (i >= 0);

        return name;
    }

    /**
     * Rows are 0-based here; row 2, column 1 gives "B3".
     */
    private String getCellReference(int row, int column) {
        String name = getColumnName(column);

        name = name + (row + 1);

        return name;
    }

    /**
     * Gives a single cell when the end is not past the start in either direction; otherwise a
     * range, so (0, 0, 1, 2) gives "A1:C2".
     */
    private String getRangeReference(int row1, int col1, int row2, int col2) {
        String name;
        if ((row2 - row1 <= 0) && (col2 - col1 <= 0))
            name = getCellReference(row1, col1);
        else {
            name = getCellReference(row1, col1) + ":" + getCellReference(row2, col2);
        }

        return name;
    }

    /**
     * Fills three cells of a row on the field sheet: the AREAS formula over the range, the field's
     * default formula as text without a leading "=", and the field key. The field's
     * DefaultFormulaValue must be non-null, because the String copy constructor reads it.
     */
    private void writeFieldFormula(HSSFSheet fieldSheet, String sheetName, int row, int column, BillMetaField field, String range)
    {
        String defaultFormula = field.DefaultFormulaValue;

        String valueFormula = new String(defaultFormula);
        if ((!valueFormula.isEmpty()) && (valueFormula.charAt(0) == '=')) {
            valueFormula = valueFormula.substring(1);
        }

        HSSFRow fieldRow = fieldSheet.getRow((short)row);

        if (fieldRow == null) {
            fieldRow = fieldSheet.createRow((short)row);
        }
        HSSFCell fieldCell = fieldRow.createCell((short)column);
        // Quoting the sheet name keeps names with spaces valid, for example
        // AREAS('template'!B3:C4).
        String areasFormula = "AREAS('" + sheetName + "'!" + range + ")";
        fieldCell.setCellFormula(areasFormula);

        fieldCell = fieldRow.createCell((short)(column + 1));
        fieldCell.setCellValue(new HSSFRichTextString(valueFormula));

        fieldCell = fieldRow.createCell((short)(column + 2));
        fieldCell.setCellValue(new HSSFRichTextString(field.Key));
    }

    /**
     * For each row whose type is 2, writes a three-column block on the hidden sheet: a "DtlField"
     * plus grid-index header in row 0, then one row per keyed merged-head cell, starting at row 1.
     */
    private void writeDtlFields()
    {
        this.dtlFieldSheet = this.workbook.createSheet("DtlField");
        this.workbook.setSheetHidden(this.workbook.getSheetIndex(this.dtlFieldSheet), 1);

        HSSFRow detailRow = this.dtlFieldSheet.createRow((short)0);

        int memberDtlIndex = 0;
        String sheetName = this.sheetName;

        int excelFormulaRowIndex = 0;

        // vRowIndex is incremented at the end of the body and excelFormulaRowIndex in the loop
        // header, so inside the body the counter is the number of rows since the last reset.
        for (int vRowIndex = 0; vRowIndex < this.virtualGrid.getRowCount(); ++excelFormulaRowIndex) {
            BillFormRow2 vRow = this.virtualGrid.getReferenceRow(vRowIndex);

            int vRowModelIndex = this.virtualGrid.getReferenceRow(vRowIndex).getModelIndex();

            Object data = this.model.getExtendedData(vRowModelIndex, 0);
            // In batch mode, a row with extended data changes the sheet named in later formulas
            // and resets the counter to 0 for that row.
            if ((this.batchExportTemplate) && (data != null))
            {
                sheetName = (String)data;

                excelFormulaRowIndex = 0;
            }

            if (vRow.getRowType() == 2) {
                // Blocks are three columns wide: the first such row uses columns 0 to 2 and the
                // second uses 3 to 5.
                int columnIndex = memberDtlIndex * 3;

                HSSFCell cell = detailRow.createCell((short)columnIndex);
                cell.setCellValue(new HSSFRichTextString("DtlField" + vRow
                        .getGridIndex()));

                int secondIndex = 1;
                for (int vCellIndex = 0; vCellIndex < this.virtualGrid.getColumnCount(); ++vCellIndex) {
                    VirtualCell vCell = this.virtualGrid.getVirCell(vRowIndex, vCellIndex);
                    BillFormCell2 vCellRef = vCell.getReferenceCell();
                    Object userData;
                    BillMetaField field;
                    if ((vCell.isMergedHead()) &&
                            ((userData = vCellRef.userData) != null) && ((field = (BillMetaField)userData).Key != null) &&
                            (!(field.Key.isEmpty())))
                    {
                        // The range starts one row above the counter and covers the cell's merged
                        // span; with the counter at 3, column 0 and a 1-by-2 span, it gives
                        // "A3:B3".
                        String range = getRangeReference(excelFormulaRowIndex - 1, vCellIndex, excelFormulaRowIndex + 
                                vCell.getMergedRowSpan() - 2, vCellIndex + 
                                vCell.getMergedColumnSpan() - 1);
                        writeFieldFormula(this.dtlFieldSheet, sheetName, secondIndex, columnIndex, field, range);

                        ++secondIndex;
                    }
                }
                ++memberDtlIndex;
            }
            ++vRowIndex;
        }
    }

    /**
     * For every row whose type is not 2, lists each keyed merged-head cell on its own HeadField
     * row at column 0. Every formula refers to the main sheet name, including in batch mode.
     */
    private void writeHeadFields()
    {
        this.headFieldSheet = this.workbook.createSheet("HeadField");
        this.workbook.setSheetHidden(this.workbook.getSheetIndex(this.headFieldSheet), 1);

        int excelFormulaRowIndex = 0;
        for (int vRowIndex = 0; vRowIndex < this.virtualGrid.getRowCount(); ++vRowIndex) {
            BillFormRow2 vRow = this.virtualGrid.getReferenceRow(vRowIndex);
            if (vRow.getRowType() != 2) {
                for (int vColIndex = 0; vColIndex < this.virtualGrid.getColumnCount(); ++vColIndex) {
                    VirtualCell vCell = this.virtualGrid.getVirCell(vRowIndex, vColIndex);
                    BillFormCell2 vCellRef = vCell.getReferenceCell();

                    Object userData;
                    BillMetaField field;
                    if ((vCell.isMergedHead()) &&
                            ((userData = vCellRef.userData) != null) && ((field = (BillMetaField)userData).Key != null) &&
                            (!(field.Key.isEmpty())))
                    {
                        String range;
                        // Batch mode starts the range one row above the cell's virtual row: a
                        // 1-by-1 cell at row 2, column 1 gives "B2" in batch mode and "B3"
                        // otherwise.
                        if (this.batchExportTemplate) {
                            range = getRangeReference(vRowIndex - 1, vColIndex,
                                    vRowIndex + vCell.getMergedRowSpan() - 2, vColIndex + 
                                    vCell.getMergedColumnSpan() - 1);
                        }
                        else {
                            range = getRangeReference(vRowIndex, vColIndex, vRowIndex + 
                                    vCell.getMergedRowSpan() - 1, vColIndex + 
                                    vCell.getMergedColumnSpan() - 1);
                        }
                        writeFieldFormula(this.headFieldSheet, this.sheetName, excelFormulaRowIndex, 0, field, range);

                        ++excelFormulaRowIndex;
                    }
                }
            }
        }
    }

    public void setExportTotal(boolean exportTotal)
    {
        this.exportTotal = exportTotal;
    }

    public void setMetaTableKey(String metaTableKey)
    {
        this.metaTableKey = metaTableKey;
    }

    /**
     * Written as text to row 0 of the BillKey sheet when exportFields is set.
     */
    private String metaTableKey;

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the return type
        // only lets callers write "throw rethrow(e)", and the method never returns normally.
        throw (T) thrown;
    }

}
