/*
 * Settings dialog with up to six rows: domain, formula, trigger formula, validity formula, decimal
 * digits and a hide-zero checkbox. Bits of the constructor's argvalue choose which rows are
 * visible and whether three of the fields are disabled. The setters store each value in a dialog
 * field and also show it in the matching control. OK and Cancel are wired to OkActionListener and
 * CancelActionListener, each given this dialog.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class InfoSettingDialog extends JCentererDialog
{
	private JLabel validityLabel = null;
	JTextField validityField = null;
	JCheckBox hideZeroBox = null;
	private JLabel domainLabel = null;
	JTextField domainField = null;
	private JLabel formulaLabel = null;
	JTextField formulaField = null;
	private JLabel triggerLabel = null;
	JTextField triggerField = null;
	private JLabel decimalLabel = null;
	JTextField decimalField = null;
	/**
	 * These value fields mirror what the setters put into the controls; decimalDigits defaults to
	 * 2, matching decimalField's initial text.
	 */
	Boolean enabledFlag = true;
	String validityFormula = null;
	Boolean hideZero = false;
	int decimalDigits = 2;
	String domain = null;
	String formula = null;
	String trigger = null;

	public InfoSettingDialog(Frame owner, int argvalue) {
		super(owner, "信息设置", true);
		// There are 10px side margins and four 80px columns; rows 2, 4 and so on up to 14 hold
		// content, with 5px gaps between them.
		this.setLayout(new FormLayout(
				"fill:10px:none,fill:80px:none,fill:80px:none,fill:80px:none,fill:80px:none,fill:10px:none",
				"fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none"));
        this.domainLabel = new JLabel("域名");
        this.add(domainLabel,new CellConstraints(2, 2, 1, 1));
        this.domainField = new JTextField("");
        this.add(domainField, new CellConstraints(3, 2, 3, 1));
        // The domain field is read-only whatever argvalue says.
        this.domainField.setEditable(false);
        this.formulaLabel = new JLabel("公式");
        this.add(formulaLabel, new CellConstraints(2, 4, 1, 1));
        this.formulaField = new JTextField("");
        this.add(formulaField, new CellConstraints(3, 4, 3, 1));
        this.triggerLabel = new JLabel("触发公式");
        this.add(triggerLabel, new CellConstraints(2, 6, 1, 1));
        this.triggerField = new JTextField("");
        this.add(triggerField, new CellConstraints(3, 6, 3, 1));
        this.validityLabel = new JLabel("有效性公式");
        this.add(validityLabel, new CellConstraints(2, 8, 1, 1));
        this.validityField = new JTextField("");
        this.add(validityField, new CellConstraints(3, 8, 3, 1));
        this.decimalLabel = new JLabel("小数位数");
        this.add(decimalLabel, new CellConstraints(2, 10, 1, 1));
        this.decimalField = new JTextField("2");
        this.add(decimalField, new CellConstraints(3, 10, 1, 1));
        this.hideZeroBox = new JCheckBox("不显示零");
        this.add(hideZeroBox,new CellConstraints(5, 12, 1, 1));
        JButton okButton = new JButton("确定");
        okButton.addActionListener(new OkActionListener(this));
        this.add(okButton, new CellConstraints(3, 14, 1, 1));
        JButton cancelButton = new JButton("取消");
        cancelButton.addActionListener(new CancelActionListener(this));
        this.add(cancelButton,new CellConstraints(4, 14, 1, 1));
        // Each cleared bit hides a row: 0x1 domain, 0x2 formula, 0x4 trigger, 0x8 validity, 0x10
        // decimals and 0x20 hide-zero. For example, argvalue 0x1A (0x10|0x8|0x2) shows only the
        // formula, validity and decimal rows.
        if ((argvalue & 0x1) == 0) {
        	this.domainLabel.setVisible(false);
        	this.domainField.setVisible(false);
        }
        if ((argvalue & 0x2) == 0) {
        	this.formulaLabel.setVisible(false);
        	this.formulaField.setVisible(false);
        }
        if ((argvalue & 0x4) == 0) {
        	this.triggerLabel.setVisible(false);
        	this.triggerField.setVisible(false);
        }
        if ((argvalue & 0x8) == 0) {
        	this.validityLabel.setVisible(false);
        	this.validityField.setVisible(false);
        }
        if ((argvalue & 0x10) == 0) {
        	this.decimalLabel.setVisible(false);
        	this.decimalField.setVisible(false);
        }
        if ((argvalue & 0x20) == 0) {
        	this.hideZeroBox.setVisible(false);
        }
        // Bit 0x40 keeps the formula, trigger and validity fields visible but disabled.
        if ((argvalue & 0x40) != 0) {
        	this.formulaField.setEnabled(false);
        	this.triggerField.setEnabled(false);
        	this.validityField.setEnabled(false);
        }
        this.setSize(400, 180);
        // pack resizes the window to its layout's preferred size after the explicit setSize.
        this.pack();
	}

    public final void setDecimalDigits(int digits)
    {
		// Stores digits and shows it as text; any int, including a negative one, is accepted
		// unchanged.
		decimalField.setText(new Integer(this.decimalDigits = digits).toString());
    }

    public final void setValidityFormula(String formula)
    {
        validityField.setText(this.validityFormula = formula);
    }

    public final void setHideZero(Boolean hide)
    {
        if (this.hideZero == null) {
            this.hideZero = false;
        }
        this.hideZero = hide;
        // The checkbox is set to the opposite of hide: true clears it and false selects it. A null
        // hide throws on unboxing in this comparison.
        hideZeroBox.setSelected(hide == true ? false : true);
    }

    public final void setDomain(String domain)
    {
        // Updates the stored domain and the read-only field together.
        domainField.setText(this.domain = domain);
    }

    public final void setFormula(String formula)
    {
        formulaField.setText(this.formula = formula);
    }

}
