/*
 * Converts a bill form grid control to its metadata and back. buildGridFromMeta reads the first
 * metadata grid of the linked table and rebuilds the first grid control from it: size, column
 * widths, cell text, merges, borders, fonts, alignment, colours, row heights and row types, then
 * pictures and charts as embeddables. saveGridToMeta goes the other way: it clears the metadata
 * grids, drops non-grid fields, writes columns, rows and cell formats from the control, then
 * rebinds cell fields and records the embeddables. Both methods set the shared formGrid and
 * tableModel fields from element 0 of the grid list. spreadVersion decides whether metadata
 * indices are shifted by one against the control's indices.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGridBorderTool;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridBindingDataCube;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billform.type.UnitText;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridCellFormat;
import com.vellelia.myerp.billmeta.BillMetaUIGridCellFormats;
import com.vellelia.myerp.billmeta.BillMetaUIGridCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumns;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddables;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

/***
 * 模板与元数据同步器
 * <p>
 * 在表格控件与元数据之间双向转换
 */
public final class GridMetaSynchronizer {
    // 参数数据---------------------------------------------------
    // 传入的参数对象, 这里 ArrayList 的第 0 个对象是 BillFormGrid2
    private ArrayList grids = null;
    // 状态数据---------------------------------------------------
    // 当前第 0 个 grid 对象
    private BillFormGrid2 formGrid = null;
    // 控件数据
    private BillFormTableModel2 tableModel = null;
    // 当前关联表的元数据对象
    private BillMetaLinkedTable linkedTable = null;

    // 表格版本, 为 1 时行列均偏移 1
    private int spreadVersion = 1;

    /**
     * Only stores the linked table and the grid list; no work happens until a public method runs,
     * and by then the list must hold a BillFormGrid2 at index 0.
     */
    public GridMetaSynchronizer(BillMetaLinkedTable m, ArrayList g) {
        grids = g;
        linkedTable = m;
    }

    /**
     * Returns false when the linked table has no metadata grid, true after the redraw at the end.
     */
    public final boolean buildGridFromMeta() {
        // 只处理关联表中的第一张表格
        formGrid = (BillFormGrid2) grids.get(0);
        tableModel = formGrid.getModel();
        // The model is cleared before the metadata check, so a false return leaves the control
        // empty rather than unchanged.
        tableModel.clear();

        BillMetaUIGridCollection gridList;
        if ((gridList = linkedTable.MetaGrids) == null || gridList.Count() == 0)
            return false;

        BillMetaUIGrid ug = gridList.Item(0);
        // spreadVersion must be set before the offset helpers below are called, since all four
        // read it.
        spreadVersion = ug.SpreadVersion;

        // With version 1 one extra row and column are added for the fixed header. For example, 5
        // metadata columns and 3 fix rows give a 4 by 6 control; with version 2 the same metadata
        // gives 3 by 5.
        int columnCount = ug.MetaUIGridColumns.Count() + columnOffset();
        int rowCount = ug.rows.fixRowCount() + rowOffset();
        // 第一步, 按元数据设置行列数
        this.formGrid.setRowColumnCount(rowCount, columnCount);

        // 第二步, 固定行列
        tableModel.setFixedRowCount(1);
        // One fixed row and one fixed column are set for every version; under version 1 they take
        // index 0, which the metadata does not describe.
        tableModel.setFixedColumnCount(1);

        // 第三步, 表格属性
        this.formGrid.setKey(ug.Key);
        this.formGrid.setTop(ug.Top);
        this.formGrid.setLeft(ug.Left);
        // 列宽
        int gridViewColCount = this.tableModel.getColumnCount();
        BillMetaUIGridColumns cs = ug.MetaUIGridColumns;
        // Under version 1 the loop skips control column 0, and control column c reads metadata
        // column c - 1; for example, control column 3 takes width and visibility from metadata
        // column 2.
        for (int c = startColumn(); c < gridViewColCount; c++) {
            BillMetaUIGridColumn bc = cs.Item(c - columnOffset());
            this.tableModel.setColumnWidth(c, bc.Width);
            if (bc.Hidden) {
                this.tableModel.setColumnVisible(c, false);
            }
        }

        // 第四步, 行与单元格属性
        int gridViewRowCount = this.tableModel.getRowCount();

        // The merge key list is reset before the rows are read.
        ug.rows.MergeFieldKeys = "";
        for (int i = startRow(); i < gridViewRowCount; i++) {
            BillFormRow2 row = this.tableModel.getRowByIndex(i);
            // Control row i maps to metadata row i - rowOffset(), so under version 1 control row 1
            // reads metadata row 0.
            BillMetaUIGridRow uigr = ug.rows.Item(i - rowOffset());
            ArrayList fields = uigr.getColFields();

            BillMetaUIGridCellFormats cellFormats = uigr.MetaUIGridCellFormats;
            for (int f = 0; f < cellFormats.Count(); f++) {
                BillMetaUIGridCellFormat cellFormat = cellFormats.Item(f);
                // ColumnIndex is a metadata index shifted into the control; the field lookup below
                // subtracts the same offset, so the row's field list is indexed by metadata
                // column.
                int sysCol = cellFormat.ColumnIndex + columnOffset();
                BillFormCell2 bcc = this.tableModel.getCell(i, sysCol);
                BillMetaField field = (BillMetaField) fields.get(sysCol - columnOffset());
                // The bound field rides on the cell's userData; saveGridToMeta and fillMetaFields
                // read it back from there to rebuild MetaFields.
                bcc.userData = field; // 保存时用到
                // 文本
                if (cellFormat.Text != null) {
                    // Any failure while setting the text is swallowed, so one bad cell does not
                    // stop the remaining cells from loading.
                    try {
                        tableModel.setCellValueAt(i, sysCol, cellFormat.Text, null, false, false);
                    }
                    catch (Throwable e1) {
                    }
                }
                // 合并
                this.tableModel.mergeCell(i, sysCol, cellFormat.MergedRowSpan, cellFormat.MergedColumnSpan);
                // A width above zero marks that side as present; the border tool is created only
                // when at least one side has a width.
                if (cellFormat.LeftBorder > 0 || cellFormat.TopBorder > 0 || cellFormat.RightBorder > 0 || cellFormat.BottomBorder > 0) {
                    boolean hasTop = cellFormat.TopBorder > 0;
                    boolean hasBottom = cellFormat.BottomBorder > 0;
                    boolean hasLeft = cellFormat.LeftBorder > 0;
                    boolean hasRight = cellFormat.RightBorder > 0;

                    // 刷自定义边框
                    BillFormGridBorderTool gridBorderTool = new BillFormGridBorderTool(this.formGrid.getInnerGrid());
                    // The span is widened by the merge set just before, so the border is drawn
                    // around the whole merged block rather than only its head cell; the merge must
                    // therefore come first.
                    CellSpan2 cellSpan = tableModel.extendCellSpanByMerge(i, sysCol);
                    gridBorderTool.setBorderForMerge(
                            cellSpan.left,
                            cellSpan.top,
                            cellSpan.right,
                            cellSpan.bottom,
                            hasLeft,
                            hasTop,
                            hasRight,
                            hasBottom,
                            cellFormat.LeftBorder,
                            cellFormat.TopBorder,
                            cellFormat.RightBorder,
                            cellFormat.BottomBorder
                            );
                }
                // 设字体
                BillMetaUIFont glft;
                if ((glft = cellFormat.UIFont) != null) {
                    Font cellFont = glft.getFont(true);
                    this.tableModel.setCellFont(i, sysCol, cellFont);
                }
                // 对齐方式, 用文本类型承载
                IUnitType unit;
                // Alignment and vertical text are held by a text box unit created per cell; its
                // maximum length is set to 1000 before it becomes the cell's internal type.
                if ((unit = UnitFactory.getInstance().newUnitType2(EControlType.etTEXTBOX, true, false)) != null) {
                    if (cellFormat.HAlign != null)
                        unit.setEnumHorizontalAlignment(cellFormat.HAlign);
                    if (cellFormat.VAlign != null)
                        unit.setEnumVerticalAlignment(cellFormat.VAlign);
                    ((UnitText) unit).setMaxLength(1000);
                    unit.setVerticalText(cellFormat.VerticalText);
                    this.tableModel.setCellInternalType(i, sysCol, unit);
                }
                // 背景色
                if (cellFormat.BackColor != null) {
                    // Colours are set through the cell with the model passed in, and only when the
                    // metadata holds a value, so unset colours keep the model's defaults.
                    bcc.setBackColor(this.tableModel, cellFormat.BackColor);
                }
                // 前景色
                if (cellFormat.ForeColor != null) {
                    bcc.setForeColor(this.tableModel, cellFormat.ForeColor);
                }
            } // 单元格循环结束

            // 行高
            if (StringUtil.isNumeric(uigr.RowHeight))
                row.setDefHeight(VariantConvertor.toInt(uigr.RowHeight), true);
            // 行类型
            row.setRowType(uigr.rowType);
        }

        // 第五步, 嵌入对象
        BillMetaUIGridEmbeddables uigse = ug.MetaUIGridEmbeddables;
        IGridEmbeddable ge = null;

        // Each embeddable entry is turned into a picture or a chart object, positioned, configured
        // and then added to the model.
        int cc = uigse.Count();

        Dimension fs = this.tableModel.getFixedSize();
        // Version 1 positions are relative to the data area and get the fixed area size added. For
        // example, a fixed size of 40 by 20 and a stored left of 100 place the object at x 140.
        // Version 2 positions are used as stored.
        if (spreadVersion == 2) {
            // 版本 2 不加固定区域的偏移
            fs.width = 0;
            fs.height = 0;
        }

        for (int d = 0; d < cc; d++) {
            BillMetaUIGridEmbeddable uigsed = uigse.Item(d);
            EControlType ct = uigsed.ControlType;

            if (ct == EControlType.etPICTURE) {
                ge = new PictureEmbeddable();
            }
            else if (ct == EControlType.etCHART) {
                ge = new GridEmbeddedChart(this.formGrid.getInnerGrid());
            }

            // The stored bounds are copied into a new rectangle before the offset is added, so the
            // metadata values stay unchanged.
            Rectangle r = new Rectangle(uigsed.Left, uigsed.Top, uigsed.Width, uigsed.Height);
            r.x += fs.width;
            r.y += fs.height;
            ge.setBounds(r);

            if (ct == EControlType.etPICTURE) {
                PictureEmbeddable pe = (PictureEmbeddable) ge;
                // DefaultFormulaValue 用作图片提示
                pe.tooltip = uigsed.Field.DefaultFormulaValue;
                pe.stretchToFit = uigsed.IsStretch;
                pe.loadImage(uigsed.TemplatePath);
            }
            else if (ct == EControlType.etCHART) {
                GridEmbeddedChart gec = (GridEmbeddedChart) ge;
                BillMetaUIChart c = (BillMetaUIChart) uigsed.Field.ControlObj;
                // The chart creator is prepared for the stored type before the data cube is built
                // and attached.
                gec.ensureCreator(c.ChartType);

                GridBindingDataCube dc = new GridBindingDataCube(this.tableModel, false, true);
                dc.setTitle(c.Title);
                dc.setCategoryLabel(c.CategoryLabel);
                dc.setSeriesLabel(c.SeriesLabel);
                gec.dataCube = dc;

                // 0 静态绑定, 1 动态绑定
                if (c.BindingType == 0 || c.BindingType == 1) {
                    // Binding type 1 turns on dynamic binding and 0 keeps it off. Any other value
                    // skips the static range setup, leaving the cube as it was constructed.
                    dc.setDynamicBinding(c.BindingType == 1);
                    gec.setSeriesInRow2(c.SeriesInRow);

                    String set = c.CategoryDataBinding;
                    String setIndex = c.SeriesDataBinding;
                    dc.initStatic(c.Category, c.Series, set, setIndex, true, true);
                }
                gec.setChartType(c.ChartType);
                // 刷新图表数据, 数据源是当前表格
                gec.fireRefresh();
            }
            // The embeddable is added to the model only after its bounds and content are set.
            this.tableModel.addEmbeddable(ge);
        }
        // 重画
        formGrid.redraw();
        // The fixed row and column labels are filled after the redraw, and the resize event is
        // fired last.
        this.formGrid.fillFixedRowLabel();
        this.formGrid.fillFixedColumnLabel();
        formGrid.fireResize();
        return true;
    }

    /**
     * 保存到元数据
     *
     * @return 总是 true
     */
    public final boolean saveGridToMeta() {
        // Always returns true; there is no path that returns false.
        BillMetaUIGridCollection gridList = this.linkedTable.MetaGrids;

        // 1. 先清除所有表格的集合
        for (Iterator i = gridList.iterator(); i.hasNext();) {
            BillMetaUIGrid g = (BillMetaUIGrid) i.next();
            // Every metadata grid is emptied, although only the first one is filled again below.
            g.clearCollections();
        }

        // 2. 移除非表格控件的字段
        for (int i = linkedTable.MetaFields.Count() - 1; i >= 0; i--) { // 删除, 要倒过来
            BillMetaField f;
            if ((f = linkedTable.MetaFields.Item(i)).ControlType != EControlType.etGRID) {
                linkedTable.MetaFields.Remove(f.Key);
            }
        }

        formGrid = (BillFormGrid2) grids.get(0);
        tableModel = this.formGrid.getModel();
        BillMetaUIGrid ug = gridList.Item(0);

        // Lock counts come from the control, and SpreadVersion is always written as 2, so the
        // indices saved here are the control's own and a later build applies no offset.
        ug.LockRowCount = this.formGrid.getFixedRowCount();
        ug.LockColumnCount = this.formGrid.getFixedColumnCount();
        ug.SpreadVersion = 2;

        // 列宽
        int gridViewColCount = this.tableModel.getColumnCount();
        BillMetaUIGridColumns cs = ug.MetaUIGridColumns;
        // Unlike the build loop, this one starts at 0, so the fixed column is stored too, with an
        // empty name; column c takes the ID of c - 1.
        for (int c = 0; c < gridViewColCount; c++) {
            BillFormColumn2 bc = this.tableModel.getColumnByIndex(c);
            BillMetaUIGridColumn bmc = new BillMetaUIGridColumn();
            bmc.Width = bc._width;
            bmc.Hidden = !bc._visible;
            if (c != 0)
                bmc.ColumnName = tableModel.GetColID(c - 1);
            else
                bmc.ColumnName = "";

            cs.Add(bmc);
        }

        // 行
        int rowCount = this.tableModel.getRowCount();
        int colCount = this.tableModel.getColumnCount();
        ug.rows.MergeFieldKeys = "";

        for (int i = 0; i < rowCount; i++) {
            BillFormRow2 row = this.tableModel.getRowByIndex(i);
            // 行键从 R1 开始
            String colFieldKeys = "", rowKey = "R" + (i + 1);
            // A new fix row is created for every control row, including the fixed row 0.
            BillMetaUIGridFixRow uigr = new BillMetaUIGridFixRow(ug.rows);
            BillMetaUIGridCellFormats cellFormats = uigr.MetaUIGridCellFormats;

            for (int c = 0; c < colCount; c++) {
                BillFormCell2 bcc = this.tableModel.getCell(i, c);
                BillFormColumn2 bfc = this.tableModel.getColumnByIndex(c);
                // 单元格绑定的字段, 保存到 MetaFields 中
                Object t;
                // A bound field is added to MetaFields once per key. Each column adds one slot to
                // the key list, empty when unbound. For example, three columns with only the
                // middle one bound to A build ";A;;", which the trim below turns into ";A;".
                if ((t = bcc.userData) != null) {
                    BillMetaField field = (BillMetaField) t;
                    BillMetaFieldCollection fields = this.linkedTable.MetaFields;
                    if (!fields.exists(field.Key))
                        fields.Add(field);
                    colFieldKeys += field.Key + ";";
                }
                else
                    colFieldKeys += ";";
                // 未合并或合并区域的首个单元格才保存格式
                BillFormMergeInfo mi;
                // Only cells outside a merge and the head cells of merges get a format entry; the
                // other cells of a merge are covered by the head's span flags.
                if ((mi = bcc.getMergeInfo()) == null || (mi != null && mi.isMergedHead())) {
                    BillMetaUIGridCellFormat cellFormat = new BillMetaUIGridCellFormat();
                    cellFormat.ColumnIndex = c;
                    String colName = bcc.getUnitData().getCaption();
                    // Cells bound to a field store empty text, so the caption shown in the control
                    // is not saved as fixed text.
                    if (t != null)
                        colName = ""; // 绑定了字段的单元格不保存文本
                    if (colName != null)
                        cellFormat.Text = colName;
                    // 合并
                    if (mi == null) {
                        // A cell outside a merge is saved as a 1 by 1 span; merged heads store
                        // only the flag values from the merge info.
                        cellFormat.MergedRowSpan = 1;
                        cellFormat.MergedColumnSpan = 1;
                    }
                    else {
                        // 只需要标志信息
                        cellFormat.MergedRowSpan = mi.getMergedRowFlag();
                        cellFormat.MergedColumnSpan = mi.getMergedColumnFlag();
                    }
                    // 边框设置
                    BillFormBorderInfo bilb;
                    if ((bilb = bcc.getBorderInfo()) == null) {
                        cellFormat.LeftBorder = 0;
                        cellFormat.TopBorder = 0;
                        cellFormat.RightBorder = 0;
                        cellFormat.BottomBorder = 0;
                    }
                    else {
                        // Bits of the border mask select the sides: 1 left, 2 top, 4 right, 8
                        // bottom. A side's width is kept only when its bit is set; for example, a
                        // mask of 5 saves the left and right widths and zero for the others.
                        cellFormat.LeftBorder = (bilb.border & 1) != 0 ? bilb.leftWidth : 0;
                        cellFormat.TopBorder = (bilb.border & 2) != 0 ? bilb.topWidth : 0;
                        cellFormat.RightBorder = (bilb.border & 4) != 0 ? bilb.rightWidth : 0;
                        cellFormat.BottomBorder = (bilb.border & 8) != 0 ? bilb.bottomWidth : 0;
                    }
                    // 字体设置
                    Font f;
                    // The font is read with the column passed in, and name, size, italic and bold
                    // are copied into the format's existing UIFont object.
                    if ((f = bcc.getFont(bfc, null)) != null) {
                        BillMetaUIFont glft = cellFormat.UIFont;
                        glft.Name = f.getFontName();
                        glft.setSize(f.getSize());
                        glft.italic = f.isItalic();
                        glft.bold = f.isBold();
                    }
                    // 单元格排列
                    IUnitType unit;
                    // Alignment and vertical text are saved only when the cell has an internal
                    // type, which buildGridFromMeta sets for every formatted cell.
                    if ((unit = bcc.getInternalType()) != null) {
                        cellFormat.HAlign = unit.getEnumHorizontalAlignment();
                        cellFormat.VAlign = unit.getEnumVerticalAlignment();
                        cellFormat.VerticalText = unit.isVerticalText();
                    }
                    // 背景色
                    if (bcc.getBackColor() != null)
                        cellFormat.BackColor = bcc.getBackColor();
                    // 前景色
                    if (bcc.getForeColor() != null)
                        cellFormat.ForeColor = bcc.getForeColor();
                    cellFormats.Add(cellFormat);
                }
            }
            // 去掉末尾的分号
            if (!colFieldKeys.isEmpty())
                colFieldKeys = colFieldKeys.substring(0, colFieldKeys.length() - 1);
            // Row keys and row indices both count from 1, so control row 0 becomes key R1 with
            // index 1.
            uigr.Key = rowKey;
            // The height is copied from the control only when the new row's RowHeight already
            // reads as numeric.
            if (StringUtil.isNumeric(uigr.RowHeight))
                uigr.RowHeight = VariantConvertor.toString(row.getDefHeight());
            // 行类型
            uigr.rowType = row.getRowType();
            // 字段键
            uigr.setColFieldKeys(colFieldKeys);
            uigr.setRowIndex(i + 1); // 行号从 1 开始
            ug.rows.Add(uigr);
        }

        // This runs after every row has been added, because fillMetaFields looks up the fix rows
        // by row.
        fillMetaFields(ug); // 从 GridView 到 MetaGrid

        syncEmbeddables(ug);
        return true;
    }

    /**
     * Returns 1 only for version 1. Any other value, including version 2, maps control and
     * metadata indices one to one.
     */
    private int startColumn() {
        if (spreadVersion == 1)
            return 1;
        return 0;
    }

    /**
     * Same rule as startColumn; used to shift metadata column indices into control columns.
     */
    private int columnOffset() {
        if (spreadVersion == 1)
            return 1;
        return 0;
    }

    /**
     * Returns 1 only for version 1, so data rows then start below the fixed row.
     */
    private int startRow() {
        if (spreadVersion == 1)
            return 1;
        return 0;
    }

    /**
     * Same rule as startRow; used to shift metadata row indices into control rows.
     */
    private int rowOffset() {
        if (spreadVersion == 1)
            return 1;
        return 0;
    }

    /**
     * Walks the data cells using the spreadVersion field, which only buildGridFromMeta changes;
     * before any build it keeps its initial 1, so row 0 and column 0 are skipped.
     */
    private void fillMetaFields(BillMetaUIGrid g) {
        int rowCount = this.tableModel.getRowCount();
        int colCount = this.tableModel.getColumnCount();

        BillMetaFieldCollection mf = this.linkedTable.MetaFields;
        for (int i = startRow(); i < rowCount; i++) {
            for (int j = startColumn(); j < colCount; j++) {
                BillFormCell2 cell = this.tableModel.getCell(i, j);
                BillMetaField field;
                // A cell counts only when it has a bound field, that field reports itself defined,
                // and a fix row exists for model row i.
                if ((field = (BillMetaField) cell.userData) != null && field.isFieldDefined()
                        && g.rows.getFixRowByRow(i) != null) {
                    // The format is looked up by its key, column j, in the row found for model row i.
                    BillMetaUIGridCellFormat cellFormat = g.rows.getFixRowByRow(i).MetaUIGridCellFormats.Item(String.valueOf(j));
                    if (cellFormat != null) {
                        BillMetaUIGridCell cg = (BillMetaUIGridCell) field.ControlObj;
                        // The field's grid cell control object takes a reference to the saved
                        // format's font, so both share one font object.
                        cg.UIFont = cellFormat.UIFont;
                    }
                    // Each qualifying field is added to MetaFields here, whether or not
                    // saveGridToMeta has already added the same key.
                    mf.Add(field);
                }
            }
        }
    }

    /**
     * Builds one metadata entry per embeddable in model order, with index d used in its keys.
     */
    private void syncEmbeddables(BillMetaUIGrid ug) {
        // 读入 gridView 的各嵌入对象, 包括: 图片, 图表
        int cc = this.tableModel.getEmbeddableCount();
        BillMetaUIGridEmbeddables uigse = ug.MetaUIGridEmbeddables;
        for (int d = 0; d < cc; d++) {
            BillMetaUIGridEmbeddable uigsed = new BillMetaUIGridEmbeddable();
            // 嵌入控件的类型
            IGridEmbeddable ge = this.tableModel.getEmbeddable(d);
            uigsed.ControlType = ge.getControlType();
            // The entry key uses the PIC prefix for every embeddable, charts included; only the
            // field key below differs by type.
            uigsed.Key = "PIC" + d;
            // 位置和大小
            Rectangle rectangle = ge.getBounds();
            // Bounds are saved as the control holds them, without subtracting the fixed area size,
            // which matches the version 2 read path in buildGridFromMeta.
            rectangle = new Rectangle(rectangle);
            uigsed.Left = (int) rectangle.getX();
            uigsed.Top = (int) rectangle.getY();
            uigsed.Width = (int) rectangle.getWidth();
            uigsed.Height = (int) rectangle.getHeight();
            // The entry is added before its field is filled; the field settings below still reach
            // it through the same object.
            uigse.Add(uigsed);
            // 字段生成
            EControlType ct = ge.getControlType();
            uigsed.Field.ControlType = ct;
            if (ct == EControlType.etPICTURE) {
                PictureEmbeddable pe = (PictureEmbeddable) ge;
                uigsed.Field.Key = "PIC" + d;
                // Pictures store the tooltip in DefaultFormulaValue and keep the stretch flag and
                // image path on the entry, the same places buildGridFromMeta reads them from.
                uigsed.Field.FieldType = EBillFieldType.ebftVarchar;
                // 路径和提示
                uigsed.Field.DefaultFormulaValue = pe.tooltip;
                uigsed.IsStretch = pe.stretchToFit;
                uigsed.TemplatePath = pe.imagePath;
            }
            else if (ct == EControlType.etCHART) {
                uigsed.Field.Key = "CHART" + d;

                uigsed.Field.FieldType = EBillFieldType.ebftVarchar;
                // The control object must be created before the cast below, since the chart
                // settings are written into it.
                uigsed.Field.createControlObject(); // 图表, ControlObj 是 BillMetaUIChart
                BillMetaUIChart chart = (BillMetaUIChart) uigsed.Field.ControlObj;

                GridEmbeddedChart gec = (GridEmbeddedChart) ge;
                // Chart type, binding type, labels, ranges, bindings and row orientation are
                // copied from the chart into the control object that buildGridFromMeta reads back.
                chart.ChartType = gec.chartType;
                chart.BindingType = gec.getBindingType();
                chart.Title = gec.getChartTitle();
                chart.CategoryLabel = gec.getCategoryLabel();
                chart.SeriesLabel = gec.getSeriesLabel();
                chart.Category = gec.getValueRangeText();
                chart.Series = gec.getCategoryRangeText();
                chart.CategoryDataBinding = gec.getSeriesIndexText();
                chart.SeriesDataBinding = gec.getCategoryIndexText();
                chart.SeriesInRow = gec.isSeriesInRow();
            }
        }
    }
}
