/*
 * A modal dialog that is also a command for editing a tab page's caption, triggers, visibility and
 * editability. The constructor deep-clones the tab's meta, puts that clone back on the panel as
 * the live object, and keeps two more clones: an undo snapshot and a working copy. The first doCmd
 * builds and shows the dialog; any later doCmd copies the working copy onto the live meta and the
 * tab title, and undoCmd copies the snapshot back. Both return false when the tab had no meta.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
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
import javax.swing.border.TitledBorder;

final public class TabPagePropertyDialog extends JCentererDialog implements IBaseCmd {
	BillFormTabPanel tabPanel = null;
	BillMetaUITab tabMeta = null;
	int tabIndex = -1;
	private IPropertyCallBack callBack = null;
	
	/**
	 * The apply branch of doCmd reads only from this copy.
	 */
	BillMetaUITab editMeta = null;
	/**
	 * Snapshot of the meta as it was at construction, used by undoCmd.
	 */
	private BillMetaUITab originalMeta = null;
	/**
	 * True until the first doCmd; decides whether doCmd shows the dialog or applies the edits.
	 */
	private boolean dialogPending = false;
	JTextField captionField = null;
	JTextPane triggersPane = null;
	JTextField visibleWhenField = null;
	JTextField enabledWhenField = null;
	JRadioButton visibleRadio = null;
	JRadioButton hiddenRadio = null;
	private JRadioButton visibleFormulaRadio = null;
	JRadioButton editableRadio = null;
	JRadioButton readonlyRadio = null;
	private JRadioButton editableFormulaRadio = null;
	/**
	 * Cleared before the dialog opens and set to true by the apply branch; doCmd returns it.
	 */
	boolean applied = false;	
	public TabPagePropertyDialog(IPropertyCallBack callBack,BillFormTabPanel tabPanel,int tabIndex) {
		this.callBack = callBack;
		this.tabPanel = tabPanel;
		this.tabIndex = tabIndex;
		// When the panel has no meta object, the three meta fields stay null and both doCmd and
		// undoCmd return false without doing anything.
		BillMetaUITab meta = (BillMetaUITab)tabPanel.getPanelAt(tabIndex).panel().getRelationMetaObject();		
		if (meta != null)
		{
			// The panel is given its own clone so that later writes to tabMeta change what the
			// panel holds without touching the object it held before.
			this.tabMeta = (BillMetaUITab)meta.deepClone();
			tabPanel.getPanelAt(tabIndex).panel().setRelationMetaObject(this.tabMeta);
			this.originalMeta = (BillMetaUITab)tabMeta.deepClone();
			// Three separate clones: tabMeta is live, originalMeta is never written here, editMeta
			// is the working copy.
			this.editMeta = (BillMetaUITab)tabMeta.deepClone();
		}
		dialogPending = true;
	}

	public final boolean doCmd() {		
		if (this.tabPanel == null || this.editMeta == null || this.tabMeta == null)
		{
			return false;
		}
		if (this.dialogPending) {
			setTitle("Tab页属性");
	        setSize(428, 356);
	        setResizable(false);
	        SkinManagerFacade.init();
	        
	        this.setModal(true);
	        // thisDlg is the same object as this.
	        TabPagePropertyDialog thisDlg = TabPagePropertyDialog.this;	
	        
	        // Six columns by eleven rows; CellConstraints take (column, row, width, height),
	        // 1-based. The caption field at (3,1,3,1) spans columns 3 to 5, so it is 320+2+30 =
	        // 352px wide.
	        thisDlg.setLayout(new FormLayout("fill:5px:none,fill:60px:none,fill:320px:none,fill:2px:none,fill:30px:none,fill:5px:none",
	        		"fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:50px:none,fill:2px:none,fill:100px:none,fill:2px:none,fill:100px:none,fill:2px:none,fill:25px:none"));
	        
	        JLabel titleLabel = new JLabel("Tab页标题");
	        thisDlg.captionField = new JTextField();
	        thisDlg.add(titleLabel, new CellConstraints(2, 1, 1, 1));
	        thisDlg.add(thisDlg.captionField, new CellConstraints(3, 1, 3, 1));
	        thisDlg.captionField.setText(thisDlg.tabMeta.Caption);
	        
	        JLabel triggersLabel = new JLabel("Tab页联动");
	        thisDlg.triggersPane = new JTextPane();
	        if (thisDlg.tabMeta != null && thisDlg.tabMeta.Triggers != null)
	        {
	            String str = BillHelper.GetTBillFieldtriggerArrayStr(thisDlg.tabMeta.Triggers);
	            thisDlg.triggersPane.setText(str);
	        }
	        JScrollPane triggersScrollPane = new JScrollPane(thisDlg.triggersPane);
	        thisDlg.add(triggersLabel, new CellConstraints(2, 3, 1, 1));
	        // Spans rows 3 to 5, giving the trigger text 20+2+50 = 72px of height beside the "..."
	        // button in column 5.
	        thisDlg.add(triggersScrollPane, new CellConstraints(3, 3, 1, 3));	        
	        JButton button = new JButton("...");
	        // Each "..." button hands its own text component to an ExpressionEditListener.
	        button.addActionListener(new ExpressionEditListener(callBack, thisDlg.triggersPane));
	        thisDlg.add(button, new CellConstraints(5, 3, 1, 3));
	        
	        JPanel visibleGroupPanel = new JPanel();
	        TitledBorder visibleGroupTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "显示");
	        FormLayout visibleGroupLayout = new FormLayout("fill:85px:none,fill:290px:grow,fill:2px:none,fill:30px:none",
	        		"fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none");
	        visibleGroupPanel.setBorder(visibleGroupTitledBorder);
	        visibleGroupPanel.setLayout(visibleGroupLayout);
	        thisDlg.visibleRadio = new JRadioButton("可见");
	        thisDlg.hiddenRadio = new JRadioButton("不可见");
	        thisDlg.visibleFormulaRadio = new JRadioButton("公式自定义");
	        ButtonGroup visibleGroup = new ButtonGroup();
	        visibleGroup.add(thisDlg.visibleRadio);
	        visibleGroup.add(thisDlg.hiddenRadio);
	        visibleGroup.add(thisDlg.visibleFormulaRadio);
	        
	        thisDlg.visibleWhenField = new JTextField("");
	        JButton visibleWhenButton = new JButton("...");
	        visibleWhenButton.addActionListener(new ExpressionEditListener(callBack, thisDlg.visibleWhenField));
	        visibleGroupPanel.add(thisDlg.visibleRadio, new CellConstraints(1, 1, 1, 1));
	        visibleGroupPanel.add(thisDlg.hiddenRadio, new CellConstraints(1, 3, 1, 1));
	        visibleGroupPanel.add(thisDlg.visibleFormulaRadio, new CellConstraints(1, 5, 1, 1));
	        // Maps VisibleWhen to a radio: "true" in any case selects visible, "FALSE" selects
	        // hidden, and anything else, such as "a>1", selects the formula option and shows the
	        // text. A null value also takes the formula branch.
	        if (thisDlg.tabMeta != null && !"True".equalsIgnoreCase(thisDlg.tabMeta.VisibleWhen))
	        {
	            if ("False".equalsIgnoreCase(thisDlg.tabMeta.VisibleWhen))
	            {
	                thisDlg.hiddenRadio.setSelected(true);
	            }
	            else
	            {
	                thisDlg.visibleFormulaRadio.setSelected(true);
	                thisDlg.visibleWhenField.setText(thisDlg.tabMeta.VisibleWhen);
	            }
	        }
	        else
	        {
	            thisDlg.visibleRadio.setSelected(true);
	        }
	        visibleGroupPanel.add(thisDlg.visibleWhenField, new CellConstraints(2, 5, 1, 1));
	        visibleGroupPanel.add(visibleWhenButton, new CellConstraints(4, 5, 1, 1));
	        
	        // Group panels span all six columns; this one fills the 100px row 7 and the editable
	        // group fills row 9.
	        thisDlg.add(visibleGroupPanel, new CellConstraints(1, 7, 6, 1));
	        
	        JPanel editableGroupPanel = new JPanel();
	        TitledBorder editableGroupTitledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "编辑");
	        FormLayout editableGroupLayout = new FormLayout("fill:85px:none,fill:290px:grow,fill:2px:none,fill:30px:none",
	        		"fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none");
	        editableGroupPanel.setBorder(editableGroupTitledBorder);
	        editableGroupPanel.setLayout(editableGroupLayout);
	        thisDlg.editableRadio = new JRadioButton("可编辑");
	        thisDlg.readonlyRadio = new JRadioButton("不可编辑");
	        thisDlg.editableFormulaRadio = new JRadioButton("公式自定义");
	        ButtonGroup editableGroup = new ButtonGroup();
	        editableGroup.add(thisDlg.editableRadio);
	        editableGroup.add(thisDlg.readonlyRadio);
	        editableGroup.add(thisDlg.editableFormulaRadio);
	        
	        thisDlg.enabledWhenField = new JTextField("");
	        JButton enabledWhenButton = new JButton("...");
	        enabledWhenButton.addActionListener(new ExpressionEditListener(callBack, thisDlg.enabledWhenField));
	        // Same three-way mapping for EnabledWhen, onto editable, read-only and formula.
	        if (thisDlg.tabMeta != null && !"True".equalsIgnoreCase(thisDlg.tabMeta.EnabledWhen))
	        {
	            if ("False".equalsIgnoreCase(thisDlg.tabMeta.EnabledWhen))
	            {
	                thisDlg.readonlyRadio.setSelected(true);
	            }
	            else
	            {
	                thisDlg.editableFormulaRadio.setSelected(true);
	                thisDlg.enabledWhenField.setText(thisDlg.tabMeta.EnabledWhen);
	            }
	        }
	        else
	        {
	            thisDlg.editableRadio.setSelected(true);
	        }
	        editableGroupPanel.add(thisDlg.editableRadio, new CellConstraints(1, 1, 1, 1));
	        editableGroupPanel.add(thisDlg.readonlyRadio, new CellConstraints(1, 3, 1, 1));
	        editableGroupPanel.add(thisDlg.editableFormulaRadio, new CellConstraints(1, 5, 1, 1));
	        editableGroupPanel.add(thisDlg.enabledWhenField, new CellConstraints(2, 5, 1, 1));
	        editableGroupPanel.add(enabledWhenButton, new CellConstraints(4, 5, 1, 1));
	        thisDlg.add(editableGroupPanel, new CellConstraints(1, 9, 6, 1));
	        
	        JPanel buttonPanel = new JPanel();
	        // The zero-width growing first column takes all spare space, pushing OK and Cancel to
	        // the right.
	        buttonPanel.setLayout(new FormLayout(
	                "fill:0px:grow,fill:73px:none,fill:2px:none,fill:73px:none,fill:10px:none", 
	                "fill:0px:none,fill:21px:none,fill:2px:none"));
	        JButton okButton = new JButton("确定");
	        // The OK and Cancel handlers receive the dialog itself.
	        okButton.addActionListener(new TabOkListener(thisDlg));
	        JButton closeButton = new JButton("取消");
	        closeButton.addActionListener(new TabCancelListener(thisDlg));
	        buttonPanel.add(okButton, new CellConstraints(2, 2, 1, 1));
	        buttonPanel.add(closeButton, new CellConstraints(4, 2, 1, 1));
	        thisDlg.add(buttonPanel, new CellConstraints(1, 11, 6, 1));
	        
			// applied is cleared before showing; setVisible on a modal dialog blocks until it
			// closes, so the value returned below is whatever applied holds at that point.
			this.applied = false;
			super.setVisible(true);			
		}
		else {
			// Apply branch: the title is set both on the tab strip and on the page panel, then the
			// four edited fields are assigned onto the live meta the panel holds.
			this.tabPanel.setTabTitle(this.tabIndex,this.editMeta.Caption);
			this.tabPanel.getPanelAt(this.tabIndex).setTitle(this.editMeta.Caption);
			this.tabMeta.Caption = this.editMeta.Caption;
			this.tabMeta.VisibleWhen = this.editMeta.VisibleWhen;
			this.tabMeta.EnabledWhen = this.editMeta.EnabledWhen;
			this.tabMeta.Triggers = this.editMeta.Triggers;
			this.applied = true;
		}
		// Cleared after either branch, so only the first call ever shows the dialog.
		this.dialogPending = false;
		return this.applied;
	}

	public final boolean undoCmd() { 
		// Undo needs the snapshot; without meta it reports false.
		if (this.tabPanel == null || this.originalMeta == null || this.tabMeta == null)
		{
			return false;
		}
		
		// Restores from the construction-time snapshot whether or not any edit was applied, and
		// returns true once the guard passes.
		this.tabPanel.setTabTitle(this.tabIndex,this.originalMeta.Caption);
		this.tabPanel.getPanelAt(this.tabIndex).setTitle(this.originalMeta.Caption);
		this.tabMeta.Caption = this.originalMeta.Caption;
		this.tabMeta.VisibleWhen = this.originalMeta.VisibleWhen;
		this.tabMeta.EnabledWhen = this.originalMeta.EnabledWhen;
		this.tabMeta.Triggers = this.originalMeta.Triggers;
		return true;
	}


}
