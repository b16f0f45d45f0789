package unnamed;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.uicontroldesign.intf.ModifyStatusNotifier;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * 数据关系模型属性面板管理者: one shared property table for the data relation designers. The rows
 * are described by PropertyDescriptorRegistry.
 */
public final class PropertyPanelManager3 {

	/** 模型 */
	BaseModel model = null;
	/** 属性持有器 */
	PropertyHolder holder = null;
	/** 状态通知 */
	ModifyStatusNotifier notifier = null;
	/** 属性表格 */
	PropertyTable table = null;

	/** What the table is shown again from after an edit: the current model, holder and notifier. */
	BaseModel pendingTarget = null;
	PropertyHolder pendingKey = null;
	ModifyStatusNotifier pendingValue = null;

	private ControlPropertyNode childPane = null;

	private static PropertyPanelManager3 instance = null;

	private PropertyPanelManager3() {
		table = new PropertyTable();
		table.setShowHideProperty(false);
		table.getTableHeader().setPreferredSize(new Dimension(0, 0));
		table.getTableHeader().setVisible(false);
		table.addPropListener(new PropertyTableListener(this));
	}

	public static PropertyPanelManager3 getInstance() {
		if (instance == null) {
			instance = new PropertyPanelManager3();
		}
		return instance;
	}

	/**
	 * 获取属性面板
	 */
	public final AbstractDesignChildPane getChildPane() {
		if (childPane == null) {
			childPane = new ControlPropertyNode(new JScrollPane(table), "模型属性", "Property");
		}
		return childPane;
	}

	/**
	 * Shows the properties of holder; a null holder empties the table.
	 */
	public final void showProperties(BaseModel model, PropertyHolder holder, ModifyStatusNotifier notifier) {
		table.stopEditing();
		this.model = model;
		this.holder = holder;
		this.notifier = notifier;
		this.pendingTarget = model;
		this.pendingKey = holder;
		this.pendingValue = notifier;
		fillTable();
	}

	/** Shows the table again, as after an edit that may change other rows. */
	public final void applyPending(BaseModel model, PropertyHolder holder, ModifyStatusNotifier notifier) {
		showProperties(model, holder, notifier);
	}

	private void fillTable() {
		table.clear();
		if (holder == null) {
			return;
		}
		List<Property> props = new ArrayList<Property>();
		if (holder.getHeadProperties() != null) {
			props.addAll(holder.getHeadProperties());
		}
		if (holder.getProperties() != null) {
			props.addAll(holder.getProperties());
		}
		for (Property prop : props) {
			PropertyDescriptor descriptor = PropertyDescriptorRegistry.findDescriptor(prop.name);
			// Properties without a descriptor are not shown.
			if (descriptor == null) {
				continue;
			}
			Object value = prop.value;
			// Dynamic dictionary items (order 10) are shown as the matching pair.
			if (descriptor.order != null && descriptor.order.intValue() == 10 && descriptor.value instanceof NameValuePair[]) {
				for (NameValuePair nv : (NameValuePair[]) descriptor.value) {
					if (nv.value.equals(prop.value)) {
						value = nv;
						break;
					}
				}
			}
			String caption = prop.caption == null ? descriptor.caption : prop.caption;
			boolean enabled = prop.visibleFlag == null ? descriptor.editable : prop.visibleFlag.booleanValue();
			table.addPropertyRow(descriptor.name, caption, CommonImplements.getImplement(descriptor.order),
					CommonImplements.LabelRenderer, value, descriptor.value);
			table.setRowHide(descriptor.name, descriptor.hidden);
			table.setCellEditable(descriptor.name, enabled);
		}
	}
}
