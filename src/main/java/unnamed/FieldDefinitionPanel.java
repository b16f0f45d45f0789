/*
 * Editable table of field definitions for a table design pane, with a row-edit toolbar above it.
 * Column 3 is edited through a combo box of the names FieldType gives for codes 1 to 6.
 * validateRows walks the rows and stops at the first problem, showing a message dialog and
 * returning false. It returns true only when every row passes.
 */
package unnamed;

import com.vellelia.myerp.mid.schema.FieldType;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public final class FieldDefinitionPanel extends JPanel {
	JTable table;
	DefaultTableModel model;
	boolean allowEdit = true;

	private RowEditToolBar toolBar;
	TableDesignPane fieldSpec;

	public FieldDefinitionPanel(TableDesignPane fieldSpec){
		this.fieldSpec=fieldSpec;
		initTable();
	}

	private void initTable(){
		table = new JTable();
		model = new ModifiableTableModel(this);
		model.setColumnIdentifiers(new String[] { "标识", "显示文本", "列名", "数据类型", "长度",
				"小数位数", "默认值", "是否主键", "不能为空值" });
		table.setModel(model);

		// Every column without its own editor shares the default String editor, so editing starts
		// on a single click in those cells.
		DefaultCellEditor editor=(DefaultCellEditor)table.getDefaultEditor(String.class);
		editor.setClickCountToStart(1);

		TableColumn column = table.getColumnModel().getColumn(3);
		String[] items = new String[6];

        for(int i=1; i<=6; i++) {
	        items[i-1] = FieldType.toString(i);
        }

        JComboBox box = new JComboBox(items);
        column.setCellEditor(new DefaultCellEditor(box));


		setLayout(new BorderLayout());


		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);

		toolBar = new RowEditToolBar(this);
		add(toolBar, BorderLayout.NORTH);
	}
	/**
	 * The key (column 0) and the column name (column 2) must be non-empty and unique across rows,
	 * which the two sets track. A type is required. Code 2 or 3 needs a positive integer length,
	 * and code 3 also needs a positive integer number of decimal places.
	 */
	boolean validateRows() {

		HashSet<String> keys = new HashSet<String>();
		HashSet<String> cnames = new HashSet<String>();
		for (int i = 0; i < model.getRowCount(); i++) {
			Object key = model.getValueAt(i, 0);
			if (key == null || key.toString().isEmpty()) {
				JOptionPane.showMessageDialog(null, "标识不能为空");
				return false;
			}
			if (keys.contains(key.toString())) {
				JOptionPane.showMessageDialog(null, "标识不能重复");
				return false;
			}
			keys.add(key.toString());

			Object cname = model.getValueAt(i, 2);
			if (cname == null || cname.toString().isEmpty()) {
				JOptionPane.showMessageDialog(null, "列名不能为空");
				return false;
			}
			String s = cname.toString();
			// Rejects any name whose character count differs from its byte count in the platform
			// default charset. Under UTF-8, "id" (2 chars, 2 bytes) passes, while a name
			// containing a Chinese character fails.
			if(s.length() != s.getBytes().length){
				JOptionPane.showMessageDialog(null, "列名只能包含字母、数字等");
				return false;
			}
			if (cnames.contains(cname.toString())) {
				JOptionPane.showMessageDialog(null, "列名不能重复");
				return false;
			}
			cnames.add(cname.toString());

			Object type = model.getValueAt(i, 3);
			if (type == null || type.toString().isEmpty()) {
				JOptionPane.showMessageDialog(null, "数据类型不能为空");
				return false;
			}
			// The displayed type name is parsed back to a code before the length checks.
			int typ = FieldType.parseType(type.toString());
			if(typ == 2 || typ == 3){
				Object len = model.getValueAt(i, 4);
				if (len == null) {
					JOptionPane.showMessageDialog(null, "请输入字段长度信息");
					return false;
				}
				try{
					int n = Integer.parseInt(len.toString());
					if(n <=0){
						JOptionPane.showMessageDialog(null, "请输入正确的字段长度信息");
						return false;
					}
				}catch(NumberFormatException e){
					JOptionPane.showMessageDialog(null, "请输入正确的字段长度信息");
					return false;
				}

			}
			if(typ == 3){
				Object len = model.getValueAt(i, 5 );
				if (len == null) {
					JOptionPane.showMessageDialog(null, "请输入小数位数信息");
					return false;
				}
				try{
					int n = Integer.parseInt(len.toString());
					if(n <=0){
						JOptionPane.showMessageDialog(null, "请输入正确的请输入小数位数信息信息");
						return false;
					}
				}catch(NumberFormatException e){
					JOptionPane.showMessageDialog(null, "请输入正确的请输入小数位数信息信息");
					return false;
				}

			}
		}
		return true;
	}

}
