/*
 * Collects a code and a name for a new data relation diagram in a fixed 500 by 170 OK/Cancel
 * dialog. On confirm, the trimmed field texts are copied into the public code and name fields
 * before the base confirm runs, so callers read them after confirmation; until then both stay
 * null.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class DataRelationDialog extends AbstractOkCancelDialog {
	private JTextField codeField = null;
	private JTextField nameField = null;

	public String code = null;
	public String name = null;

	public DataRelationDialog() {
		super("新增数据关系图");
		initComponents();
	}

	private void initComponents() {
		JLabel codeLabel = new JLabel(App.t("标识"));
		codeField = new JTextField();
		JLabel nameLabel = new JLabel(App.t("名称"));
		nameField = new JTextField();

		// The code field sits in the 170px column, the name field spans columns 6 to 8
		// (80+10+80px), and OK and Cancel sit on row 6 under columns 6 and 8.
		FormLayout fl = new FormLayout(
				"fill:20px:none,fill:30px:none,fill:170px:none,fill:50px:none,fill:30px:none,fill:80px:none,fill:10px:none,fill:80px:none,fill:0px:grow",
				"fill:20px:none,fill:20px:none,fill:6px:none,fill:20px:none,fill:40px:none,fill:20px:none,fill:0px:grow");
		setLayout(fl);

		add(codeLabel, new CellConstraints(2, 2, 1, 1));
		add(codeField, new CellConstraints(3, 2, 1, 1));
		add(nameLabel, new CellConstraints(5, 2, 1, 1));
		add(nameField, new CellConstraints(6, 2, 3, 1));
		add(this.okButton, new CellConstraints(6, 6, 1, 1));
		add(this.cancelButton, new CellConstraints(8, 6, 1, 1));
	}

	@Override
	public final void confirm() {
		code = codeField.getText().trim();
		name = nameField.getText().trim();
		super.confirm();
	}

	@Override
	public final int getDialogHeight() {
		return 170;
	}

	@Override
	public final int getDialogWidth() {
		return 500;
	}
}
