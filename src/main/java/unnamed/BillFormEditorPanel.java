/*
 * Edits a report layout as a spreadsheet-like grid in which any cell may carry a BillMetaField,
 * stored as the cell's extended data, holding its type, default formula, decimal scale and display
 * options. Grid callbacks for focus changes, edits, clipboard and drag-fill, and the formatting
 * methods, go through setCellFormula, ensureCellField and updateFieldInfo, which keep the cell
 * text, the attached field and the read-only property boxes in step. The fields tableId, tableKey,
 * tableCaption, tableType and linkedTable describe the open table. loadTable fills them and builds
 * the grid from an XML property bag, and saveTable copies the grid back into linkedTable and
 * writes it. Deleting rows or columns rebuilds field keys from the new cell positions and pushes
 * every formula back into the grid.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridBindingDataCube;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridClipboardExtend;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaExpFormulaCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billui.ExportToExcel.ExportToExcel;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.dev.base.IChartDataCube;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.report.IReportBridge;
import com.vellelia.myerp.report.ReportFormulaModifier;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Report grid designer panel: a formula editor, read-only field property
 * labels and the editable grid.
 */
public final class BillFormEditorPanel extends JPanel implements IGridActionListener, IGridClipboardExtend {
    /**
     * Single-line editor for the focused cell's text. updateFieldInfo fills it, and
     * applyFormulaText writes it back only when the editor's textSetFlag is set.
     */
    FlagTextField formulaEditor = null;
    /**
     * This box and the five below only display values: the constructor disables them, and only
     * updateFieldInfo and setCellFormula change their text.
     */
    private JTextField globalFormulaLabel = new JTextField();
    private JTextField typeLabel = new JTextField();             // typeLabel (type name)
    private JTextField decimalScaleLabel = new JTextField();
    private JTextField thousandsSepLabel = new JTextField();
    private JTextField zeroShowLabel = new JTextField();
    private JTextField itemKeyLabel = new JTextField();          // itemKeyLabel (dict item key)
    /**
     * Assigned by initGrid(true) from the newly created control grid; nearly every other method
     * reads it, so it is only usable once the constructor has run initGrid.
     */
    public BillFormGrid2 grid = null;
    /**
     * Receives font and field info when the focus moves, and decides through setFieldPropEnable
     * whether field properties can be edited.
     */
    IReportBridge reportBridge = null;
    public IFileResolver fileResolver = null;
    /**
     * Metadata of the open table; null after initGrid, after a failed load, or before a first
     * save, in which case saveTable builds a default one.
     */
    public BillMetaLinkedTable linkedTable = null;
    /**
     * Save path chosen in the save dialog; when non-empty it pre-fills that dialog on the next
     * save.
     */
    public String tableName = "";
    /**
     * Set by initGrid and cleared only after saveTable writes a file; while true and not readOnly,
     * saveTable asks for path, code and name through its dialog.
     */
    public boolean modified = false;
    public boolean readOnly = false;
    /**
     * loadTable sets this to -1 when it is given no table info.
     */
    public Integer tableId = 0;
    public String tableKey = "";
    public String tableCaption = "";
    public EBillTableType tableType = null;
    /**
     * When set, saveTable also asks the report bridge to save its profile under the table caption;
     * setModified(false) clears it.
     */
    public boolean reportProfileDirty = false;
    /**
     * Reused by formulaCellDraged, which replaces its formulaContext at the start of each drag.
     */
    private ReportFormulaModifier formulaModifier = new ReportFormulaModifier(null);

    public BillFormEditorPanel(IFileResolver fileResolver, IReportBridge reportBridge) {
        this.fileResolver = fileResolver;
        this.reportBridge = reportBridge;

        // Four columns, of which the first grows with the panel and the other three are fixed at
        // 100 pixels, and four rows, of which only the last (the grid) grows. The formula editor
        // spans the first three columns, leaving the flag box in the fixed fourth column.
        setLayout(new FormLayout(
            "fill:pref:grow,fill:100px:none,fill:100px:none,fill:100px:none",
            "fill:pref:none,fill:pref:none,fill:pref:none,fill:pref:grow"));

        // Row 1: formula editor + globalFormula flag
        formulaEditor = new FlagTextField();
        this.add(formulaEditor, new CellConstraints(1, 1, 3, 1));
        // Every document change in the editor is passed to a DocumentChangeListener3 that holds
        // this panel.
        formulaEditor.getDocument().addDocumentListener(new DocumentChangeListener3(this));

        this.add(globalFormulaLabel, new CellConstraints(4, 1, 1, 1));
        globalFormulaLabel.setEnabled(false);

        // Row 2: type, decimal scale, thousands sep, zero show
        this.add(typeLabel, new CellConstraints(1, 2, 1, 1));
        typeLabel.setEnabled(false);

        this.add(decimalScaleLabel, new CellConstraints(2, 2, 1, 1));
        decimalScaleLabel.setEnabled(false);

        this.add(thousandsSepLabel, new CellConstraints(3, 2, 1, 1));
        thousandsSepLabel.setEnabled(false);

        this.add(zeroShowLabel, new CellConstraints(4, 2, 1, 1));
        zeroShowLabel.setEnabled(false);

        // Row 3: dict key
        this.add(itemKeyLabel, new CellConstraints(1, 3, 4, 1));
        itemKeyLabel.setEnabled(false);

        // Row 4: the grid
        initGrid(true);
        // initGrid(true) has to run before this line because it is what assigns grid.
        this.add(grid.toHostComponent(), new CellConstraints(1, 4, 4, 1));

        // The panel starts read-only: grid editing, the formula editor and the bridge's field
        // properties are all disabled until a caller turns editing on.
        setEditable(false);
        this.reportBridge.setFieldPropEnable(false);
    }

    // ========================================================================
    //  Core editing methods
    // ========================================================================

    public final void setEditable(boolean editable) {
        // Grid editing and the formula editor are switched together; the property boxes stay
        // disabled either way.
        grid.setEditable(editable);
        formulaEditor.setEnabled(editable);
    }

    private void setCellFormula(int row, int col, String formula) {
        // Writes the text entered for one cell and keeps its attached field in step with it. A -1
        // index means no selection, so nothing happens.
        if (row == -1 || col == -1) return;

        BillFormTableModel2 model = grid.getModel();
        Object metaField = model.getExtendedData(row, col);
        BillMetaField fieldInfo = null;
        if (metaField != null)
            fieldInfo = (BillMetaField) metaField;

        // flag records that a field existed while the new text is empty, so the editor and the
        // property boxes are cleared after the write.
        boolean flag = false;
        String text = formula.trim();
        if (!text.isEmpty()) {
            // Text starting with '=' makes the cell a formula cell: a missing field is created as
            // a decimal field, and the part after '=' becomes its default formula. Example: '
            // =A1+B1 ' is trimmed, the field stores 'A1+B1', and the cell is written as '=A1+B1'.
            if (text.charAt(0) == '=') {
                String expr = text;
                if (fieldInfo == null) {
                    fieldInfo = ensureCellField(row, col, EBillFieldType.ebftDecimal);
                }
                fieldInfo.DefaultFormulaValue = expr.substring(1);
                formula = "=" + fieldInfo.DefaultFormulaValue;
            } else if (fieldInfo != null &&
                        fieldInfo.FieldType != EBillFieldType.ebftMultiColumn) {
                // Plain text drops an ordinary field (ensureCellField with a null type clears
                // userData and the value) before the text is written; a multi-column field is kept
                // and the text is written as it is.
                ensureCellField(row, col, null);
            }
        } else {
            // Empty text also removes a non-multi-column field; a multi-column field stays, but
            // the editor and labels are still blanked below.
            if (fieldInfo != null) flag = true;
            if (fieldInfo != null &&
                fieldInfo.FieldType != EBillFieldType.ebftMultiColumn) {
                ensureCellField(row, col, null);
            }
        }

        try {
            // The argument is written as given unless the '=' branch rebuilt it. A failure from
            // the model is swallowed, and the grid is redrawn in every case.
            model.setCellValueAt(row, col, formula, null, false, false);
            if (flag) {
                typeLabel.setText("");
                formulaEditor.setText("");
                decimalScaleLabel.setText("");
                thousandsSepLabel.setText("");
                zeroShowLabel.setText("");
            }
        } catch (Throwable ex) {
            // swallow
        }
        grid.redraw();
    }

    public final void applyFormulaText() {
        // Pushes the editor's text into the selected cell only when the editor's textSetFlag is
        // set; with no selection the -1 indices make setCellFormula return at once.
        if (formulaEditor.textSetFlag) {
            int row = grid.getSelectedRow();
            int col = grid.getSelectedColumn();
            setCellFormula(row, col, formulaEditor.getText());
        }
    }

    public final void initGrid(boolean createControl) {
        // Marks the panel modified, so the next saveTable goes through its dialog. With
        // createControl a new NAControlGrid2 supplies the grid; otherwise the existing grid's
        // model is cleared and refilled with the same blank layout.
        modified = true;
        ControlGrid2 controlGrid = null;

        BillFormTableModel2 model;
        if (createControl) {
            controlGrid = new NAControlGrid2(null, null, null, null);
            model = controlGrid.getGrid().getModel();
            controlGrid.getGrid().setHighlightTitle(true);
        } else {
            model = grid.getModel();
            model.clear();
        }

        // Set up 20 rows and 11 columns
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);

        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);
        model.insertRow(-1, true);

        // One column template is reused for all eleven inserts: a text-box column of varchar type
        // with empty names.
        BillFormColInfo templateCol = new BillFormColInfo("", "", EControlType.etTEXTBOX, EBillFieldType.ebftVarchar, null);

        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);

        templateCol.columnType = EControlType.etTEXTBOX;
        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);
        model.insertColumn(-1, templateCol);

        // Row 0 and column 0 become fixed headers. relabelCells and disableAllFields start their
        // loops past them, and field keys use GetColID(col - 1), so data column 1 maps to column
        // ID index 0.
        model.setFixedRowCount(1);
        model.setFixedColumnCount(1);

        if (createControl) {
            // Only a newly created control grid is wired up here: grid is assigned, and this panel
            // is registered as its action listener.
            JComponent comp = controlGrid.toComponent();
            grid = controlGrid.getGrid();
            grid.addGridActionListener(this);
            if (comp != null)
                this.add(comp, new CellConstraints(1, 2, 1, 1));
        }

        // The setup below runs for both new and reused grids: header labels, the drag anchor, and
        // this panel as the clipboard extension that handles copy, paste and drag-fill.
        grid.setSpreadInfo(true, true);
        grid.fillFixedRowLabel();
        grid.fillFixedColumnLabel();
        grid.setEnableDragAnchor(true);
        grid.setGridClipboardExtend(this);
        grid.redraw();

        // Mouse events on the grid go to a GridMouseListener that holds this panel.
        grid.addMouseListener(new GridMouseListener(this));

        // Any previous table metadata is dropped; if nothing is loaded before saving, saveTable
        // builds a default linkedTable.
        linkedTable = null;
    }

    // ========================================================================
    //  Formatting operations (colors, fonts, decimals)
    // ========================================================================

    public final Color chooseColor(Color initial) {
        // Returns null when the dialog is cancelled, and the callers treat null as no change.
        return JColorChooser.showDialog(this, "颜色选择", initial);
    }

    /**
     * Paints every cell of the selected rectangle, bounds inclusive, with the chosen color.
     * Cancelling leaves the cells unchanged, but the grid is still redrawn.
     */
    public final void fillBackground() {
        CellSpan2 span = grid.getSelectedCellSpan();
        if (span == null) return;

        Color delColor = chooseColor(Color.white);
        if (delColor != null) {
            for (int r = span.top; r <= span.bottom; r++)
                for (int c = span.left; c <= span.right; c++)
                    grid.setCellBackColor(r, c, delColor);
        }
        grid.redraw();
    }

    /**
     * Same steps as fillBackground but for the text color, with the chooser starting at black.
     */
    public final void setForeground() {
        CellSpan2 span = grid.getSelectedCellSpan();
        if (span == null) return;

        Color delColor = chooseColor(Color.black);
        if (delColor != null)
            for (int r = span.top; r <= span.bottom; r++)
                for (int c = span.left; c <= span.right; c++)
                    grid.setCellForeColor(r, c, delColor);
        grid.redraw();
    }

    /**
     * Adds one decimal place to every field cell in the selection, capped at 6, and skips cells
     * without a field. Example: scale 6 becomes 7 and is clamped back to 6.
     */
    public final void increaseDecimals() {
        CellSpan2 span = grid.getSelectedCellSpan();
        BillFormTableModel2 model = grid.getModel();
        if (span == null) return;

        for (int r = span.top; r <= span.bottom; r++)
            for (int c = span.left; c <= span.right; c++) {
                Object metaField = model.getExtendedData(r, c);
                if (metaField != null) {
                    BillMetaField fi = (BillMetaField) metaField;
                    fi.DecScale++;
                    if (fi.DecScale > 6)
                        fi.DecScale = 6;
                }
            }
        // Refreshes the scale box in case the focused cell was one of those changed.
        refreshFocusCell();
        grid.redraw();
    }

    /**
     * Mirrors increaseDecimals with a floor of 0: scale 0 drops to -1 and is reset to 0.
     */
    public final void decreaseDecimals() {
        CellSpan2 span = grid.getSelectedCellSpan();
        BillFormTableModel2 model = grid.getModel();
        if (span == null) return;

        for (int r = span.top; r <= span.bottom; r++)
            for (int c = span.left; c <= span.right; c++) {
                Object metaField = model.getExtendedData(r, c);
                if (metaField != null) {
                    BillMetaField fi = (BillMetaField) metaField;
                    fi.DecScale--;
                    if (fi.DecScale < 0)
                        fi.DecScale = 0;
                }
            }
        refreshFocusCell();
        grid.redraw();
    }

    public final void chooseFont() {
        // The font dialog is owned by the enclosing Frame, which is null when the panel is not
        // inside one. If selectedFont is null, the method returns before the selection is read.
        Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        FontChooserDialog2 dlg = new FontChooserDialog2(parentFrame);
        dlg.setVisible(true);
        Font fontSelected = dlg.selectedFont;
        if (fontSelected == null) return;

        CellSpan2 span = grid.getSelectedCellSpan();
        if (span == null) return;

        for (int r = span.top; r <= span.bottom; r++)
            for (int c = span.left; c <= span.right; c++) {
                grid.setCellFont(r, c, fontSelected);
            }
        grid.redraw();
    }

    // ========================================================================
    //  IGridActionListener callbacks
    // ========================================================================

    @Override
    public final void cellChanged(int invokeFlag, int extra1, int rowIndex, int colIndex) {
        // The invokeFlag and extra1 arguments are not used. For a valid cell it refreshes the
        // editor and labels, then sends the bridge the cell's own font (or the grid font if the
        // cell has none) and the cell's field (or null).
        BillFormTableModel2 model = grid.getModel();
        if (model.isValid(rowIndex, colIndex)) {
            updateFieldInfo(rowIndex, colIndex);
            Font cellFont = grid.getCellFont(rowIndex, colIndex);
            if (cellFont == null)
                cellFont = grid.getGridFont();
            reportBridge.setFontInfo(cellFont);

            Object metaField = grid.getModel().getExtendedData(rowIndex, colIndex);
            BillMetaField bmf = null;
            if (metaField != null)
                bmf = (BillMetaField) metaField;
            reportBridge.setFieldInfo(bmf);
        }
    }

    @Override
    public final void cellDataChanged(int rowIndex, int colIndex) {
        // An edit made directly in the grid takes the same path as the formula editor, so typing
        // '=...' into a cell also creates or updates its field. A null value is treated as empty
        // text, which removes an ordinary field.
        BillFormTableModel2 model = grid.getModel();
        Object value = model.getValueAt(rowIndex, colIndex);
        String formula = "";
        if (value != null)
            formula = value.toString();
        setCellFormula(rowIndex, colIndex, formula);
    }

    @Override
    public final void rowChanged(int oldRow, int newRow) {
        // no-op
    }

    public final void refreshFocusCell() {
        // Refreshes the editor and labels for the focused cell when there is one and it is valid;
        // the formatting methods call this after changing field properties.
        CellID focusCell = grid.getFocusCell();
        if (focusCell != null) {
            BillFormTableModel2 model = grid.getModel();
            if (model.isValid(focusCell.rowIndex, focusCell.columnIndex)) {
                updateFieldInfo(focusCell.rowIndex, focusCell.columnIndex);
            }
        }
    }

    private void updateFieldInfo(int rowIndex, int colIndex) {
        // Shows one cell's state in the editor and the property boxes, and tells the bridge
        // whether the cell's field properties may be edited.
        if (rowIndex == -1 || colIndex == -1) return;

        BillFormTableModel2 model = grid.getModel();
        Object cellValue = model.getValueAt(rowIndex, colIndex);
        Object metaField = model.getExtendedData(rowIndex, colIndex);
        BillMetaField fi = null;
        if (metaField != null)
            fi = (BillMetaField) metaField;

        // Field properties are enabled only when the cell has a field and the bridge reports
        // REPORT_EDIT_STATE.
        if (fi != null && reportBridge.getEditState() == IReportBridge.REPORT_EDIT_STATE) {
            reportBridge.setFieldPropEnable(true);
        } else {
            reportBridge.setFieldPropEnable(false);
        }

        // Editor text depends on the cell: a multi-column field shows the cell caption, any other
        // field shows '=' plus its default formula, a plain cell shows its value, and an empty
        // cell shows nothing.
        if (fi != null) {
            if (fi.FieldType == EBillFieldType.ebftMultiColumn) {
                try {
                    formulaEditor.setText(model.getCaptionAt(rowIndex, colIndex));
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            } else {
                formulaEditor.setText("=" + fi.DefaultFormulaValue);
            }
        } else if (cellValue != null) {
            formulaEditor.setText(cellValue.toString());
        } else {
            formulaEditor.setText("");
        }

        // Without a field every property box is blanked and the method stops here.
        if (fi == null) {
            typeLabel.setText("");
            decimalScaleLabel.setText("");
            thousandsSepLabel.setText("");
            zeroShowLabel.setText("");
            globalFormulaLabel.setText("");
            itemKeyLabel.setText("");
            return;
        }

        String typeName;
        // Four fixed type captions are used: one each for decimal, multi-column and item ID
        // fields, and one shared by every other field type.
        if (fi.FieldType == EBillFieldType.ebftDecimal) {
            typeName = "数值类型";
        } else if (fi.FieldType == EBillFieldType.ebftMultiColumn) {
            typeName = "斜线表头";
        } else if (fi.FieldType == EBillFieldType.ebftItemID) {
            typeName = "字典类型";
        } else {
            typeName = "文本类型";
        }
        typeLabel.setText(typeName);
        // The boxes are cleared first so that values from the previously shown cell do not remain
        // for a type that does not use them.
        decimalScaleLabel.setText("");
        thousandsSepLabel.setText("");
        zeroShowLabel.setText("");
        globalFormulaLabel.setText("");
        itemKeyLabel.setText("");

        // For every field type, the flag box shows one of two fixed texts chosen by GlobalFormula.
        if (fi.GlobalFormula) {
            globalFormulaLabel.setText("自动计算公式");
        } else {
            globalFormulaLabel.setText("非自动计算公式");
        }

        // Decimal fields show scale, thousands separator and zero display, and the zero text
        // depends only on whether ZeroShowString of the field's grid cell is null. Item ID fields
        // show their item key instead.
        if (fi.FieldType == EBillFieldType.ebftDecimal) {
            decimalScaleLabel.setText("小数位:" + fi.DecScale);
            thousandsSepLabel.setText(fi.NumberSepShow ? "显示千分位" : "不显示千分位");
            BillMetaUIGridCell cell = (BillMetaUIGridCell) fi.ControlObj;
            zeroShowLabel.setText(cell.ZeroShowString == null ? "显示零值" : "不显示零值");
        } else if (fi.FieldType == EBillFieldType.ebftItemID) {
            String dictKey = fi.getItemKey();
            itemKeyLabel.setText(dictKey);
        }
    }

    // ========================================================================
    //  Field properties editing
    // ========================================================================

    /**
     * Apply a set of field properties (from the field properties dialog) to a BillMetaField.
     * Called for each cell in the selection.
     */
    public void applyFieldSettings(BillFormTableModel2 model, BillMetaField fi,
                                   int props, int rowIndex, int colIndex, InfoSettingDialog dlg) {
        // props is a bit mask of which dialog values to apply: 1 key, 2 default formula, 4
        // triggers, 8 enable-when formula, 16 decimal digits, 32 zero display. Bit 64 blocks bits
        // 1, 2, 4 and 8 but not 16 or 32. Example: props 18 (2 and 16) sets the formula and the
        // scale, while props 66 (2 and 64) changes only ValueFormula.
        int selectedRow = grid.getSelectedRow();
        int selectedCol = grid.getSelectedColumn();

        BillMetaUIGridCell cell = fi == null ? null : (BillMetaUIGridCell) fi.ControlObj;

        // Nothing is applied unless the dialog's enabledFlag is set.
        if (dlg.enabledFlag) {
            // editFieldProperties calls this only for cells that already have a field, so this
            // branch is not reached from there.
            if (fi == null) {
                fi = BillMetaField.newGridFieldInfo("", "", null, true, null);
                model.setExtendedData(fi, selectedRow, selectedCol);
            }

            if (0 != (props & 8) && 0 == (props & 64))
                cell.CellEnabledWhen = dlg.validityFormula;

            if (0 != (props & 32)) {
                // ZeroShowString becomes null when the dialog's hideZero is on and empty
                // otherwise; editFieldProperties reads the same encoding back when it fills the
                // dialog.
                cell.ZeroShowString = dlg.hideZero ? null : "";
            }

            if (0 != (props & 1) && 0 == (props & 64))
                fi.Key = dlg.domain;

            if (0 != (props & 2) && 0 == (props & 64)) {
                // The new formula is also written to the cell as '=' plus the formula. A write
                // error is printed, and the remaining settings are still applied.
                fi.DefaultFormulaValue = dlg.formula;
                try {
                    model.setCellValue(rowIndex, colIndex, "=" + fi.DefaultFormulaValue, null, false);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            if (0 != (props & 4) && 0 == (props & 64))
                fi.Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(dlg.trigger);

            // ValueFormula is cleared for every cell that is applied, whatever props holds.
            fi.ValueFormula = false;

            if (0 != (props & 16))
                fi.DecScale = dlg.decimalDigits;

            grid.redraw();
        }
    }

    /**
     * Open the field properties dialog and apply changes.
     */
    public final void editFieldProperties(int showFlags) {
        // The dialog is filled from the selected cell's field, or with empty texts and zero digits
        // when that cell has none.
        BillFormTableModel2 model = grid.getModel();
        BillMetaField fi;
        BillMetaUIGridCell cell;

        Object obj = model.getExtendedData(grid.getSelectedRow(), grid.getSelectedColumn());
        if (obj != null) {
            fi = (BillMetaField) obj;
            cell = (BillMetaUIGridCell) fi.ControlObj;
        } else {
            fi = null;
            cell = null;
        }

        CellSpan2 span = grid.getSelectedCellSpan();
        if (span == null) return;

        Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        InfoSettingDialog dlg = new InfoSettingDialog(parentFrame, showFlags);

        dlg.setDomain(fi == null ? "" : fi.Key);
        // hideZero starts checked only when the cell has a field whose ZeroShowString is null;
        // with no field it starts unchecked.
        dlg.setHideZero(!(cell == null ? true : cell.ZeroShowString != null));
        dlg.setValidityFormula(cell == null ? "" : cell.CellEnabledWhen);
        dlg.setFormula(fi == null ? "" : fi.DefaultFormulaValue);
        dlg.setDecimalDigits(fi == null ? 0 : fi.DecScale);

        dlg.setVisible(true);

        // The result is applied to each cell of the selection that already has a field, and cells
        // without one are left alone. showFlags serves as the props mask passed to
        // applyFieldSettings.
        for (int r = span.top; r <= span.bottom; r++)
            for (int c = span.left; c <= span.right; c++) {
                Object o = model.getExtendedData(r, c);
                BillMetaField fieldInCell = null;
                if (o != null) {
                    fieldInCell = (BillMetaField) o;
                    applyFieldSettings(model, fieldInCell, showFlags, r, c, dlg);
                }
            }
    }

    // ========================================================================
    //  Table persistence
    // ========================================================================

    /** Build the metadata file name */
    public static String buildTableFileName(EBillTableType type, String name) {
        // Joins the type's toString, an underscore, the name and '.xml'. Example: a type whose
        // toString is X with name T1 gives 'X_T1.xml'.
        String typeName = type.toString();
        return typeName + "_" + name + ".xml";
    }

    public final boolean loadTable(LinkedTableInfo info, BillMetaData data) {
        // With table info, the metadata file named from its type and key is read into a new
        // linkedTable.
        if (info != null) {
            linkedTable = new BillMetaLinkedTable(data);
            ArrayList gridsList = new ArrayList();
            gridsList.add(grid);

            // GridMetaSynchronizer links the metadata to a list holding this panel's one grid.
            GridMetaSynchronizer sync = new GridMetaSynchronizer(linkedTable, gridsList);
            String fileName = buildTableFileName(info.tableType, info.key);

            // On success the grid is rebuilt from the metadata, the formulas are pushed back into
            // the cells, and only then does the bridge load its own formulas. On failure the
            // metadata is dropped and the grid is reset to the blank 20 by 11 layout.
            if (XMLPropertyBag.readProperties(fileResolver, fileName, "PropertyBag", "BillMetaTable", linkedTable, 1, 0)) {
                sync.buildGridFromMeta();
                refreshFormulas();
                reportBridge.loadFormula();
            } else {
                linkedTable = null;
                initGrid(false);
            }
        }

        // On every path the grid ends up unmodified and without a focus cell, and the editor and
        // type box are blanked.
        grid.setModifiedFlag(false);
        grid.setFocusCell(-1, -1);
        formulaEditor.setText("");
        typeLabel.setText("");

        // The identity fields always follow the argument: null info sets the id to -1 and the
        // other three to null. The method returns true on every path.
        if (info != null) {
            tableId = info.id;
            tableKey = info.key;
            tableCaption = info.caption;
            tableType = info.tableType;
        } else {
            tableId = -1;
            tableKey = null;
            tableCaption = null;
            tableType = null;
        }
        return true;
    }

    public final void saveTable() {
        Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        String fileName = "";

        // A modified, writable table goes through SaveReportDialog, filled with the current path,
        // key, caption and type. Otherwise the file name is built directly from the current type
        // and key.
        if (modified && !readOnly) {
            SaveReportDialog dlg = new SaveReportDialog(parentFrame);

            // Pre-load previous selections
            if (!tableName.isEmpty()) {
                dlg.path = tableName;
                dlg.pathField.setText(dlg.path);
            }
            dlg.resultCode = tableKey;
            dlg.codeField.setText(dlg.resultCode);

            dlg.nameField.setText(tableCaption);

            dlg.resultType = tableType;
            // The type combo is set to the current type and locked when an item matches; with no
            // match it stays enabled.
            for (int i = 0; i < dlg.typeCombo.getItemCount(); i++) {
                TableTypeItem ti = (TableTypeItem) dlg.typeCombo.getItemAt(i);
                if (ti.tableType.equals(dlg.resultType)) {
                    dlg.typeCombo.setSelectedItem(ti);
                    dlg.typeCombo.setEnabled(false);
                    break;
                }
            }

            dlg.setVisible(true);

            // Read results back
            String selectedPath = dlg.path;
            String selectedCode = dlg.resultCode;
            String selectedName = dlg.resultName;
            // tableType is taken from the dialog in any case. The file name is built only when
            // path, code and name are all non-null; otherwise fileName stays empty and nothing is
            // written below.
            tableType = dlg.resultType;

            if (selectedPath != null && selectedCode != null && selectedName != null) {
                tableName = selectedPath;
                tableKey = selectedCode;
                tableCaption = selectedName;
                fileName = buildTableFileName(tableType, tableKey);
            }
        } else {
            fileName = buildTableFileName(tableType, tableKey);
        }

        // Ensure linkedTable exists
        if (linkedTable == null) {
            linkedTable = new BillMetaLinkedTable();
            linkedTable.TableType = tableType;
            linkedTable.Caption = tableCaption;
            linkedTable.Key = tableKey;
            linkedTable.Key2ID = tableId;
            linkedTable.Version = 0.519;

            BillMetaUIGrid metaGrid = new BillMetaUIGrid(linkedTable.MetaGrids);
            metaGrid.Key = "grid0";
            metaGrid.PanelKey = "main_container";
            metaGrid.Left = 0;
            metaGrid.Top = 0;
            metaGrid.Width = 1;
            metaGrid.Height = 1;
            // One locked row and one locked column match the single fixed row and column that
            // initGrid sets up.
            metaGrid.LockRowCount = 1;
            metaGrid.LockColumnCount = 1;
            metaGrid.SpreadFormat = true;
            linkedTable.MetaGrids.Add(metaGrid);

            BillMetaUIPanel mPanel = linkedTable.Panel;
            mPanel.Key = "main_container";
            mPanel.Width = 0f;
            mPanel.Rows = 1;
            mPanel.Cols = 1;
            mPanel.RowHeight.add(1f);
            mPanel.ColWidth.add(1f);

            // Semicolon-separated option keys; each entry beginning with an underscore is defined
            // as an expression formula below.
            linkedTable.sUIOptKey = "_TaxReCondition;AbrSeparator;_ExportToExcel;_TaxPrePrint;_TaxPrint;_TaxSetPrint;_Declare;AbrSeparator;UIClose";

            // Add a few expression formulas
            BillMetaExpFormulaCollection expColl = linkedTable.expFunctions;
            if (expColl == null) {
                expColl = new BillMetaExpFormulaCollection(linkedTable);
                linkedTable.expFunctions = expColl;
            }

            BillMetaExpFormula expFormula = new BillMetaExpFormula(expColl);
            expFormula.Key = "_FormInitialize";
            expFormula.Formula = "ShowBill()+SetButtonStyle(1)";
            expColl.Add(expFormula);

            expFormula = new BillMetaExpFormula(expColl);
            expFormula.Key = "_TaxReCondition";
            expFormula.Formula = "AddVariable({CustomReportKey},BillKey())+ShowMulti({CustomReport})+if(ResultCode()=-1,SetResultCode(0),ShowBill()+SetButtonStyle(1))";
            expColl.Add(expFormula);

            expFormula = new BillMetaExpFormula(expColl);
            expFormula.Key = "_Declare";
            expFormula.Formula = "ERAF_SBReport()";
            expColl.Add(expFormula);

            expFormula = new BillMetaExpFormula(expColl);
            expFormula.Key = "_TaxPrint";
            expFormula.Formula = "DirectPrint(0,3200,3500,0,100,100,100,100)";
            expColl.Add(expFormula);

            expFormula = new BillMetaExpFormula(expColl);
            expFormula.Key = "_TaxPrePrint";
            expFormula.Formula = "Directprintprev(0,3200,3500,0,100,100,100,100)";
            expColl.Add(expFormula);

            expFormula = new BillMetaExpFormula(expColl);
            expFormula.Key = "_ExportToExcel";
            expFormula.Formula = "MO_ExportExcel(0)";
            expColl.Add(expFormula);

            expFormula = new BillMetaExpFormula(expColl);
            expFormula.Key = "_TaxSetPrint";
            expFormula.Formula = "SetPageParams(3200,3500,0,100,100,100,100)";
            expColl.Add(expFormula);

        } else {
            // Existing metadata only has its caption and id refreshed; its key and type stay as
            // they were loaded.
            linkedTable.Caption = tableCaption;
            linkedTable.Key2ID = tableId;
        }

        ArrayList gridList = new ArrayList();
        gridList.add(grid);

        // Writing happens only when there is a file name. The report profile is saved first if it
        // is dirty, then the grid is copied into linkedTable, then the XML file is written, and
        // finally both modified flags are cleared.
        if (!fileName.isEmpty()) {
            if (reportProfileDirty) {
                reportBridge.saveReportProfile(tableCaption);
            }
            GridMetaSynchronizer sync = new GridMetaSynchronizer(linkedTable, gridList);
            sync.saveGridToMeta();

            XMLPropertyBag.writeProperties(fileResolver, fileName, "PropertyBag", "BillMetaTable", linkedTable, 1, 0);
            modified = false;
            grid.setModifiedFlag(false);
        }
    }

    public final void writeTableProperties(int tabId, String key, String caption,
                                          EBillTableType type, BillMetaLinkedTable meta) {
        // Stamps id, key, caption and type on the given metadata and writes it to the file named
        // from the type and key; the panel's own table fields stay unchanged.
        meta.Key2ID = tabId;
        meta.Key = key;
        meta.Caption = caption;
        meta.TableType = type;
        String fileName = buildTableFileName(type, key);
        XMLPropertyBag.writeProperties(fileResolver, fileName, "PropertyBag", "BillMetaTable", meta, 1, 0);
    }

    // ========================================================================
    //  Custom report import
    // ========================================================================

    public final void importCustomReport() {
        // Only acts while a table is open. It reads the fixed model file into a scratch table,
        // copies its option keys and expression formulas into linkedTable, and re-parents the
        // formula collection to linkedTable.
        if (linkedTable != null) {
            BillMetaLinkedTable tmp = new BillMetaLinkedTable();
            String fileName = "Report_CustomReportModel.xml";
            boolean flag = XMLPropertyBag.readProperties(fileResolver, fileName, "PropertyBag", "BillMetaTable", tmp, 1, 0);
            if (flag) {
                linkedTable.sUIOptKey = tmp.sUIOptKey;
                linkedTable.expFunctions = tmp.expFunctions;
                if (linkedTable.expFunctions != null) {
                    linkedTable.expFunctions.setParentItem(linkedTable);
                }
                // saveTable may open the save dialog if the panel is modified; afterwards the grid
                // is flagged modified again.
                saveTable();
                setModified(true);
            }
        }
    }

    // ========================================================================
    //  Cell/row manipulation
    // ========================================================================

    public final void deleteSelectedRows() {
        CellSpan2 span = grid.getSelectedCellSpan();
        if (span == null) return;

        // Rows are removed from the bottom up, so each index still points at a row of the original
        // selection. Example: selecting rows 2 to 4 removes row 4, then 3, then 2.
        for (int r = span.bottom; r >= span.top; r--) {
            grid.removeRow(r);
        }
        // A ReferenceShifter built from the deleted range is passed to GridFormulaApplier by
        // relabelCells.
        ReferenceShifter shifter = new ReferenceShifter(0, span.top, span.bottom);
        onRowsRemoved(shifter);
    }

    public final void deleteSelectedColumns() {
        CellSpan2 span = grid.getSelectedCellSpan();
        if (span == null) return;

        // Columns are removed from right to left, for the same reason as rows in
        // deleteSelectedRows.
        for (int c = span.right; c >= span.left; c--) {
            grid.removeColumn(c);
        }
        ReferenceShifter shifter = new ReferenceShifter(2, span.left, span.right);
        onColumnsRemoved(shifter);
    }

    public final void onColumnsRemoved(ReferenceShifter shifter) {
        // After columns are removed the fixed row's labels are refilled, and after rows are
        // removed, the fixed column's.
        grid.fillFixedRowLabel();
        relabelCells(shifter);
    }

    public final void onRowsRemoved(ReferenceShifter shifter) {
        grid.fillFixedColumnLabel();
        relabelCells(shifter);
    }

    private void relabelCells(ReferenceShifter shifter) {
        // With a shifter, every defined field outside row 0 and the fixed columns gets its key
        // rebuilt from its new position. Example: a field at row 5, column 3 moves to row 4 when
        // row 2 is deleted, so its key becomes GetColID(2) followed by 4.
        if (shifter != null) {
            GridFormulaApplier applier = new GridFormulaApplier(grid, shifter);
            BillFormTableModel2 model = applier.tableModel;
            int rows = model.getRowCount();
            int cols = model.getColumnCount();
            int fixedcols = model.getFixedColumnCount();
            for (int r = 1; r < rows; r++) {
                for (int c = fixedcols; c < cols; c++) {
                    BillFormCell2 cell = model.getCell(r, c);
                    Object userData = cell.userData;
                    if (userData != null) {
                        BillMetaField fi = (BillMetaField) userData;
                        if (fi.isFieldDefined()) {
                            // Re-identify column letter
                            fi.Key = model.GetColID(c - 1) + r;
                        }
                    }
                }
            }
            // Default formulas are applied through the shifter before refreshFormulas writes them
            // into the cells; without a shifter only the redraw happens.
            applier.applyDefaultFormulas();
            refreshFormulas();
        }
        grid.redraw();
    }

    /**
     * Re-trigger all cell value updates.
     */
    private void refreshFormulas() {
        // Rewrites every cell that has a field, fixed rows and columns included: multi-column
        // fields get their caption, and the others get '=' plus their default formula. Write
        // errors are ignored cell by cell, and the boxes are then refreshed for the selected cell
        // if it is valid.
        BillFormTableModel2 model = grid.getModel();
        int rows = model.getRowCount();
        int cols = model.getColumnCount();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Object extData = model.getExtendedData(r, c);
                if (extData != null) {
                    BillMetaField fi = (BillMetaField) extData;
                    String val = fi.FieldType == EBillFieldType.ebftMultiColumn ? fi.Caption : "=" + fi.DefaultFormulaValue;
                    try {
                        model.setCellValueAt(r, c, val, null, false, false);
                    } catch (Throwable ex) {
                        // ignore
                    }
                }
            }
        }
        int rowIdx = grid.getSelectedRow();
        int colIdx = grid.getSelectedColumn();
        if (model.isValid(rowIdx, colIdx)) {
            updateFieldInfo(rowIdx, colIdx);
        }
    }

    // ========================================================================
    //  Chart operations
    // ========================================================================

    public final void editChart() {
        // With a chart selected, its properties are edited in ChartPropertiesDialog; otherwise a
        // new chart is created over the selected cells.
        IGridEmbeddable embedded = grid.getSelectedEmbeddable();
        if (embedded != null && embedded.getControlType() == EControlType.etCHART) {
            GridEmbeddedChart chartCtrl = (GridEmbeddedChart) embedded;

            // Show chart properties dialog
            Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
            ChartPropertiesDialog dlg = new ChartPropertiesDialog(parentFrame);

            // Set initial values
            int chartTypeIdx = chartCtrl.chartType;
            dlg.chartTypeIndex = chartTypeIdx;
            // The combo item whose index equals the chart's type is selected; with no match the
            // combo keeps its default.
            for (int i = 0; i < dlg.chartTypeCombo.getItemCount(); i++) {
                IndexedText it = (IndexedText) dlg.chartTypeCombo.getItemAt(i);
                if (chartTypeIdx == it.index) {
                    dlg.chartTypeCombo.setSelectedIndex(i);
                    break;
                }
            }

            int bindType = chartCtrl.getBindingType();
            dlg.dataSourceIndex = bindType;
            // Binding types 0, 1 and 2 select the combo entry at the same position; any other
            // value leaves the combo as it is.
            if (bindType != 0) {
                if (bindType == 1)
                    dlg.dataSourceCombo.setSelectedIndex(1);
                else if (bindType == 2)
                    dlg.dataSourceCombo.setSelectedIndex(2);
            } else {
                dlg.dataSourceCombo.setSelectedIndex(0);
            }

            String seriesIdxText = chartCtrl.getSeriesIndexText();
            dlg.rowRangeText = seriesIdxText;
            dlg.rowRangeField.setText(seriesIdxText);

            String catIdxText = chartCtrl.getCategoryIndexText();
            dlg.columnRangeText = catIdxText;
            dlg.columnRangeField.setText(catIdxText);

            boolean seriesInRow = chartCtrl.isSeriesInRow();
            dlg.visibleFlag = seriesInRow;
            dlg.seriesInRowCheck.setSelected(seriesInRow);

            // The value range text goes into projectLabelPosText and the category range text into
            // seriesLabelPosText, and the read-back below uses the same pairing.
            String seriesLabelIdx = chartCtrl.getValueRangeText();
            dlg.projectLabelPosText = seriesLabelIdx;
            dlg.projectLabelPosField.setText(seriesLabelIdx);

            String catLabelIdx = chartCtrl.getCategoryRangeText();
            dlg.seriesLabelPosText = catLabelIdx;
            dlg.seriesLabelPosField.setText(catLabelIdx);

            dlg.setTitle(chartCtrl.getChartTitle());

            String catLabel = chartCtrl.getCategoryLabel();
            dlg.projectName = catLabel;
            dlg.projectNameField.setText(catLabel);

            String seriesLabel = chartCtrl.getSeriesLabel();
            dlg.seriesName = seriesLabel;
            dlg.seriesNameField.setText(seriesLabel);

            dlg.setVisible(true);

            // Read back results
            int newChartTypeIdx = dlg.chartTypeIndex;
            int newBindType = dlg.dataSourceIndex;
            String newCatLabelIdx = dlg.seriesLabelPosText;
            String newValueLabelIdx = dlg.projectLabelPosText;
            String newSeriesIdx = dlg.rowRangeText;
            String newCatIdx = dlg.columnRangeText;

            // Changes apply only when the dialog was confirmed. The creator for the new type is
            // ensured before getDataCube is called, and then title, labels and series orientation
            // are copied.
            if (dlg.confirmed) {
                chartCtrl.ensureCreator(newChartTypeIdx);
                IChartDataCube cube = chartCtrl.getDataCube();
                cube.setTitle(dlg.getTitle());
                cube.setCategoryLabel(dlg.projectName);
                cube.setSeriesLabel(dlg.seriesName);
                chartCtrl.setSeriesInRow2(dlg.visibleFlag);

                // Bindings 0 and 1 treat the cube as a GridBindingDataCube, dynamic for 1 and
                // static for 0, rebuilt from the four range texts. Any other binding keeps its
                // cube apart from the title and labels.
                if (newBindType == 0 || newBindType == 1) {
                    GridBindingDataCube bindingCube = (GridBindingDataCube) cube;
                    if (newBindType == 1)
                        bindingCube.setDynamicBinding(true);
                    else
                        bindingCube.setDynamicBinding(false);
                    bindingCube.initStatic(newValueLabelIdx, newCatLabelIdx, newSeriesIdx, newCatIdx, true, false);
                }

                chartCtrl.setChartType(newChartTypeIdx);
                chartCtrl.fireRefresh();
                grid.setModifiedFlag(true);
                grid.redraw();
            }
            return;
        }

        // No chart selected -- create new
        Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
        // Creating a chart requires a selection; without one nothing happens.
        CellSpan2 span = grid.getSelectedCellSpan();
        if (span == null) return;

        ChartInsertDialog insertDlg = new ChartInsertDialog(parentFrame);
        insertDlg.setVisible(true);

        // A value of -1 from the insert dialog means no chart type was chosen.
        int selectedType = insertDlg.selectedIndex;
        if (selectedType != -1) {
            GridEmbeddedChart newChart = new GridEmbeddedChart(grid.getInnerGrid());
            newChart.ensureCreator(selectedType);
            newChart.setChartType(selectedType);

            GridBindingDataCube cube = new GridBindingDataCube(grid.getModel(), false, true);
            // Selected rows become category indices and selected columns become series indices.
            // Example: rows 2 to 4 and columns 1 to 3 give categories 2, 3 and 4 and series 1, 2
            // and 3.
            for (int r = span.top; r <= span.bottom; r++)
                cube.addCategoryIndex(r);
            for (int c = span.left; c <= span.right; c++)
                cube.addSeriesIndex(c);
            newChart.dataCube = cube;
            newChart.fireRefresh();
            // The new chart is placed at (10, 10) with a width and a height of 210.
            newChart.setBounds(new Rectangle(10, 10, 210, 210));
            grid.addEmbeddable(newChart);
            grid.redraw();
        }
    }

    // ========================================================================
    //  Helper: ensure a BillMetaField exists for a cell
    // ========================================================================

    private BillMetaField ensureCellField(int row, int col, EBillFieldType type) {
        // Makes a cell's field match type. A null type removes the field, blanks the value and
        // returns null. Otherwise a missing field is created with a key from the cell position and
        // an empty default formula, or an existing field gets a key if it lacks one plus the new
        // type. Either way the cell is rewritten as '=' plus the formula, and model errors are
        // ignored.
        BillFormTableModel2 model = grid.getModel();
        BillFormCell2 cell = model.getCell(row, col);
        Object cd = cell.userData;

        BillMetaField fi = null;
        if (type == null) {
            cell.userData = null;
            try {
                model.setCellValue(row, col, "", null, false);
            } catch (Throwable ex) { }
        } else {
            if (cd == null) {
                // Example: row 3, column 2 gives GetColID(1) followed by 3, because column 0 is
                // the fixed header.
                String id = model.GetColID(col - 1) + row;
                fi = BillMetaField.newGridFieldInfo(id, "", type, true, "");
                cell.userData = fi;
                try {
                    model.setCellValue(row, col, "=" + fi.DefaultFormulaValue, null, false);
                } catch (Throwable ex) { }
            } else {
                fi = (BillMetaField) cd;
                if (fi.Key == null || fi.Key.isEmpty()) {
                    fi.Key = model.GetColID(col - 1) + row;
                }
                fi.FieldType = type;
                try {
                    model.setCellValue(row, col, "=" + fi.DefaultFormulaValue, null, false);
                } catch (Throwable ex) { }
            }
        }
        return fi;
    }

    /**
     * Set cell field type from dropdown selection.
     * index: 0=none, 1=decimal, 2=text, 3=dict, 4=int
     */
    public final void setCellFieldType(int index) {
        try {
            // Works on the sole cell span; if there is none, nothing happens.
            CellSpan2 span = grid.getSoleCellSpan();
            if (span == null) return;

            BillFormTableModel2 model = grid.getModel();
            int left = span.left, top = span.top;
            int right = span.right, bottom = span.bottom;

            EBillFieldType bfType = null;
            EGridColType gridType = null;

            // Any index outside 1 to 4 leaves bfType null, so it clears fields just as 0 does.
            if (index == 0) {
                bfType = null;
                gridType = null;
            } else if (index == 1) {
                bfType = EBillFieldType.ebftDecimal;
                gridType = EGridColType.eGCT_EDITNUMERIC;
            } else if (index == 2) {
                bfType = EBillFieldType.ebftVarchar;
                gridType = EGridColType.eGCT_EDIT;
            } else if (index == 3) {
                bfType = EBillFieldType.ebftItemID;
                gridType = EGridColType.eGCT_DICTIONARY;
            } else if (index == 4) {
                bfType = EBillFieldType.ebftInt;
                gridType = EGridColType.eGCT_COMBOLIST;
            }

            for (int r = top; r <= bottom; r++) {
                for (int c = left; c <= right; c++) {
                    BillFormCell2 cell = model.getCell(r, c);
                    Object cd = cell.userData;

                    // Same steps as ensureCellField, except that the grid cell type is also set on
                    // the field's BillMetaUIGridCell, and model errors are not swallowed here.
                    if (bfType == null) {
                        cell.userData = null;
                        model.setCellValue(r, c, "", null, false);
                    } else {
                        BillMetaField fi = null;
                        if (cd == null) {
                            String id = model.GetColID(c - 1) + r;
                            fi = BillMetaField.newGridFieldInfo(id, "", bfType, true, "");
                            cell.userData = fi;
                            model.setCellValue(r, c, "=" + fi.DefaultFormulaValue, null, false);
                        } else {
                            fi = (BillMetaField) cd;
                            if (fi.Key == null || fi.Key.isEmpty()) {
                                fi.Key = model.GetColID(c - 1) + r;
                            }
                            cell.userData = fi;
                            fi.FieldType = bfType;
                            model.setCellValue(r, c, "=" + fi.DefaultFormulaValue, null, false);
                        }
                        BillMetaUIGridCell uiCell = (BillMetaUIGridCell) fi.ControlObj;
                        uiCell.CellType = gridType;
                    }
                }
            }

            // Update property labels
            CellID focusCell = grid.getFocusCell();
            if (focusCell != null) {
                updateFieldInfo(focusCell.rowIndex, focusCell.columnIndex);
            }
            grid.redraw();
        } catch (Throwable ex) {
            // Any failure, including one from a model write, is passed to BKException.dealEx and
            // the result is thrown.
            throw BKException.dealEx(ex);
        }
    }

    public final void disableAllFields() {
        // For each field cell outside row 0 and column 0, sets ZeroShowString to empty and the
        // enable-when formula to the text 'False'. No redraw or modified flag follows.
        BillFormTableModel2 model = grid.getModel();
        int rows = model.getRowCount();
        int cols = model.getColumnCount();
        for (int r = 1; r < rows; r++) {
            for (int c = 1; c < cols; c++) {
                Object o = model.getExtendedData(r, c);
                if (o != null) {
                    BillMetaField fi = (BillMetaField) o;
                    BillMetaUIGridCell cell = (BillMetaUIGridCell) fi.ControlObj;
                    cell.ZeroShowString = "";
                    cell.CellEnabledWhen = "False";
                }
            }
        }
    }

    public final void toggleRowType() {
        // Only the selected row is changed: a type of 2 becomes 0, and any other type becomes 2.
        // Example: type 1 becomes 2, then 0 on the next call. With no selection no row index
        // matches and nothing changes.
        int rowIdx = grid.getSelectedRow();
        BillFormTableModel2 model = grid.getModel();
        for (int r = 0; r < grid.getRowCount(); r++) {
            BillFormRow2 row = model.getRowByIndex(r);
            if (row != null && rowIdx == r) {
                row.setRowType(row.getRowType() == 2 ? 0 : 2);
            }
        }
    }

    public final void exportToExcel() {
        try {
            JFileChooser fileChooser = App.getStaticFileChooser(".xls", "Excel");
            fileChooser.setDialogTitle("导出到Excel文件");
            // The suggested file name comes from the table caption.
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.setSelectedFile(new File(tableCaption + ".xls"));
            int result = fileChooser.showSaveDialog(this);
            // 1 is JFileChooser.CANCEL_OPTION, so a cancelled dialog exports nothing.
            if (result == 1) return;
            File targetFile = fileChooser.getSelectedFile();
            // Exports the grid with field export on, titled with the table caption; any error is
            // only printed.
            ExportToExcel export = new ExportToExcel(grid, 1, 1);
            export.setExportFields(true);
            export.setFileOutURL(targetFile.getPath());
            export.export(tableCaption, true);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public final void setModified(boolean value) {
        // Clearing the flag also clears reportProfileDirty, so the next save skips the profile;
        // setting it leaves that flag as it is.
        grid.setModifiedFlag(value);
        if (!value)
            reportProfileDirty = false;
    }

    // ========================================================================
    //  IGridClipboardExtend implementation
    // ========================================================================

    @Override
    public final void copy(CellSpan2 span, StringBuilder sb) {
        // Appends two marker lines and then one tab-separated record per field cell in the span:
        // row offset, column offset, field type code and default formula. Offsets are relative to
        // the span's top-left cell, and a null formula is written as empty. Records after the
        // first start with a newline, and the first follows the second marker directly.
        int left = span.left, top = span.top;
        int right = span.right, bottom = span.bottom;
        BillFormTableModel2 model = grid.getModel();
        sb.append("\nSPI");
        sb.append("\nSPI'");

        boolean hasData = false;
        for (int r = top; r <= bottom; r++) {
            for (int c = left; c <= right; c++) {
                Object data = model.getExtendedData(r, c);
                if (data != null) {
                    BillMetaField fi = (BillMetaField) data;
                    if (!hasData) {
                        sb.append((new Integer(r - top)).toString() + "\t" +
                                  (new Integer(c - left)).toString() + "\t" +
                                  (new Integer(fi.FieldType.get())).toString() + "\t" +
                                  (fi.DefaultFormulaValue == null ? "" : fi.DefaultFormulaValue));
                    } else {
                        sb.append("\n" + (new Integer(r - top)).toString() + "\t" +
                                  (new Integer(c - left)).toString() + "\t" +
                                  (new Integer(fi.FieldType.get())).toString() + "\t" +
                                  (fi.DefaultFormulaValue == null ? "" : fi.DefaultFormulaValue));
                    }
                    hasData = true;
                }
            }
        }
    }

    @Override
    public final void paste(CellID targetCell, String clipboardText) {
        // Reads records in the layout copy writes, splitting each line into four tab-separated
        // fields; the -1 limit keeps an empty trailing formula as its own field. Each record's
        // offsets are added to the target cell.
        if (clipboardText == null || clipboardText.isEmpty()) return;
        BillFormTableModel2 model = grid.getModel();
        String[] lines = clipboardText.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String[] tokens = lines[i].split("\t", -1);
            int r = Integer.parseInt(tokens[0]);
            int c = Integer.parseInt(tokens[1]);
            int fieldType = Integer.parseInt(tokens[2]);
            String formulaText = tokens[3];

            BillMetaField fi = null;
            // Example: a record with fields 1, 2, 12 and A1 pasted at row 3, column 4 lands on row
            // 4, column 6.
            int curRow = targetCell.rowIndex + r;
            int curCol = targetCell.columnIndex + c;

            Object extData = model.getExtendedData(curRow, curCol);
            // An existing field keeps its type and only takes the formula. A missing field is
            // created as decimal for type code 12 and as varchar for any other code, with the
            // matching grid cell type.
            if (extData != null) {
                fi = (BillMetaField) extData;
                fi.DefaultFormulaValue = formulaText;
            } else {
                String key = model.GetColID(curCol - 1) + curRow;
                EBillFieldType billFieldType = fieldType == 12 ? EBillFieldType.ebftDecimal : EBillFieldType.ebftVarchar;
                fi = BillMetaField.newGridFieldInfo(key, formulaText, billFieldType, true, "");
                BillMetaUIGridCell cell = (BillMetaUIGridCell) fi.ControlObj;
                if (billFieldType == EBillFieldType.ebftDecimal) {
                    cell.CellType = EGridColType.eGCT_EDITNUMERIC;
                } else if (billFieldType == EBillFieldType.ebftVarchar) {
                    cell.CellType = EGridColType.eGCT_EDIT;
                }
                model.setExtendedData(fi, curRow, curCol);
            }

            try {
                // The cell then shows '=' plus the formula; a write error is ignored and the next
                // record is processed.
                model.setCellValue(curRow, curCol, "=" + fi.DefaultFormulaValue, null, false);
            } catch (Throwable ex) { }
        }
    }

    @Override
    public final void formulaCellDraged(int startRow, int startCol, int endRow, int endCol, boolean horizontal) {
        // Fills the cells between the start and end of a drag, either along startRow (horizontal)
        // or along startCol (vertical), with the start cell's text passed through formulaModifier.
        // The start cell itself is not rewritten, and a drag whose end equals its start changes
        // nothing.
        System.out.println(startRow + "," + startCol + "," + endRow + "," + endCol + ",");
        BillFormTableModel2 model = grid.getModel();
        Object orgValue = model.getValueAt(startRow, startCol);
        String formula = orgValue.toString();

        if (horizontal) {
            // The modifier's context is a ReferenceShifter built with first argument 5 and the
            // dragged column range here, and with 4 and the dragged row range for vertical drags.
            formulaModifier.formulaContext = new ReferenceShifter(5, startCol, endCol);
            if (endCol > startCol) {
                for (int c = startCol + 1; c <= endCol; c++) {
                    String f = formulaModifier.resolve(formula);
                    model.setValueAt(f, startRow, c);
                }
            } else if (endCol < startCol) {
                // Drags toward lower indices walk from the start toward the end, so cells are
                // filled in order of distance from the start.
                for (int c = startCol - 1; c >= endCol; c--) {
                    String f = formulaModifier.resolve(formula);
                    model.setValueAt(f, startRow, c);
                }
            }
        } else {
            formulaModifier.formulaContext = new ReferenceShifter(4, startRow, endRow);
            if (endRow > startRow) {
                for (int r = startRow + 1; r <= endRow; r++) {
                    String f = formulaModifier.resolve(formula);
                    model.setValueAt(f, r, startCol);
                }
            } else if (endRow < startRow) {
                for (int r = startRow - 1; r >= endRow; r--) {
                    String f = formulaModifier.resolve(formula);
                    model.setValueAt(f, r, startCol);
                }
            }
        }
    }

    @Override
    public final void cellSpanChanged(int minRow, int minCol, int maxRow, int maxCol) {
        // no-op
    }

    @Override
    public final void fireButtonClick(int rowIndex, int colIndex) {
        // no-op
    }

    @Override
    public final void fireTextButtonClick(int rowIndex, int colIndex) {
        // no-op
    }

    @Override
    public final void fireEmbeddableChanged(IGridEmbeddable oldEmbedder, IGridEmbeddable newEmbedder) {
        // no-op
    }

    /** Set the auto-calculation flag on all fields of the sole selected span. */
    static void applyGlobalFormula(BillFormEditorPanel panel, boolean globalFormula) {
        // Cells without a field are skipped. Afterwards the focused cell's boxes are refreshed and
        // the grid is flagged modified, which keeps reportProfileDirty as it is.
        CellSpan2 span = panel.grid.getSoleCellSpan();
        if (span != null) {
            BillFormTableModel2 model = panel.grid.getModel();
            int left = span.left, top = span.top;
            int right = span.right, bottom = span.bottom;
            for (int r = top; r <= bottom; r++) {
                for (int c = left; c <= right; c++) {
                    BillMetaField fi = (BillMetaField) model.getExtendedData(r, c);
                    if (fi != null) {
                        fi.GlobalFormula = globalFormula;
                    }
                }
            }
            panel.refreshFocusCell();
            panel.setModified(true);
        }
    }
}
