/*
 * Builds a Swing property editor for a bill form panel. The constructor lays out labelled fields
 * on a JGoodies FormLayout grid and loads each one from a BillFormPanelAccessor by numeric
 * property index. getModifyProperties reads the fields back into a map keyed by the same indices:
 * 0 identifier, 1 name, 8 splitter flag, 9 and 10 widths, 11 and 12 lock flags. The load indices
 * and the save indices must stay paired. The two lock boxes also get action listeners that are
 * handed this pane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.bill.prop.BasePanelPropPane;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class BillPanelPropPane extends JPanel implements BasePanelPropPane {
	private IBillFormPanel billPanel = null;
	private JTextField identifierField = new JTextField();
	private JTextField nameField = new JTextField();
	private JTextField firstPanelWidthField = new JTextField();
	private JTextField secondPanelWidthField = new JTextField();
	JCheckBox firstLockBox = new JCheckBox("锁定");
	JCheckBox secondLockBox = new JCheckBox("锁定");
	private JCheckBox showSplitterBox = new JCheckBox("显示分割条");

	public BillPanelPropPane(IBillFormPanel panel) {
		// The cast to BillFormPanel throws ClassCastException for any other IBillFormPanel
		// implementation, even though the field is typed as the interface.
		billPanel = (BillFormPanel) panel;
		// There are five columns (label, field, gap, label, field) and seven rows. The even rows
		// are 4px spacers, so components sit only in rows 1, 3, 5 and 7.
		setLayout(new FormLayout(
				"fill:55px:none,fill:150px:none,fill:35px:none,fill:77px:none,fill:150:none",
				"fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none"));
		add(new JLabel("标识"), new CellConstraints(1, 1, 1, 1));
		add(identifierField, new CellConstraints(2, 1, 1, 1));
		add(new JLabel("名称"), new CellConstraints(1, 3, 1, 1));
		add(nameField, new CellConstraints(2, 3, 1, 1));
		add(new JLabel("第一面板宽度"), new CellConstraints(4, 1, 1, 1));
		add(firstPanelWidthField, new CellConstraints(5, 1, 1, 1));
		firstLockBox.addActionListener(new FirstLockListener(this));
		add(firstLockBox, new CellConstraints(5, 3, 1, 1));
		add(new JLabel("第二面板宽度"), new CellConstraints(4, 5, 1, 1));
		add(secondPanelWidthField, new CellConstraints(5, 5, 1, 1));
		secondLockBox.addActionListener(new SecondLockListener(this));
		add(secondLockBox, new CellConstraints(5, 7, 1, 1));
		// Spans columns 1 and 2, so the checkbox gets the width of a label plus a field.
		add(showSplitterBox, new CellConstraints(1, 7, 2, 1));
		BillFormPanelAccessor billFormPanelAccessor = new BillFormPanelAccessor(
				BillDesignSetting.getResourceResolver(), billPanel);
		identifierField.setText((String) billFormPanelAccessor
				.getByIndex(0));
		nameField.setText((String) billFormPanelAccessor.getByIndex(1));
		// The accessor must return a Float at indices 9 and 10 and a Boolean at 8, 11 and 12. A
		// null or any other type fails here with NullPointerException or ClassCastException.
		firstPanelWidthField.setText(((Float) billFormPanelAccessor
				.getByIndex(9)).toString());
		secondPanelWidthField.setText(((Float) billFormPanelAccessor
				.getByIndex(10)).toString());
		firstLockBox.setSelected(((Boolean) billFormPanelAccessor
				.getByIndex(11)).booleanValue());
		secondLockBox.setSelected(((Boolean) billFormPanelAccessor
				.getByIndex(12)).booleanValue());
		showSplitterBox.setSelected(((Boolean) billFormPanelAccessor
				.getByIndex(8)).booleanValue());
		// A panel without a parent still shows its identifier, but the field cannot be edited.
		if (billPanel.getParentPanel() == null) {
			identifierField.setEnabled(false);
			return;
		}
	}

	/**
	 * 获取修改后的Panel属性，键为属性序号
	 */
	@Override
	public final HashMap getModifyProperties() {
		// Keys are autoboxed Integers matching the indices read in the constructor, so a caller
		// can write each value back to the same property.
		HashMap result = new HashMap();
		BillFormPanelAccessor billFormPanelAccessor = new BillFormPanelAccessor(
				BillDesignSetting.getResourceResolver(), billPanel);
		result.put(0, identifierField.getText());
		result.put(1, nameField.getText());
		// Width text that is blank or not numeric makes Float.parseFloat throw
		// NumberFormatException. For example, "120" becomes 120.0f.
		result.put(9, Float.parseFloat(firstPanelWidthField
				.getText()));
		result.put(10, Float.parseFloat(secondPanelWidthField
				.getText()));
		result.put(11, firstLockBox.isSelected());
		result.put(12, secondLockBox.isSelected());
		result.put(8, showSplitterBox.isSelected());
		return result;
	}

	@Override
	public final java.awt.Component toComponent() {
		return this;
	}

	@Override
	public final boolean checkProperties() {
		return true;
	}
}
