package unnamed;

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
 * 数据映射属性面板管理者: one shared property table for the entity editors of the data map. The
 * rows are described by BillRelationProperties.
 */
public final class PropertyPanelManager2 {

	/** 数据存储对象 */
	RelationCanvasModel form = null;
	/** 属性持有器 */
	PropertyHolder holder = null;
	/** 状态通知 */
	ModifyStatusNotifier notifier = null;
	/** 属性表格 */
	PropertyTable propertyTable = null;

	/** What the table is refreshed from after an edit: the current model, holder and notifier. */
	RelationCanvasModel refreshTarget = null;
	PropertyHolder refreshSource = null;
	ModifyStatusNotifier refreshMode = null;

	private ControlPropertyNode childPane = null;

	private static PropertyPanelManager2 instance = null;

	private PropertyPanelManager2() {
		propertyTable = new PropertyTable();
		propertyTable.setShowHideProperty(false);
		propertyTable.getTableHeader().setPreferredSize(new Dimension(0, 0));
		propertyTable.getTableHeader().setVisible(false);
		propertyTable.addPropListener(new PropertyTableListenerImpl2(this));
	}

	public static PropertyPanelManager2 getInstance() {
		if (instance == null) {
			instance = new PropertyPanelManager2();
		}
		return instance;
	}

	/**
	 * 获取属性面板
	 */
	public final AbstractDesignChildPane getChildPane() {
		if (childPane == null) {
			childPane = new ControlPropertyNode(new JScrollPane(propertyTable), "数据映射属性", "Property");
		}
		return childPane;
	}

	/**
	 * Shows the properties of holder; a null holder empties the table.
	 */
	public final void load(RelationCanvasModel form, PropertyHolder holder, ModifyStatusNotifier notifier) {
		propertyTable.stopEditing();
		this.form = form;
		this.holder = holder;
		this.notifier = notifier;
		this.refreshTarget = form;
		this.refreshSource = holder;
		this.refreshMode = notifier;
		fillTable();
	}

	/** Rebuilds the table, as after an edit that may change other rows. */
	public final void refresh(RelationCanvasModel form, PropertyHolder holder, ModifyStatusNotifier notifier) {
		load(form, holder, notifier);
	}

	public final void clear() {
		load(null, null, null);
	}

	private void fillTable() {
		propertyTable.clear();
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
			PropertyDescriptor descriptor = BillRelationProperties.getProperty(prop.name);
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
			propertyTable.addPropertyRow(descriptor.name, caption, CommonImplements.getImplement(descriptor.order),
					CommonImplements.LabelRenderer, value, descriptor.value);
			propertyTable.setRowHide(descriptor.name, descriptor.hidden);
			propertyTable.setCellEditable(descriptor.name, enabled);
		}
	}
}
