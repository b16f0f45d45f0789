/*
 * Provides a modal dialog for editing one tab's caption, trigger text, visibility rule and
 * editability rule, and acts as an undoable command through doCmd and undoCmd. The constructor
 * makes three deep clones of the tab's metadata. One clone replaces the panel's live object, one
 * is a snapshot for undo, and one is a working copy. The first doCmd call builds and shows the
 * dialog. Later doCmd calls copy the working copy's four properties onto the live clone and the
 * tab title, and undoCmd copies the snapshot's four properties back the same way.
 */
package unnamed;

import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Tab页属性编辑对话框
 * 
 */
public final class TabPropertyDialog extends JCentererDialog implements IBaseCmd
{
    /**
     * tabMeta is the clone that the panel holds after construction, so writes to its fields change
     * what the panel sees. It stays null when the panel had no metadata, and then both commands
     * return false.
     */
    BillFormTabPanel tabPanel = null;
    BillMetaUITab tabMeta = null;
    int tabIndex = -1;

    /**
     * 修改过的元素
     */
    BillMetaUITab editedMeta = null;

    /**
     * 原始的元素
     */
    private BillMetaUITab originalMeta = null;

    /**
     * This flag routes doCmd. When true, doCmd builds and shows the dialog; when false, it applies
     * editedMeta. Every doCmd call that passes the null guard sets it to false.
     */
    private boolean showDialog = false;

    private String ownerKey;

    private BillDesignPanel2 editorContext; // 用于传入面板去使用

    JTextField captionField = null;
    JTextPane triggersPane = null;
    JTextField visibleWhenField = null;
    JTextField enabledWhenField = null;
    JRadioButton visibleRadio = null;
    JRadioButton hiddenRadio = null;
    private JRadioButton visibleFormulaRadio = null;
    JRadioButton editableRadio = null;
    JRadioButton readOnlyRadio = null;
    private JRadioButton editableFormulaRadio = null;

    /**
     * The flag is package-visible and is reset just before the modal dialog opens. After the
     * dialog closes, doCmd returns whatever value the dialog's listeners left here.
     */
    boolean applied = false;

    /**
     * 设计器环境中 Tab初始化
     * 
     * @param editorContext
     * @param tabPanel
     * @param tabIndex
     * @param ownerKey
     */
    public TabPropertyDialog(BillDesignPanel2 editorContext, BillFormTabPanel tabPanel, int tabIndex, String ownerKey)
    {
        this.editorContext = editorContext;

        this.tabPanel = tabPanel;
        this.tabIndex = tabIndex;
        this.ownerKey = ownerKey;

        BillMetaUITab meta;

        // The relation meta object is cast to BillMetaUITab, so a panel holding another metadata
        // type fails here with a ClassCastException.
        if ((meta = (BillMetaUITab)tabPanel.getPanelAt(tabIndex).panel().getRelationMetaObject()) != null)
        {
            // The panel is given a clone instead of its original object. This way, pickers and
            // apply or undo steps all change one object that is separate from the one read here.
            this.tabMeta = (BillMetaUITab)meta.deepClone();
            // 临时存入panel去使用
            tabPanel.getPanelAt(tabIndex).panel().setRelationMetaObject(tabMeta);

            // originalMeta is cloned from tabMeta before any edit, so undoCmd can bring back the
            // values that were present when the dialog was created.
            originalMeta = (BillMetaUITab)tabMeta.deepClone(); // 原始源保存

            editedMeta = (BillMetaUITab)tabMeta.deepClone(); // 克隆一份用于编辑
        }

        // 首次打开窗口标识
        showDialog = true;
    }

    @Override
    public final boolean doCmd()
    {
        // A panel with no metadata leaves all three clones null, so the command does nothing and
        // reports false.
        if (tabPanel == null || editedMeta == null || tabMeta == null)
        {
            return false;
        }

        // Only the first call opens the window. Later calls, such as a redo, skip the UI and
        // replay editedMeta.
        if (showDialog)
        {
            setTitle("Tab页属性");
            setSize(428, 356);
            setResizable(false);

            SkinManagerFacade.init();

            setModal(true);

            // There are six columns (5+60+320+2+30+5 = 422 px) and eleven rows (325 px in total),
            // which fit inside the fixed 428x356 window. Labels sit in column 2 and editors in
            // column 3. The "..." buttons sit in column 5, and the two titled panels span all six
            // columns.
            this.setLayout(new FormLayout(
                "fill:5px:none,fill:60px:none,fill:320px:none,fill:2px:none,fill:30px:none,fill:5px:none",
                "fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:50px:none,fill:2px:none,fill:100px:none,fill:2px:none,fill:100px:none,fill:2px:none,fill:25px:none"));

            final JLabel captionLabel = new JLabel("Tab页标题");
            this.captionField = new JTextField();

            this.add(captionLabel, new CellConstraints(2, 1, 1, 1));
            // The caption field spans columns 3 to 5, because no picker button shares its row.
            this.add(this.captionField, new CellConstraints(3, 1, 3, 1));

            this.captionField.setText(this.tabMeta.Caption);

            final JLabel triggersLabel = new JLabel("Tab页联动");
            this.triggersPane = new JTextPane();
            if (this.tabMeta != null && this.tabMeta.Triggers != null)
            {
                String triggersTxt = BillHelper.GetTBillFieldtriggerArrayStr(this.tabMeta.Triggers);
                this.triggersPane.setText(triggersTxt);
            }
            final JScrollPane pane = new JScrollPane(this.triggersPane);

            this.add(triggersLabel, new CellConstraints(2, 3, 1, 1));
            // The trigger pane spans rows 3 to 5 (20+2+50 px), and the button beside it spans the
            // same rows.
            this.add(pane, new CellConstraints(3, 3, 1, 3));

            JButton scriptButton = new JButton("...");
            // Each picker is given the live tabMeta, the window that contains this dialog, and the
            // text component that it fills.
            scriptButton.addActionListener(new ExpressionPickerAction(this.editorContext, this.ownerKey,
                this.triggersPane, this.tabMeta, DesignerUtil.getWindowOf(this)));
            this.add(scriptButton, new CellConstraints(5, 3, 1, 3));

            JPanel visblePanel = new JPanel();
            Border border = BorderFactory.createEtchedBorder();
            TitledBorder titledBorder = BorderFactory.createTitledBorder(border, "显示");
            FormLayout visibleLayout =
                new FormLayout("fill:85px:none,fill:290px:grow,fill:2px:none,fill:30px:none",
                    "fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none");

            visblePanel.setBorder(titledBorder);
            visblePanel.setLayout(visibleLayout);

            this.visibleRadio = new JRadioButton("可见");
            this.hiddenRadio = new JRadioButton("不可见");
            this.visibleFormulaRadio = new JRadioButton("公式自定义");

            ButtonGroup visibleGroup = new ButtonGroup();
            visibleGroup.add(this.visibleRadio);
            visibleGroup.add(this.hiddenRadio);
            visibleGroup.add(this.visibleFormulaRadio);

            this.visibleWhenField = new JTextField("");
            JButton visibleButton = new JButton("...");
            visibleButton.addActionListener(new ExpressionPickerAction(this.editorContext, this.ownerKey,
                this.visibleWhenField, this.tabMeta, DesignerUtil.getWindowOf(this)));

            visblePanel.add(this.visibleRadio, new CellConstraints(1, 1, 1, 1));
            visblePanel.add(this.hiddenRadio, new CellConstraints(1, 3, 1, 1));
            visblePanel.add(this.visibleFormulaRadio, new CellConstraints(1, 5, 1, 1));

            // The case-insensitive literals "True" and "False" select the fixed radios. Any other
            // value, including null, selects the formula radio and puts that value in the field.
            // For example, "TRUE" selects 可见, "false" selects 不可见, and "a>1" selects 公式自定义 with
            // "a>1" in the field.
            if (this.tabMeta == null || "True".equalsIgnoreCase(this.tabMeta.VisibleWhen))
            {
                this.visibleRadio.setSelected(true);
            }
            else if ("False".equalsIgnoreCase(this.tabMeta.VisibleWhen))
            {
                this.hiddenRadio.setSelected(true);
            }
            else
            {
                this.visibleFormulaRadio.setSelected(true);
                this.visibleWhenField.setText(this.tabMeta.VisibleWhen);
            }

            visblePanel.add(this.visibleWhenField, new CellConstraints(2, 5, 1, 1));
            visblePanel.add(visibleButton, new CellConstraints(4, 5, 1, 1));

            this.add(visblePanel, new CellConstraints(1, 7, 6, 1));

            JPanel editablePanel = new JPanel();
            Border editableBorder = BorderFactory.createEtchedBorder();
            TitledBorder editableTitledBorder = BorderFactory.createTitledBorder(editableBorder, "编辑");
            FormLayout editableFormlayout =
                new FormLayout("fill:85px:none,fill:290px:grow,fill:2px:none,fill:30px:none",
                    "fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none");

            editablePanel.setBorder(editableTitledBorder);
            editablePanel.setLayout(editableFormlayout);

            this.editableRadio = new JRadioButton("可编辑");
            this.readOnlyRadio = new JRadioButton("不可编辑");
            this.editableFormulaRadio = new JRadioButton("公式自定义");

            ButtonGroup editableGroup = new ButtonGroup();
            editableGroup.add(this.editableRadio);
            editableGroup.add(this.readOnlyRadio);
            editableGroup.add(this.editableFormulaRadio);

            this.enabledWhenField = new JTextField("");
            JButton enableButton = new JButton("...");
            enableButton.addActionListener(new ExpressionPickerAction(this.editorContext, this.ownerKey,
                this.enabledWhenField, this.tabMeta, DesignerUtil.getWindowOf(this)));

            // The editable state follows the same True/False/formula mapping as visibility, this
            // time read from EnabledWhen.
            if (this.tabMeta == null || "True".equalsIgnoreCase(this.tabMeta.EnabledWhen))
            {
                this.editableRadio.setSelected(true);
            }
            else if ("False".equalsIgnoreCase(this.tabMeta.EnabledWhen))
            {
                this.readOnlyRadio.setSelected(true);
            }
            else
            {
                this.editableFormulaRadio.setSelected(true);
                this.enabledWhenField.setText(this.tabMeta.EnabledWhen);
            }

            editablePanel.add(this.editableRadio, new CellConstraints(1, 1, 1, 1));
            editablePanel.add(this.readOnlyRadio, new CellConstraints(1, 3, 1, 1));
            editablePanel.add(this.editableFormulaRadio, new CellConstraints(1, 5, 1, 1));
            editablePanel.add(this.enabledWhenField, new CellConstraints(2, 5, 1, 1));
            editablePanel.add(enableButton, new CellConstraints(4, 5, 1, 1));

            this.add(editablePanel, new CellConstraints(1, 9, 6, 1));

            JPanel applyPanel = new JPanel();
            // The first column grows, so the 确定 and 取消 buttons stay right-aligned with a 10 px
            // right margin.
            applyPanel.setLayout(new FormLayout("fill:0px:grow,fill:73px:none,fill:2px:none,fill:73px:none,fill:10px:none",
                "fill:0px:none,fill:21px:none,fill:2px:none"));
            JButton wOK = new JButton("确定");
            JButton wCancel = new JButton("取消");
            wOK.addActionListener(new TabSettingsApplyListener(this));
            wCancel.addActionListener(new DisposeListener3(this));
            applyPanel.add(wOK, new CellConstraints(2, 2, 1, 1));
            applyPanel.add(wCancel, new CellConstraints(4, 2, 1, 1));
            this.add(applyPanel, new CellConstraints(1, 11, 6, 1));
            applied = false;
            // The dialog is modal, so this call blocks until the dialog is hidden. Only after that
            // does the method go on to clear showDialog and return.
            setVisible(true);
        }
        else
        {
            // Both the tab strip title and the panel's own title are updated, so the two stay the
            // same.
            tabPanel.setTabTitle(tabIndex, editedMeta.Caption);
            tabPanel.getPanelAt(tabIndex).setTitle(editedMeta.Caption);
            // Only Caption, VisibleWhen, EnabledWhen and Triggers are copied. Other fields of
            // editedMeta do not reach tabMeta.
            tabMeta.Caption = editedMeta.Caption;
            tabMeta.VisibleWhen = editedMeta.VisibleWhen;
            tabMeta.EnabledWhen = editedMeta.EnabledWhen;
            tabMeta.Triggers = editedMeta.Triggers;

            applied = true;
        }

        // Clearing the flag here means that even a cancelled first run sends the next doCmd down
        // the apply path.
        showDialog = false;

        return applied;
    }

    @Override
    public final boolean undoCmd()
    {
        // Undo depends only on originalMeta, which the constructor set. It can therefore run
        // whether or not doCmd ever applied anything.
        if (tabPanel == null || originalMeta == null || tabMeta == null)
        {
            return false;
        }

        // The restore mirrors the apply branch field by field and title by title, so an apply
        // followed by an undo returns the four properties and both titles to their values at
        // construction.
        tabPanel.setTabTitle(tabIndex, originalMeta.Caption);
        tabPanel.getPanelAt(tabIndex).setTitle(originalMeta.Caption);
        tabMeta.Caption = originalMeta.Caption;
        tabMeta.VisibleWhen = originalMeta.VisibleWhen;
        tabMeta.EnabledWhen = originalMeta.EnabledWhen;
        tabMeta.Triggers = originalMeta.Triggers;

        return true;
    }

}
