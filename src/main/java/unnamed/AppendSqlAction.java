package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableModel;

/**
 * 将条件table中的条件加入SQL语句
 * <p>
 * The SQL of the formula entry is cut before its first WHERE token, in any case, and the table's
 * conditions are appended as "WHERE c1 AND c2 ...". With no conditions the SQL keeps no WHERE.
 * The result replaces the text of the entry's SQL area.
 */
final class AppendSqlAction implements ActionListener {
	private SqlConditionDialog dialog;
	private JTable table;
	private String formula;
	private JTextArea textArea;

	AppendSqlAction(SqlConditionDialog dialog, JTable table, String formula, JTextArea textArea) {
		this.dialog = dialog;
		this.table = table;
		this.formula = formula;
		this.textArea = textArea;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		String[] words = SqlConditionDialog.extractSql(this.formula).split(" ");
		String sql = "";
		for (int i = 0; i < words.length; i++) {
			if (words[i].toUpperCase().equals("WHERE")) {
				break;
			}
			sql += (i == 0 ? "" : " ") + words[i];
		}
		TableModel model = this.table.getModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			Object value = model.getValueAt(row, 1);
			String condition = value == null ? "" : value.toString().trim();
			if (condition.length() == 0) {
				continue;
			}
			sql += (sql.toUpperCase().indexOf(" WHERE ") < 0 ? " WHERE " : " AND ") + condition;
		}
		this.textArea.setText(sql);
	}
}
