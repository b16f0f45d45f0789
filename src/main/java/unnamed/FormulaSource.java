package unnamed;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.uicontroldesign.intf.ModifyStatusNotifier;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * BPM模型属性面板管理者: one shared pane for the BPM model designers, with a table for the main
 * properties of the selected element and, below it, one for its sub properties. Rows are
 * described by PropertyDescriptors2 and grouped by the model's property groups.
 */
public final class FormulaSource {

	PropertyTable mainTable;
	PropertyTable subTable;
	PropertyHolder mainHolder = null;
	PropertyHolder subHolder = null;
	/** Told when a property edit modifies the model. */
	ModifyStatusNotifier editor = null;

	/** What reloadProperties was last called with, so an edit can show the table again. */
	BaseModel currentObject = null;
	Object currentKey = null;
	PropertyHolder currentForm = null;
	PropertyHolder currentPanel = null;
	ModifyStatusNotifier currentMode = null;

	private JSplitPane splitPane;
	private JScrollPane subScrollPane;
	private ControlPropertyNode childPane = null;

	private static FormulaSource instance = null;

	private FormulaSource() {
		mainTable = createTable();
		subTable = createTable();
		subScrollPane = new JScrollPane(subTable);
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(mainTable), subScrollPane);
		splitPane.setResizeWeight(0.6);
		subScrollPane.setVisible(false);
		// One listener serves both tables; it tells them apart by the table passed in.
		PropertyTableListenerImpl listener = new PropertyTableListenerImpl(this);
		mainTable.addPropListener(listener);
		subTable.addPropListener(listener);
	}

	private static PropertyTable createTable() {
		PropertyTable table = new PropertyTable();
		table.setShowHideProperty(false);
		table.getTableHeader().setPreferredSize(new Dimension(0, 0));
		table.getTableHeader().setVisible(false);
		return table;
	}

	public static FormulaSource getInstance() {
		if (instance == null) {
			instance = new FormulaSource();
		}
		return instance;
	}

	public final AbstractDesignChildPane getChildPane() {
		if (childPane == null) {
			childPane = new ControlPropertyNode(splitPane, "模型属性", "Property");
		}
		return childPane;
	}

	/**
	 * Shows the properties of mainHolder and subHolder of element key of model; the sub table is
	 * shown only with a sub holder. With keepLayout the sub table keeps its visibility.
	 */
	public final void reloadProperties(BaseModel model, Object key, PropertyHolder mainHolder, PropertyHolder subHolder,
			ModifyStatusNotifier notifier, boolean keepLayout) {
		mainTable.stopEditing();
		subTable.stopEditing();
		this.currentObject = model;
		this.currentKey = key;
		this.currentForm = mainHolder;
		this.currentPanel = subHolder;
		this.currentMode = notifier;
		this.mainHolder = mainHolder;
		this.subHolder = subHolder;
		this.editor = notifier;
		fillTable(mainHolder, mainTable);
		fillTable(subHolder, subTable);
		if (!keepLayout) {
			subScrollPane.setVisible(subHolder != null);
			splitPane.resetToPreferredSizes();
			splitPane.revalidate();
		}
	}

	private void fillTable(PropertyHolder holder, PropertyTable table) {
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
		for (Iterator it = groupByTitle(props).iterator(); it.hasNext();) {
			NamedList3 group = (NamedList3) it.next();
			PropertyGroup propertyGroup = currentObject == null ? null : currentObject.getPropertyGroup(group.name);
			// Only groups the model declares are shown.
			if (propertyGroup == null) {
				continue;
			}
			table.addTitleRow(group.name, propertyGroup.getCaption());
			for (Iterator pit = group.items.iterator(); pit.hasNext();) {
				Property prop = (Property) pit.next();
				PropertyDescriptor descriptor = PropertyDescriptors2.findDescriptor(prop.name);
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

	/**
	 * Groups by the descriptor's description, in the order the groups are first seen. Properties
	 * without a descriptor are left out.
	 */
	private List groupByTitle(List<Property> props) {
		List<NamedList3> groups = new ArrayList<NamedList3>();
		for (Property prop : props) {
			PropertyDescriptor descriptor = PropertyDescriptors2.findDescriptor(prop.name);
			if (descriptor == null) {
				continue;
			}
			NamedList3 group = null;
			for (NamedList3 g : groups) {
				if (g.name.equals(descriptor.description)) {
					group = g;
					break;
				}
			}
			if (group == null) {
				group = new NamedList3(this, descriptor.description);
				groups.add(group);
			}
			group.items.add(prop);
		}
		return groups;
	}
}
