/*
 * Swing editor cell with a stretching text field beside a narrow "..." button. It also holds the
 * property table, key pair, edited property, value and pending text, which callers set and read.
 * The panel itself does not copy these held values into the widgets.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class PropertyCellPanel extends JPanel {
	public JTextField textField = new JTextField(); //单元格中的文本框

	public JButton button = null; //单元格中的按钮

	private PropertyTable propertyTable = null; //当前应用的属性列表

	private KeyPairObject keyPair; //自定义值对

	private EProperty editProperty;

	//对应值
	private Object value = null;

	//暂时存储编辑的变化值
	private String text = "";

	//获得属性表实例
	public final PropertyTable getPropertyTable() {
		return this.propertyTable;
	}

	//设置属性表实例
	public final void setPropertyTable(PropertyTable propertyTable) {
		this.propertyTable = propertyTable;
	}

	//返回一个自定义值对
	public final KeyPairObject getKeyPair() {
		return this.keyPair;
	}

	//定义一个自定义值对
	public final void setKeyPair(KeyPairObject keyPair) {
		this.keyPair = keyPair;
	}

	public final EProperty getEditProperty() {
		return this.editProperty;
	}

	/**
	 * Falls back to "Unknown" while no property is set; otherwise uses the property's toString.
	 */
	public final String getDisplayName() {
		if (this.editProperty == null) {
			return "Unknown";
		}
		return this.editProperty.toString();
	}

	public final void setEditProperty(EProperty editProperty) {
		this.editProperty = editProperty;
	}

	//现在单元格中的对应值
	public final Object getValue() {
		return this.value;
	}

	//设置单元格中的对应值
	public final void setValue(Object value) {
		this.value = value;
	}

	//暂时存储编辑值变化后的值
	public final void setText(String text) {
		this.text = text;
	}

	//返回暂时存储的编辑值
	public final String getText() {
		return this.text;
	}

	public PropertyCellPanel() {
		// The first column grows to take the free width and the second is fixed at 20px. The
		// single row grows from a height of 0px.
		setLayout(new FormLayout("fill:pref:grow,fill:20px:none", "fill:0px:grow"));

		this.textField = new JTextField();
		this.textField.setPreferredSize(new Dimension(25, 25));
		this.textField.setVisible(true);

		this.button = new JButton("...", null);
		this.button.setPreferredSize(new Dimension(25, 25));
		// The button cannot take focus, so clicking it leaves keyboard focus where it was.
		this.button.setFocusable(false);

		add(this.textField, new CellConstraints(1, 1, 1, 1));
		add(this.button, new CellConstraints(2, 1, 1, 1));
		// Panel, field and button borders are all cleared, so no frame is drawn inside the cell.
		setBorder(null);
		this.textField.setBorder(null);
		this.button.setBorder(null);
	}

	/**
	 * Toggles the enabled state, not JTextField editability, so a disabled field also cannot be
	 * selected or focused.
	 */
	public final void setEditable(boolean enabled) {
		this.button.setEnabled(enabled);
		this.textField.setEnabled(enabled);
	}
}
