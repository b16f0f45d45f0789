/*
 * Builds a modal dialog for editing a bill's item caption expression. A text area holds the
 * caption config read from the bill's dictionary. Three combo boxes beside it list formula groups
 * from a downloaded INI file, the current bill, and the bill's head fields. Each combo gets a
 * ComboInsertListener with its own index (0, 1 or 2). The constructor does all setup and returns
 * only once the dialog is closed.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public final class ExpressionInputDialog2 extends JDialog {
	private JPanel contentPanel;

	/**
	 * Starts empty and is filled from the dictionary; it also seeds the text area.
	 */
	String itemCaptionConfig;
	private BillMetaFieldCollection headFields;
	private BillMetaLinkedTable metaTable;

	IDictionary dictionary;

	private IniReader formulaIni = null;
	private JComboBox formulaGroupCombo = new JComboBox();
	private JComboBox billCombo = new JComboBox();
	private JComboBox fieldCombo = new JComboBox();

	JTextArea captionTextArea = new JTextArea();
	/**
	 * Public so the caller can read it once the modal constructor returns; this class only sets it
	 * to false.
	 */
	public boolean confirmed = false;

	/**
	 * Create the dialog.
	 * 
	 * @throws Throwable
	 */
	public ExpressionInputDialog2(BillViewer viewer) {
		// The dialog's owner is the frame holding the viewer's bill form panel, so the modal
		// dialog stays tied to that window.
		super(JOptionPaneEx.getFrameForComponent(viewer.getBillUIForm().getPanel()));
		itemCaptionConfig = "";
		try {
			// The dictionary is looked up by the environment and the key of the bill's meta table,
			// the same table used for the head fields below.
			dictionary = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(viewer),
					viewer.getBillDoc().getMetaTable().Key);
			itemCaptionConfig = dictionary.getItemCaptionConfig();
			metaTable = viewer.getBillDoc().getMetaTable();
			headFields = this.metaTable.HeadFields;

			// 加载公式配置
			byte[] ds = FileDownload.instance.downloadFile("/Module/SCM/Formula.ini");
			formulaIni = new IniReader(ds);
			captionTextArea.setText(itemCaptionConfig);
			captionTextArea.setWrapStyleWord(true);
			captionTextArea.setLineWrap(true);
			this.contentPanel = new JPanel();
			// Four columns (5px margin, 300px editor, 250px picker panel, 5px margin) and three
			// rows (margin, 320px body, 50px buttons).
			this.contentPanel.setLayout(new FormLayout("fill:5px:none,fill:300px:none,fill:250px:none,fill:5px:none",
					"fill:5px:none,fill:320px:none,fill:50px:none"));
			JScrollPane pane = new JScrollPane(this.captionTextArea);
			this.contentPanel.add(pane, new CellConstraints(2, 2, 1, 1));

			JPanel flowPanel = new JPanel();
			// Eight rows are declared but only rows 1 to 6 are filled: a label above each of the
			// three combos.
			flowPanel.setLayout(new FormLayout("fill:pref:grow,fill:5px:none",
					"fill:pref:grow,fill:pref:grow,fill:pref:grow,fill:pref:grow,fill:pref:grow,fill:pref:grow,fill:pref:grow,fill:pref:grow"));
			flowPanel.setBorder(new TitledBorder(new EtchedBorder(), App.t("字段输入")));
			// 加载公式
			this.loadFormulaGroups();

			// 加载当前单据
			LabeledValue item = new LabeledValue(this, this.metaTable.Caption, this.metaTable.Key);
			this.billCombo.addItem(item);
			// The listener is added after the only item so that selecting that first item does not
			// fire it.
			this.billCombo.addActionListener(new ComboInsertListener(this, 1));

			// 加载当前单据的所有字段
			this.loadFieldItems();

			flowPanel.add(new JLabel("公式"), new CellConstraints(1, 1, 1, 1));
			flowPanel.add(this.formulaGroupCombo, new CellConstraints(1, 2, 1, 1));
			flowPanel.add(new JLabel("单据"), new CellConstraints(1, 3, 1, 1));
			flowPanel.add(this.billCombo, new CellConstraints(1, 4, 1, 1));
			flowPanel.add(new JLabel("当前单据的字段"), new CellConstraints(1, 5, 1, 1));
			flowPanel.add(this.fieldCombo, new CellConstraints(1, 6, 1, 1));
			this.contentPanel.add(flowPanel, new CellConstraints(3, 2, 1, 1));
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FormLayout("fill:pref:grow,fill:pref:grow,fill:40px:none,fill:pref:grow,fill:pref:grow",
					"fill:10px:none,fill:30px:none,fill:10px:none"));

			JButton btnOK = new JButton(App.t("OK"));
			btnOK.setPreferredSize(new Dimension(50, 30));
			btnOK.setSize(new Dimension(50, 30));
			btnOK.addMouseListener(new OkClickListener(this));
			buttonPanel.add(btnOK, new CellConstraints(2, 2, 1, 1));

			JButton btnCancel = new JButton(App.t("Cancel"));
			btnCancel.setPreferredSize(new Dimension(50, 30));
			btnCancel.setSize(new Dimension(50, 30));
			btnCancel.addMouseListener(new CancelClickListener(this));
			buttonPanel.add(btnCancel, new CellConstraints(4, 2, 1, 1));
			// The button panel spans both middle columns, so it sits under both the text area and
			// the picker panel.
			this.contentPanel.add(buttonPanel, new CellConstraints(2, 3, 2, 1));
			this.setSize(new Dimension(570, 400));
			this.setContentPane(contentPanel);
			this.setLocation(200, 100);
			this.setTitle(App.t("表达式辅助录入"));
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setResizable(false);
			this.setModal(true);
			// The dialog is modal, so this call blocks until the dialog is hidden or disposed, and
			// only then does the constructor return.
			this.setVisible(true);
		} catch (Throwable thrown) {
			// Any failure above, checked or not, reaches the caller unwrapped, even though the
			// constructor declares nothing.
			throw sneakyThrow(thrown);
		}
	}

	private void loadFormulaGroups() {
		for (String s : this.formulaIni.keySet()) {
			// Sections named NoName or Test, in any letter case, are left out of the list.
			if (s.compareToIgnoreCase("NoName") == 0 || s.compareToIgnoreCase("Test") == 0) {
				continue;
			}
			LabeledValue item = new LabeledValue(this, s, s);
			this.formulaGroupCombo.addItem(item);
		}
		// This is added after the loop because adding the first item to an empty JComboBox selects
		// it and fires an action event, which would otherwise trigger an insert during loading.
		this.formulaGroupCombo.addActionListener(new ComboInsertListener(this, 0));
	}

	private void loadFieldItems() {
		int i = 0;
		// Indexes run from 0 to Count() minus 1; with no head fields, the combo stays empty.
		for (i = 0; i < this.headFields.Count(); i++) {
			BillMetaField field = this.headFields.Item(i);
			LabeledValue item = new LabeledValue(this, field.Caption, field.Key);
			this.fieldCombo.addItem(item);
		}
		this.fieldCombo.addActionListener(new ComboInsertListener(this, 2));
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
