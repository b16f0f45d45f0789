/*
 * A modal-style dialog that edits the print settings of the PrintTable behind a designer's design
 * pane. While it is being built, it loads every setting from the table into Swing controls. Values
 * are written back only in saveAndValidate, so disposing the dialog leaves the table as it was.
 * Paper size, printer paper size and the two horizontal values have no control of their own. They
 * are held in Integer fields that the public setters change, and saveAndValidate copies them to
 * the table. The constructors end by making the dialog visible, so building it also shows it.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.IPrintDesigner;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class PrintSettingsDialog extends JCentererDialog
{

    /**
     * The parent window decides which constructor runs. A Frame uses the Frame constructor, and
     * anything else is cast to JDialog, so a parent of any other type throws ClassCastException.
     */
    public static PrintSettingsDialog create(IPrintDesigner designer)
    {
        PrintSettingsDialog dialog;
        if(designer.getParentWnd() instanceof Frame)
            dialog = new PrintSettingsDialog((Frame)designer.getParentWnd(), designer);
        else
            dialog = new PrintSettingsDialog((JDialog)designer.getParentWnd(), designer);
        return dialog;
    }

    /**
     * The two constructors differ only in the owner type. The defaults set here are 2100 by 2970
     * for paper and zero for printer paper size, horizontal and templateHorizontal. initComponents
     * replaces them all from the table before the dialog appears.
     */
    private PrintSettingsDialog(JDialog owner, IPrintDesigner designer)
    {
        super(owner, App.t("\u62a5\u8868\u5c5e\u6027\u8bbe\u7f6e"), true);
        table = null;
        designPane = null;
        leftMarginField = null;
        topMarginField = null;
        rightMarginField = null;
        bottomMarginField = null;
        maxRowsField = null;
        fillEmptyRowCheck = null;
        dynamicCheck = null;
        printTotalCheck = null;
        paginationFormulaArea = null;
        accordRowsCheck = null;
        accordRowsFormulaArea = null;
        mergeFormulaArea = null;
        virtualPageCheck = null;
        applyPaperCheck = null;
        alterBreakLineCheck = null;
        printerCombo = null;
        horizontal = Integer.valueOf(0);
        paperWidth = Integer.valueOf(2100);
        paperHeight = Integer.valueOf(2970);
        printerPaperWidth = Integer.valueOf(0);
        printerPaperHeight = Integer.valueOf(0);
        templateHorizontal = Integer.valueOf(0);
        isEdited = false;
        // Every field default must be set before this call. initComponents loads the table values
        // into those fields, so any assignment placed after it would overwrite them.
        initComponents(designer);
    }

    /**
     * This does the same setup as the JDialog-owner constructor, but for a Frame owner.
     */
    private PrintSettingsDialog(Frame frame, IPrintDesigner designer)
    {
        super(frame, App.t("\u62a5\u8868\u5c5e\u6027\u8bbe\u7f6e"), true);
        table = null;
        designPane = null;
        leftMarginField = null;
        topMarginField = null;
        rightMarginField = null;
        bottomMarginField = null;
        maxRowsField = null;
        fillEmptyRowCheck = null;
        dynamicCheck = null;
        printTotalCheck = null;
        paginationFormulaArea = null;
        accordRowsCheck = null;
        accordRowsFormulaArea = null;
        mergeFormulaArea = null;
        virtualPageCheck = null;
        applyPaperCheck = null;
        alterBreakLineCheck = null;
        printerCombo = null;
        horizontal = Integer.valueOf(0);
        paperWidth = Integer.valueOf(2100);
        paperHeight = Integer.valueOf(2970);
        printerPaperWidth = Integer.valueOf(0);
        printerPaperHeight = Integer.valueOf(0);
        templateHorizontal = Integer.valueOf(0);
        isEdited = false;
        initComponents(designer);
    }

    /**
     * Builds the content pane as a single column of eight rows: margins, row-count options,
     * pagination formulas, merge formula, expand printing, virtual page, printer, and buttons.
     * Each control is filled from the matching PrintTable getter, and the dialog is shown at the
     * end.
     */
    private void initComponents(IPrintDesigner designer)
    {
        designPane = designer.getDesignPane();
        table = designPane.getTable();
        // These six values are copied into fields rather than controls. This keeps them until
        // saveAndValidate writes them back, even though nothing on screen displays them.
        printerPaperHeight = table.getPrinterpaperheight();
        printerPaperWidth = table.getPrinterpaperwidth();
        paperHeight = table.getPaperheight();
        paperWidth = table.getPaperwidth();
        horizontal = table.getHorizontal();
        templateHorizontal = table.getTemplatehorizontal();
        // Eight preferred-height rows. Only the last row, which holds the buttons, grows to take
        // any extra height.
        FormLayout layout = new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none, fill:pref:none,fill:pref:none, fill:pref:none, fill:pref:none,fill:pref:none,fill:pref:grow");
        getContentPane().setLayout(layout);
        JPanel marginPanel = new JPanel();
        // Nine columns: label, 15px gap, 100px field, unit label, 5px gap, second label, 5px gap,
        // 100px field, unit label. Columns 2, 5 and 7 hold nothing and act only as spacing.
        marginPanel.setLayout(new FormLayout("fill:pref:none,fill:15px:none,fill:100px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:100px:none,fill:pref:none", "fill:pref:none, fill:pref:none"));
        marginPanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("\u8fb9\u8ddd\u8bbe\u7f6e")));
        marginPanel.add(new JLabel(App.t("\u5de6\u8fb9\u8ddd")), new CellConstraints(1, 1, 1, 1));
        leftMarginField = new JTextField();
        // toString needs a non-null margin from the table. A null value throws
        // NullPointerException while the dialog is being built, and the same holds for the other
        // three margins and the max row count.
        leftMarginField.setText(table.getTableleft().toString());
        marginPanel.add(leftMarginField, new CellConstraints(3, 1, 1, 1));
        marginPanel.add(new JLabel("0.1" + App.t("\u6beb\u7c73")), new CellConstraints(4, 1, 1, 1));
        marginPanel.add(new JLabel(App.t("\u4e0a\u8fb9\u8ddd")), new CellConstraints(1, 2, 1, 1));
        topMarginField = new JTextField();
        topMarginField.setText(table.getTabletop().toString());
        marginPanel.add(topMarginField, new CellConstraints(3, 2, 1, 1));
        marginPanel.add(new JLabel("0.1" + App.t("\u6beb\u7c73")), new CellConstraints(4, 2, 1, 1));
        // The right and bottom controls added after this line still appear, because the panel is
        // laid out when the dialog is shown.
        getContentPane().add(marginPanel, new CellConstraints(1, 1, 1, 1));
        marginPanel.add(new JLabel(App.t("\u53f3\u8fb9\u8ddd")), new CellConstraints(6, 1, 1, 1));
        rightMarginField = new JTextField();
        rightMarginField.setText(table.getTableright().toString());
        marginPanel.add(rightMarginField, new CellConstraints(8, 1, 1, 1));
        marginPanel.add(new JLabel("0.1" + App.t("\u6beb\u7c73")), new CellConstraints(9, 1, 1, 1));
        marginPanel.add(new JLabel(App.t("\u5e95\u8fb9\u8ddd")), new CellConstraints(6, 2, 1, 1));
        bottomMarginField = new JTextField();
        bottomMarginField.setText(table.getTablebottom().toString());
        marginPanel.add(bottomMarginField, new CellConstraints(8, 2, 1, 1));
        marginPanel.add(new JLabel("0.1" + App.t("\u6beb\u7c73")), new CellConstraints(9, 2, 1, 1));
        JPanel rowsPanel = new JPanel();
        rowsPanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("\u9875\u9762\u884c\u6570\u8bbe\u7f6e")));
        // Three stacked rows: the max row count, the two row options, and the total-row option.
        rowsPanel.setLayout(new FormLayout("fill:pref:none", "fill:pref:none, fill:pref:none, fill:pref:none"));
        JPanel maxRowsPanel = new JPanel();
        maxRowsPanel.setLayout(new FormLayout("fill:pref:none, fill:pref:none", "fill:pref:none"));
        JLabel maxRowsLabel = new JLabel(App.t("\u6700\u5927\u884c\u6570"));
        maxRowsField = new JTextField();
        maxRowsField.setText(table.getMaxdatarows().toString());
        // The preferred size fixes the field at 200 by 20 so it does not shrink to the width of
        // its text.
        maxRowsField.setPreferredSize(new Dimension(200, 20));
        maxRowsPanel.add(maxRowsLabel, new CellConstraints(1, 1, 1, 1));
        maxRowsPanel.add(maxRowsField, new CellConstraints(2, 1, 1, 1));
        rowsPanel.add(maxRowsPanel, new CellConstraints(1, 1, 1, 1));
        JPanel rowOptionsPanel = new JPanel();
        rowOptionsPanel.setLayout(new FormLayout("fill:pref:none, fill:pref:none", "fill:pref:none"));
        fillEmptyRowCheck = new JCheckBox(App.t("\u6570\u636e\u4e0d\u591f\u65f6\u63d2\u5165\u7a7a\u884c"));
        // The table stores this flag and the next three as Integers where 1 means ticked. Any
        // other value, for example 2, leaves the box clear, and getIsfillemptyrow must not return
        // null.
        fillEmptyRowCheck.setSelected(table.getIsfillemptyrow().intValue() == 1);
        dynamicCheck = new JCheckBox(App.t("\u52a8\u6001\u8ba1\u7b97\u6bcf\u9875\u6570\u636e\u884c\u6570\u548c\u6253\u5370\u9875\u6570"));
        dynamicCheck.setSelected(table.getDynamic().intValue() == 1);
        // The listener receives this dialog. The rules for which dependent fields are enabled live
        // in updateFieldStates, which initComponents also calls once before showing.
        dynamicCheck.addActionListener(new DynamicCheckListener(this));
        rowOptionsPanel.add(fillEmptyRowCheck, new CellConstraints(1, 1, 1, 1));
        rowOptionsPanel.add(dynamicCheck, new CellConstraints(2, 1, 1, 1));
        rowsPanel.add(rowOptionsPanel, new CellConstraints(1, 2, 1, 1));
        JPanel totalRowPanel = new JPanel();
        totalRowPanel.setLayout(new FormLayout("fill:pref:none, fill:pref:none", "fill:pref:none"));
        printTotalCheck = new JCheckBox(App.t("\u6253\u5370\u6c47\u603b\u884c"));
        totalRowPanel.add(printTotalCheck, new CellConstraints(1, 1, 1, 1));
        printTotalCheck.setSelected(table.getPrinttotalrows().intValue() == 1);
        rowsPanel.add(totalRowPanel, new CellConstraints(1, 3, 1, 1));
        getContentPane().add(rowsPanel, new CellConstraints(1, 2, 1, 1));
        JPanel paginationPanel = new JPanel();
        paginationPanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("\u5206\u9875\u6761\u4ef6\u8bbe\u7f6e")));
        // The left column holds the pagination formula and the right column holds the accord-rows
        // checkbox and its formula, with a 15px gap between them.
        paginationPanel.setLayout(new FormLayout("fill:pref:none, fill:15px:none, fill:pref:none", "fill:pref:none, fill:pref:none"));
        paginationPanel.add(new JLabel(App.t("\u5206\u9875\u6761\u4ef6\u516c\u5f0f") + "\uFF1A"), new CellConstraints(1, 1, 1, 1));
        paginationFormulaArea = new JTextArea(2, 20);
        paginationFormulaArea.setLineWrap(true);
        // A null formula from the table shows as an empty area, because JTextArea.setText treats
        // null as empty text. The other formula areas behave the same way.
        paginationFormulaArea.setText(table.getPaginationFormula());
        paginationPanel.add(new JScrollPane(paginationFormulaArea), new CellConstraints(1, 2, 1, 1));
        accordRowsCheck = new JCheckBox(App.t("\u6253\u5370\u7b26\u5408\u6307\u5b9a\u6761\u4ef6\u7684\u8868\u683c\u6570\u636e\u884c"));
        accordRowsCheck.setSelected(table.getIsprintaccordrows().intValue() == 1);
        // Ticking this box changes whether the formula below can be edited, following the rule in
        // updateFieldStates.
        accordRowsCheck.addActionListener(new AccordRowsCheckListener(this));
        paginationPanel.add(accordRowsCheck, new CellConstraints(3, 1, 1, 1));
        accordRowsFormulaArea = new JTextArea(2, 20);
        accordRowsFormulaArea.setLineWrap(true);
        accordRowsFormulaArea.setText(table.getPrintAccordRowsFormula());
        paginationPanel.add(new JScrollPane(accordRowsFormulaArea), new CellConstraints(3, 2, 1, 1));
        getContentPane().add(paginationPanel, new CellConstraints(1, 3, 1, 1));
        JPanel mergePanel = new JPanel();
        mergePanel.setLayout(new FormLayout("fill:pref:none", "fill:pref:none"));
        mergePanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("\u5355\u5143\u683c\u5408\u5e76\u516c\u5f0f") + ":"));
        mergeFormulaArea = new JTextArea(3, 42);
        mergeFormulaArea.setLineWrap(true);
        mergeFormulaArea.setText(table.getMergeformula());
        mergePanel.add(new JScrollPane(mergeFormulaArea), new CellConstraints(1, 1, 1, 1));
        getContentPane().add(mergePanel, new CellConstraints(1, 4, 1, 1));
        JPanel expandPanel = new JPanel();
        expandPanel.setLayout(new FormLayout("fill:200px:none", "fill:pref:none"));
        expandPanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("\u6269\u5c55\u6253\u5370") + ":"));
        alterBreakLineCheck = new JCheckBox(App.t("\u4e3a\u6269\u5c55\u6253\u5370\u4ea4\u66ff\u6298\u884c") + "");
        // Unlike the flags above, this one and the next two count any non-zero value as ticked.
        // For example, 2 ticks this box, but the same 2 would leave fillEmptyRowCheck clear.
        alterBreakLineCheck.setSelected(table.getAlterBreakLine4Expand().intValue() != 0);
        expandPanel.add(alterBreakLineCheck, new CellConstraints(1, 1, 1, 1));
        getContentPane().add(expandPanel, new CellConstraints(1, 5, 1, 1));
        JPanel virtualPagePanel = new JPanel();
        virtualPagePanel.setLayout(new FormLayout("fill:200px:none, fill:180px:none, fill:pref:none", "fill:5px:none,fill:pref:none"));
        virtualPageCheck = new JCheckBox(App.t("\u865a\u9875\u6253\u5370") + "(" + App.t("\u4e00\u9875\u6253\u5370\u591a\u4e2a\u62a5\u8868") + ")  ");
        virtualPagePanel.add(virtualPageCheck, new CellConstraints(1, 2, 1, 1));
        virtualPageCheck.setSelected(table.getVirpageprint().intValue() != 0);
        applyPaperCheck = new JCheckBox(App.t("\u5e94\u7528\u7eb8\u5f20\u5927\u5c0f\u5230\u6253\u5370\u673a") + "  ");
        virtualPagePanel.add(applyPaperCheck, new CellConstraints(2, 2, 1, 1));
        applyPaperCheck.setSelected(table.getApplytoprinter().intValue() != 0);
        // The box is hidden, but it is still loaded and saved. A stored non-zero value is saved
        // back as 1, and zero is saved back as 0.
        applyPaperCheck.setVisible(false);
        JButton paperSizeButton = new JButton(App.t("\u7eb8\u5f20\u5927\u5c0f"));
        // The listener receives this dialog instance, and the public setters below are the way to
        // change the pending paper values held here.
        paperSizeButton.addActionListener(new OpenSecondDialogListener(this));
        virtualPagePanel.add(paperSizeButton, new CellConstraints(3, 2, 1, 1));
        getContentPane().add(virtualPagePanel, new CellConstraints(1, 6, 1, 1));
        JPanel printerPanel = new JPanel();
        printerPanel.setLayout(new FormLayout("fill:100px:none, fill:280px:none, fill:pref:none", "fill:5px:none,fill:pref:none"));
        printerPanel.add(new JLabel(App.t("\u9996\u9009\u6253\u5370\u673a") + "  "), new CellConstraints(1, 2, 1, 1));
        printerCombo = new JComboBox();
        // With no printers found the list stays empty. The combo is made editable below, so a
        // printer name can still be typed.
        if(PrinterUtil2.hasPrinters())
        {
            String printerNames[] = PrinterUtil2.listPrinterNames();
            for(int i = 0; i < printerNames.length; i++)
                printerCombo.addItem(printerNames[i]);

        }
        printerCombo.setSelectedItem(table.getPrefprinter());
        printerCombo.setEditable(true);
        // A fixed preferred size keeps the combo 285 by 20 whatever the printer names are.
        printerCombo.setPreferredSize(new Dimension(285, 20));
        printerPanel.add(printerCombo, new CellConstraints(2, 2, 1, 1));
        JButton templateSizeButton = new JButton(App.t("\u6a21\u677f\u5927\u5c0f"));
        // Like the paper size button, this listener receives the dialog instance rather than any
        // single field.
        templateSizeButton.addActionListener(new OpenFirstDialogListener(this));
        printerPanel.add(templateSizeButton, new CellConstraints(3, 2, 1, 1));
        getContentPane().add(printerPanel, new CellConstraints(1, 7, 1, 1));
        JPanel buttonPanel = new JPanel();
        // Right alignment keeps the buttons at the right edge.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton(App.t("\u786e\u5b9a"));
        // Any change to the table has to go through saveAndValidate, because none of the code
        // above writes to it.
        okButton.addActionListener(new SaveAndCloseListener(this));
        okButton.setToolTipText(App.t("\u786e\u5b9a"));
        JButton cancelButton = new JButton(App.t("\u53d6\u6d88"));
        cancelButton.addActionListener(new DisposeActionListener(this));
        cancelButton.setToolTipText(App.t("\u53d6\u6d88"));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, new CellConstraints(1, 8, 1, 1));
        // Applies the enabling rules once, so fields that depend on the checkboxes start in the
        // correct state.
        updateFieldStates();
        // The size is fixed at 500 by 550 rather than packed, so new rows must fit within it.
        setSize(500, 550);
        setResizable(false);
        // Closing the window writes nothing, since the table changes only in saveAndValidate.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // This must stay last so that every control and listener exists when the dialog appears.
        // Callers receive the instance only after this returns.
        setVisible(true);
    }

    /**
     * In dynamic mode the max row count and the fill-empty-rows option are disabled and the
     * pagination formula is enabled. Otherwise it is the reverse. The accord-rows formula is
     * enabled exactly when its box is ticked. Disabled controls keep their contents, and
     * saveAndValidate still saves them.
     */
    void updateFieldStates()
    {
        if(dynamicCheck.isSelected())
        {
            maxRowsField.setEnabled(false);
            fillEmptyRowCheck.setEnabled(false);
            paginationFormulaArea.setEnabled(true);
        } else
        {
            maxRowsField.setEnabled(true);
            fillEmptyRowCheck.setEnabled(true);
            paginationFormulaArea.setEnabled(false);
        }
        if(accordRowsCheck.isSelected())
            accordRowsFormulaArea.setEnabled(true);
        else
            accordRowsFormulaArea.setEnabled(false);
    }

    /**
     * Each setter boxes the value and changes only the pending field. The table receives it when
     * saveAndValidate runs.
     */
    public final void setTemplateHorizontal(int i)
    {
        templateHorizontal = Integer.valueOf(i);
    }

    public final void setPaperWidth(int i)
    {
        paperWidth = Integer.valueOf(i);
    }

    public final void setPaperHeight(int i)
    {
        paperHeight = Integer.valueOf(i);
    }

    public final void setHorizontal(int i)
    {
        horizontal = Integer.valueOf(i);
    }

    public final void setPrinterPaperWidth(int i)
    {
        printerPaperWidth = Integer.valueOf(i);
    }

    public final void setPrinterPaperHeight(int i)
    {
        printerPaperHeight = Integer.valueOf(i);
    }

    /**
     * Returns false after showing a message, and writes nothing, when any of the four margins is
     * not an integer. Otherwise it copies every control and pending value into the table and
     * returns true. Text is not trimmed, so " 5" fails Integer.parseInt and is rejected just like
     * "abc".
     */
    boolean saveAndValidate()
    {
        Integer virtualPage = Integer.valueOf(0);
        Integer leftMargin = null;
        Integer topMargin = null;
        Integer rightMargin = null;
        Integer bottomMargin = null;
        // All four margins are parsed before anything is set. A failure on the third therefore
        // leaves the first two unsaved as well.
        try
        {
            leftMargin = Integer.valueOf(Integer.parseInt(leftMarginField.getText()));
            topMargin = Integer.valueOf(Integer.parseInt(topMarginField.getText()));
            rightMargin = Integer.valueOf(Integer.parseInt(rightMarginField.getText()));
            bottomMargin = Integer.valueOf(Integer.parseInt(bottomMarginField.getText()));
        }
        catch(NumberFormatException e)
        {
            String options[] = {
                App.t("OK")
            };
            // A single OK option is offered, and the method returns false after the message
            // whatever the user does.
            JOptionPaneEx.showOptionDialog(this, App.t("\u8bf7\u8f93\u5165\u6574\u6570"), App.t("\u63d0\u793a"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            return false;
        }
        if(virtualPageCheck.isSelected())
            virtualPage = Integer.valueOf(1);
        table.setTabletop(topMargin);
        table.setTableleft(leftMargin);
        table.setTableright(rightMargin);
        table.setTablebottom(bottomMargin);
        // The pending size and horizontal values go in as they are, including nulls that were read
        // from the table.
        table.setPaperwidth(paperWidth);
        table.setPaperheight(paperHeight);
        table.setTemplatehorizontal(templateHorizontal);
        table.setPrinterpaperwidth(printerPaperWidth);
        table.setPrinterpaperheight(printerPaperHeight);
        table.setHorizontal(horizontal);
        table.setIsfillemptyrow(Integer.valueOf(fillEmptyRowCheck.isSelected() ? 1 : 0));
        // The max row count is lenient, unlike the margins. Empty or non-numeric text saves 0
        // instead of blocking the save, so "abc" becomes 0 and "40" becomes 40.
        Integer maxRows = null;
        try
        {
            maxRows = Integer.valueOf(Integer.parseInt(maxRowsField.getText()));
        }
        catch(Exception exception)
        {
            maxRows = null;
        }
        table.setMaxdatarows(Integer.valueOf(maxRows != null ? maxRows.intValue() : 0));
        table.setDynamic(Integer.valueOf(dynamicCheck.isSelected() ? 1 : 0));
        table.setPrinttotalrows(Integer.valueOf(printTotalCheck.isSelected() ? 1 : 0));
        table.setPaginationFormula(paginationFormulaArea.getText());
        table.setIsprintaccordrows(Integer.valueOf(accordRowsCheck.isSelected() ? 1 : 0));
        table.setPrintAccordRowsFormula(accordRowsFormulaArea.getText());
        table.setMergeformula(mergeFormulaArea.getText());
        table.setVirpageprint(virtualPage);
        if(applyPaperCheck.isSelected())
            table.setApplytoprinter(Integer.valueOf(1));
        else
            table.setApplytoprinter(Integer.valueOf(0));
        Integer alterBreakLine = null;
        if(alterBreakLineCheck.isSelected())
            alterBreakLine = Integer.valueOf(1);
        else
            alterBreakLine = Integer.valueOf(0);
        table.setAlterBreakLine4Expand(alterBreakLine);
        // In an editable combo the selected item can be typed text. A null selection saves an
        // empty printer name.
        Object selectedPrinter = printerCombo.getSelectedItem();
        String printerName = "";
        if(selectedPrinter != null)
            printerName = (String)selectedPrinter;
        table.setPrefprinter(printerName);
        if(virtualPageCheck.isSelected())
            table.setVirpageprint(Integer.valueOf(1));
        else
            table.setVirpageprint(Integer.valueOf(0));
        return true;
    }
	
    /**
     * The table this dialog edits, taken from the design pane in initComponents and written only
     * by saveAndValidate.
     */
    private PrintTable table;
    PrintDesignPane designPane;
    private JTextField leftMarginField;
    private JTextField topMarginField;
    private JTextField rightMarginField;
    private JTextField bottomMarginField;
    private JTextField maxRowsField;
    private JCheckBox fillEmptyRowCheck;
    private JCheckBox dynamicCheck;
    private JCheckBox printTotalCheck;
    private JTextArea paginationFormulaArea;
    private JCheckBox accordRowsCheck;
    private JTextArea accordRowsFormulaArea;
    private JTextArea mergeFormulaArea;
    private JCheckBox virtualPageCheck;
    private JCheckBox applyPaperCheck;
    private JCheckBox alterBreakLineCheck;
    private JComboBox printerCombo;
    /**
     * Pending size and horizontal values, loaded from the table and written back on save. These
     * fields are package-private, so code in this package can read or set them directly as well as
     * through the public setters.
     */
    Integer horizontal;
    Integer paperWidth;
    Integer paperHeight;
    Integer printerPaperWidth;
    Integer printerPaperHeight;
    Integer templateHorizontal;
    boolean isEdited;
}
