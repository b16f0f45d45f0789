/*
 * Modal, fixed-size dialog for a new form. It collects a name, a key and a kind (dictionary, bill,
 * report, multi-style form or multi-level dictionary), plus two sequence options. The real work is
 * done by listener classes that are handed the dialog and read its package-private fields.
 * PinyinFillListener watches focus on the name field, ComboStateListener watches kind changes and
 * ToggleStateListener watches the first check box. NewBillActionListener handles OK and
 * CloseActionListener handles cancel. setVisible recentres the window every time it is called.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.IBillOperate;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public final class NewBillFormDialog extends JCentererDialog
{
	BillMetaData			 metaData = null;
	IBillOperate             operate = null;
	JTextField               nameField = null;
	JTextField               keyField = null;
	JComboBox                typeCombo = null;
	JCheckBox                noSeqCheck = null;
	JCheckBox                seqSummaryCheck = null;
	private String[]         typeNames = {"字典", "单据", "报表", "多样式表单", "多层字典"};
	ArrayList		         tableList = null;
	// new table
	BillMetaTable            table = null;

	public NewBillFormDialog(BillMetaData metaData, IBillOperate operate)
	{
		this.setResizable(false);
		this.setTitle("新增表单");
		this.operate = operate;
		this.metaData = metaData;
		// The size is fixed and resizing is off, so the outer rows must fit: 10+90+2+2+58 = 162px,
		// plus the window decorations.
		this.setSize(492, 187);
		this.setModal(true);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The outer grid has one 472px column between 10px margins. The select panel goes in row 2
		// (90px), the button panel in row 5 (58px), and rows 3 and 4 are 2px spacers.
		FormLayout l_formLayout = new FormLayout(
				"fill:10px:none,fill:472px:none,fill:10px:none",
				"fill:10px:none,fill:90px:none,fill:2px:none,fill:2px:none,fill:58px:none");
		this.setLayout(l_formLayout);
		JPanel l_panelSelect = new JPanel();
		// Labels sit in columns 1 and 4 and fields in columns 2 and 5, with a 35px gap in column
		// 3. The 20px rows alternate with 2px spacers, and only rows 1 and 3 are used.
		FormLayout l_formLayout2 = new FormLayout(
				"fill:pref:none,fill:150px:grow,fill:35px:none,fill:pref:none,fill:175px:grow",
				"fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none");
		l_panelSelect.setLayout(l_formLayout2);
		JLabel l_nameLabel = new JLabel("表单名称");
		nameField = new JTextField("");
		JLabel l_stampLabel = new JLabel("表单标识");
		keyField = new JTextField("");
		JLabel l_typeLabel = new JLabel("表单种类");
		typeCombo = new JComboBox(this.typeNames);
		noSeqCheck = new JCheckBox("无序时簿单据");
		// Both sequence options start disabled.
		noSeqCheck.setEnabled(false);
		seqSummaryCheck = new JCheckBox("序时簿无汇总行");
		seqSummaryCheck.setEnabled(false);
		l_panelSelect.add(l_nameLabel, new CellConstraints(1, 1, 1, 1));
		l_panelSelect.add(nameField, new CellConstraints(2, 1, 1, 1));
		// Focus changes on the name field go to PinyinFillListener, which receives the whole
		// dialog rather than the field.
		nameField.addFocusListener(new PinyinFillListener(this));
		l_panelSelect.add(l_typeLabel, new CellConstraints(4, 1, 1, 1));
		l_panelSelect.add(typeCombo, new CellConstraints(5, 1, 1, 1));
		l_panelSelect.add(l_stampLabel, new CellConstraints(1, 3, 1, 1));
		l_panelSelect.add(keyField, new CellConstraints(2, 3, 1, 1));
		typeCombo.addItemListener(new ComboStateListener(this));
		noSeqCheck.addChangeListener(new ToggleStateListener(this));
		JPanel l_panelI = new JPanel();
		// Two growing 150px columns push OK and Cancel (columns 3 and 5) to the right. The
		// separator spans columns 1 to 5 in the 2px row 2, below the check boxes in row 1.
		FormLayout l_formLayout3 = new FormLayout(
				"fill:150px:grow,fill:150px:grow,fill:pref:none,fill:6px:none,fill:pref:none,fill:5px:none,",
				"fill:20px:none,fill:2px:none,fill:7px:none,fill:19px:none,fill:10px:none");
		l_panelI.setLayout(l_formLayout3);
		JButton l_okButton = new JButton("确定(O)");
		l_okButton.setMnemonic('O');
		// action: ok
		NewBillActionListener l_actionListener = new NewBillActionListener(this);
		KeyStroke l_keyStroke1 = KeyStroke.getKeyStroke('O',
				KeyEvent.ALT_DOWN_MASK);
		// Enter and Alt+O trigger OK from anywhere in the dialog.
		KeyStroke l_keyStroke2 = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		l_okButton.registerKeyboardAction(l_actionListener, l_keyStroke1, JComponent.WHEN_IN_FOCUSED_WINDOW);
		l_okButton.registerKeyboardAction(l_actionListener, l_keyStroke2, JComponent.WHEN_IN_FOCUSED_WINDOW);
		l_okButton.addActionListener(l_actionListener);
		JButton l_cancelButton = new JButton("取消(C)");
		l_cancelButton.setMnemonic('C');
		// action: cancel
		CloseActionListener l_closeListener = new CloseActionListener(this);
		KeyStroke l_keyStroke3 = KeyStroke.getKeyStroke('C',
				KeyEvent.ALT_DOWN_MASK);
		// Alt+C is registered on the OK button rather than on Cancel. With WHEN_IN_FOCUSED_WINDOW,
		// the component that holds the binding only has to be in the window.
		l_okButton.registerKeyboardAction(l_closeListener, l_keyStroke3, JComponent.WHEN_IN_FOCUSED_WINDOW);
		l_cancelButton.addActionListener(l_closeListener);
		l_panelI.add(noSeqCheck, new CellConstraints(1, 1, 1, 1));
		l_panelI.add(seqSummaryCheck, new CellConstraints(2, 1, 1, 1));
		l_panelI.add(new JSeparator(), new CellConstraints(1, 2, 5, 1));
		l_panelI.add(l_okButton, new CellConstraints(3, 4, 1, 1));
		l_panelI.add(l_cancelButton, new CellConstraints(5, 4, 1, 1));
		this.add(l_panelSelect, new CellConstraints(2, 2, 1, 1));
		this.add(l_panelI, new CellConstraints(2, 5, 1, 1));
	}
	
	public final void setVisible(boolean boo)
	{
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		int windowWidth = this.getWidth();
		int windowHeight = this.getHeight();
		// Centres the window on the primary screen with integer halves. For example, on a
		// 1920x1080 screen the 492x187 window goes to (714, 447). This also runs when hiding,
		// which only moves the hidden window.
		this.setBounds(screenSize.width / 2 - windowWidth / 2,
				screenSize.height / 2 - windowHeight / 2, windowWidth,
				windowHeight);
		super.setVisible(boo);
	}	
}
