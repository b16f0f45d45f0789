/*
 * Dialog for creating or editing a table index: a name field, a unique flag, and two
 * single-selection lists holding the index's fields and the table's available fields, with buttons
 * whose handlers receive this dialog. Callers load fields with loadFields and choose a mode with
 * setMode. On OK the input is validated, then the index is found by name or created and appended
 * to the table. Its name, unique flag and ordered field list are then overwritten from the dialog.
 * OK and Cancel both hide and dispose the dialog.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.dialog.CustomDialog2;
import com.vellelia.myerp.mid.schema.Field;
import com.vellelia.myerp.mid.schema.Index;
import com.vellelia.myerp.mid.schema.Table;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

public final class IndexEditDialog extends CustomDialog2 {
	// 模式（=0,创建；=1,修改）
	private int mode = 0;
	// 索引对应的表
	private Table table;
	// 对话框页面
	JTextField nameField;
	JCheckBox uniqueCheckBox;
	/**
	 * Holds the index's fields in order, and that order is what OK writes to the index.
	 */
	JList indexFieldList;
	JList availableFieldList;

	private JPanel mainPanel;
	private JPanel fieldsPanel;

	public IndexEditDialog(Window window, Dialog.ModalityType dialogType) {
		super(window, dialogType);

		// 建立界面
		this.mainPanel = new JPanel();
		// The columns are 20px margins around an 80px label column and a growing field column. The
		// rows put the name at 2, the unique box at 4 and the field lists at 6, which fills and
		// grows.
		this.mainPanel.setLayout(new FormLayout("20px,80px,20px,100px:G,20px",
				"20px,27px,10px,27px,10px,fill:100px:g"));
		JLabel titleLabel = new JLabel("索引名称");
		this.mainPanel.add(titleLabel, new CellConstraints(2, 2));
		this.nameField = new JTextField();
		this.mainPanel.add(this.nameField, new CellConstraints(4, 2));

		this.uniqueCheckBox = new JCheckBox("唯一索引");
		this.uniqueCheckBox.setOpaque(false);
		this.mainPanel.add(this.uniqueCheckBox, new CellConstraints(2, 4, 3, 1));

		this.fieldsPanel = new JPanel();
		Border lineborder = BorderFactory.createLineBorder(Color.GRAY);
		this.fieldsPanel.setBorder(lineborder);
		this.mainPanel.add(this.fieldsPanel, new CellConstraints(2, 6, 3, 1));
		// The two list columns share spare width equally around a fixed 55px button column.
		this.fieldsPanel.setLayout(new FormLayout(
				"0:grow(0.5),55px,0:grow(0.5)", "fill:default:grow"));

		this.indexFieldList = new JList<String>(new DefaultListModel());
		this.indexFieldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane tmpPane = new JScrollPane(this.indexFieldList);
		this.fieldsPanel.add(tmpPane, new CellConstraints(1, 1));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton moveLeftButton = new JButton();
		moveLeftButton.setIcon(DesignerImageBroker.getImage("move_left"));
		moveLeftButton.setToolTipText("添加");
		moveLeftButton
				.addActionListener(new MoveItemToFirstListListener(this));
		buttonPanel.add(moveLeftButton);
		JButton moveRightButton = new JButton();
		moveRightButton.setIcon(DesignerImageBroker.getImage("move_right"));
		moveRightButton.setToolTipText("移除");
		moveRightButton.addActionListener(new MoveItemToSecondListListener(
				this));
		buttonPanel.add(moveRightButton);
		JButton upButton = new JButton();
		upButton.setIcon(DesignerImageBroker.getImage("move_up"));
		upButton.setToolTipText("上移");
		upButton.addActionListener(new MoveItemUpListener(this));
		buttonPanel.add(upButton);
		JButton downButton = new JButton();
		downButton.setIcon(DesignerImageBroker.getImage("move_down"));
		downButton.setToolTipText("下移");
		downButton.addActionListener(new MoveItemDownListener(this));
		buttonPanel.add(downButton);
		this.fieldsPanel.add(buttonPanel, new CellConstraints(2, 1));

		this.availableFieldList = new JList<String>(new DefaultListModel());
		this.availableFieldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tmpPane = new JScrollPane(this.availableFieldList);
		this.fieldsPanel.add(tmpPane, new CellConstraints(3, 1));

		this.setContentPanel(this.mainPanel);
		putToCenterScreen(this);
	}

	/**
	 * Replaces the available list with each field's key and leaves the index-field list untouched.
	 * This must run before OK, which reads this table's index list.
	 */
	public final void loadFields(Table table) {
		this.table = table;

		DefaultListModel model = (DefaultListModel) this.availableFieldList
				.getModel();
		model.removeAllElements();
		for (Field field : table.getFieldList()) {
			model.addElement(field.getKey());
		}
	}

	/**
	 * Any non-zero mode means edit, where the name is locked so it still matches the index being
	 * changed.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		if (mode == 0) {
			this.setTitle("创建索引");
			this.nameField.setEditable(true);
		} else {
			this.setTitle("修改索引");
			this.nameField.setEditable(false);
		}
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		// 检查内容是否正确
		boolean isChecked = true;
		String name = this.nameField.getText();
		if (name.isEmpty()) {
			JOptionPane.showMessageDialog(null, "名称不能为空");
			isChecked = false;
		} else {
			// A clash with an existing name blocks only in create mode. In edit mode the name
			// matches the index itself.
			for (Index index : this.table.getIndexList()) {
				if (index.getName().equals(name)) {
					if (this.mode == 0) {
						JOptionPane.showMessageDialog(null, "已经存在名称为"
								+ name + "的索引");
						isChecked = false;
						break;
					}
				}
			}

			if (isChecked) {
				DefaultListModel model = (DefaultListModel) this.indexFieldList
						.getModel();
				if (model.size() == 0) {
					JOptionPane.showMessageDialog(null, "请选择索引字段");
					isChecked = false;
				}
			}
		}

		if (!isChecked) {
			return;
		}

		Index index = null;
		// Edit mode updates the first index with the same name in place. Create mode appends a new
		// Index to the table before it is filled.
		if (this.mode != 0) {
			for (Index index2 : this.table.getIndexList()) {
				if (index2.getName().equals(this.nameField.getText())) {
					index = index2;
					break;
				}
			}
		} else {
			index = new Index();
			this.table.getIndexList().add(index);
		}

		// 得到内容，写到数据中
		index.setName(this.nameField.getText());
		index.setUnique(this.uniqueCheckBox.isSelected());

		// 写入字段数据
		index.getFields().clear();
		DefaultListModel model = (DefaultListModel) this.indexFieldList
				.getModel();
		for (Object item : model.toArray()) {
			index.getFields().add((String) item);
		}

		// The base handler runs only after the table is updated, and then the dialog is hidden and
		// disposed.
		super.okButtonActionPerformed(e);

		this.setVisible(false);
		this.dispose();
	}

	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
		this.dispose();
	}
}
