package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal editor of a control's expression property in the bill designer: the text can be typed
 * directly or built with the formula editor. result keeps the original text unless OK is pressed.
 */
public final class ExpressionDialog extends JCentererDialog {
	public String result = "";

	private final JTextArea textArea = new JTextArea();

	private BillDesignPanel2 owner;

	private KeyPairObject keyPair;

	private EProperty property;

	public ExpressionDialog(BillDesignPanel2 owner, Frame frame, String expression, KeyPairObject keyPair, EProperty property) {
		super(frame, "表达式", true);
		this.owner = owner;
		this.keyPair = keyPair;
		this.property = property;
		this.result = expression;
		this.textArea.setText(expression);
		this.textArea.setFont(new Font("Fixedsys", Font.BOLD, 14));
		this.textArea.setLineWrap(true);

		this.setLayout(new FormLayout("fill:5px:none,fill:0px:grow,fill:5px:none",
				"fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none"));
		this.add(new JScrollPane(this.textArea), new CellConstraints(2, 2, 1, 1));

		JPanel buttonPanel = new JPanel(new FormLayout(
				"fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none",
				"fill:pref:none"));
		JButton formulaButton = new JButton("公式输入");
		formulaButton.addActionListener(e -> this.editFormula());
		buttonPanel.add(formulaButton, new CellConstraints(2, 1, 1, 1));
		JButton okButton = new JButton("确定");
		okButton.addActionListener(e -> {
			this.result = this.textArea.getText();
			this.dispose();
		});
		buttonPanel.add(okButton, new CellConstraints(4, 1, 1, 1));
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(e -> this.dispose());
		buttonPanel.add(cancelButton, new CellConstraints(6, 1, 1, 1));
		this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));
		this.setSize(600, 400);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Opens the formula editor on the current text, with the fields of the designed bill, and
	 * takes its formula when confirmed.
	 */
	private void editFormula() {
		String formula = this.textArea.getText();
		IFormulaEdit formulaEdit = CommonImplements.getFormulaEditor();
		try {
			if (formulaEdit instanceof IFormulaEdit2) {
				CommonImplements.getFormulaEdit2().show(this, this.owner != null ? this.owner.getMetaTable().Key : "", this.keyPair,
						this.property, this.owner != null ? this.owner.getMetaFields() : null, formula);
			} else {
				formulaEdit.show(null, this.owner != null ? this.owner.getMetaTable().Key : "", null, null,
						this.owner != null ? this.owner.getMetaFields() : null, formula);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (formulaEdit.isAffirm()) {
			this.textArea.setText(formulaEdit.getFormula());
		}
	}
}
