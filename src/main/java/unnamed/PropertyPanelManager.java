/*
 * Keeps one shared property editor, made of a head table and a body table inside a
 * ToggleViewPanel, and refills both whenever showProperties is called for a diagram element.
 * showProperties stores the model, element, holders and notifier in package-visible fields. Then
 * fillTable merges each holder's head and ordinary properties, groups them by their descriptor's
 * description through groupByTitle, and writes a title row plus one row per property. Descriptors
 * are looked up on a BPMBaseNode element first, then in PropertyDescriptorRegistry. One
 * PropertyTableListener4, built with this manager, is attached to both tables.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.Property;
import com.vellelia.myerp.billform.prop.PropertyDescriptor;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.uicontroldesign.intf.ModifyStatusNotifier;
import com.vellelia.myerp.workflow.element.bpmnode.BPMBaseNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 属性编辑面板管理者(shields a ToggleViewPanel)
 */
public final class PropertyPanelManager{
	
	/** 数据存储对象 */
	GraphModel billForm;
	/** 当前节点 */
	DiagramElement designNode = null;
	/**
	 * Holds the notifier from the latest showProperties call. It is null before the first call.
	 */
	ModifyStatusNotifier statusNotifier;
	/** 表头属性访问持有器 */
	PropertyHolder headHolder;
	/** 表体属性访问持有器 */
	PropertyHolder bodyHolder = null;
	/** 表头属性表格 */
	PropertyTable headTable;
	/** 表体属性表格 */
	PropertyTable bodyTable;
	/** 隐藏属性名集合 */
	HashSet hiddenKeys = new HashSet();	
	/** 切换面板 */
	private ToggleViewPanel propertyPanel = null;
	/** 模型属性树节点 */
	private ControlPropertyNode propertyModel;
	/** 状态通知者为WorkFlowDesigner时取其filePath，否则为空串 */
	String sourceKey = "";
	
	/** 私有化的构造函数 */
	private PropertyPanelManager(){
		// Both tables get a zero-size, invisible header, so only title and property rows are
		// shown.
		headTable = new PropertyTable();
		headTable.setShowHideProperty(false);
		headTable.getTableHeader().setPreferredSize(new Dimension(0,0));
		headTable.getTableHeader().setVisible(false);
		bodyTable = new PropertyTable();
		bodyTable.setShowHideProperty(false);
		bodyTable.getTableHeader().setPreferredSize(new Dimension(0,0));
		bodyTable.getTableHeader().setVisible(false);
		// These four names are put into hiddenKeys once, at construction.
		String [] keys = new String[]{"caption","isMidDataMap","autoTask","TransitionFunctionType"};
		for (String key : keys){
			hiddenKeys.add(key);
		}
		// Called here so that propertyPanel exists before showProperties first calls update on it.
		this.getPropertyModel();
		PropertyTableListener4 propTableListener = new PropertyTableListener4(this);
		headTable.addPropListener(propTableListener);
		bodyTable.addPropListener(propTableListener);
	}
	private static PropertyPanelManager instance = null;

	/**
	 * Returns the one shared manager, creating it on the first call, so every caller fills the
	 * same two tables and fields.
	 */
	public static PropertyPanelManager getInstance(){
		if(instance == null){
			instance = new PropertyPanelManager();
		}
		return instance;
	}
	
	/**
	 * 获取活动面板树的节点的顶节点——模型属性节点
	 * @return 属性节点
	 */
	public final AbstractDesignChildPane getPropertyModel() {
		// propertyPanel and propertyModel are created together, so a non-null propertyModel means
		// propertyPanel is set as well.
		if (propertyModel == null) {
			propertyPanel = new ToggleViewPanel(this);
			propertyModel = new ControlPropertyNode(propertyPanel, "模型属性", "Property");
		}
		return propertyModel;
	}
	
	/**
	 * 结束编辑控件
	 */
	public final void stopEditing() {
		if (headTable != null) {
			headTable.stopEditing();
		}
		if (bodyTable != null) {
			bodyTable.stopEditing();
		}
	}

	/**
	 * 重构面板
	 * @param billForm 数据存储对象
	 * @param diagramElement 当前编辑节点
	 * @param headHolder 表头属性访问持有器	 
	 * @param bodyHolder 表体属性访问持有器,可以为NULL,为NULL时不显示表体面板
	 * @param statusNotifier 状态通知
	 * @param isFixSrcKey 为true时不刷新切换面板
	 */
	public final void showProperties(GraphModel billForm, DiagramElement diagramElement,
			PropertyHolder headHolder, PropertyHolder bodyHolder, ModifyStatusNotifier statusNotifier,boolean isFixSrcKey) {
		// Any open cell editor in either table is stopped before the fields are switched to the
		// new element.
		headTable.stopEditing();
		bodyTable.stopEditing();
		this.billForm = billForm;
		this.designNode = diagramElement;
		this.headHolder = headHolder;
		this.bodyHolder = bodyHolder;
		this.statusNotifier = statusNotifier;
		// sourceKey is changed only for a WorkFlowDesigner. Any other notifier leaves the value
		// from an earlier call in place.
		if (statusNotifier instanceof WorkFlowDesigner) {
			this.sourceKey = ((WorkFlowDesigner) statusNotifier).filePath;
		} 
		// The body table is always refilled, and a null bodyHolder leaves it empty.
		fillTable(headHolder, headTable);
		fillTable(bodyHolder, bodyTable);
		// update receives whether a body holder exists. When isFixSrcKey is true, the toggle panel
		// is left as it was.
		if (!isFixSrcKey) {
			propertyPanel.update(bodyHolder != null);
		}
	}

	/**
	 * 填充表格，通过属性描述符的order值区分编辑器
	 * @param holder 属性持有器
	 * @param table 属性表格
	 */
	@SuppressWarnings("rawtypes")
	private void fillTable(PropertyHolder holder, PropertyTable table) {
		// The table is always cleared first, so a null holder yields an empty table.
		table.clear();
		if (holder != null) {
			List<Property> props = new ArrayList<Property>();
			// Head properties are added before ordinary ones, and this order decides the order of
			// groups and rows.
			if (holder.getHeadProperties() != null) {
				props.addAll(holder.getHeadProperties());
			}
			if (holder.getProperties() != null) {
				props.addAll(holder.getProperties());
			}
			List<ControlGroup> groups = groupByTitle(props);
			for (ControlGroup grp : groups) {
				// A group whose title is not a property of billForm is skipped with all its rows.
				// billForm must be non-null whenever the holder has properties.
				if (billForm.getProperty(grp.name) == null) {
					continue;
				}
				table.addTitleRow(grp.name, billForm.getProperty(grp.name).getCaption());
				for (Property prop : (java.util.List<Property>) grp.controls) {
					PropertyDescriptor propertyDescriptor = null;
					// Every property name must resolve to a descriptor in one of these two places,
					// because descriptor fields are read below without a null check.
					if (designNode instanceof BPMBaseNode) {
						BPMBaseNode bpmNode = (BPMBaseNode) designNode;
						propertyDescriptor = bpmNode.getHeadDescriptor(prop.name);// 先查找是否有环节表头的属性定义.
					}
					if (propertyDescriptor == null) {
						propertyDescriptor = PropertyDescriptorRegistry.findDescriptor(prop.name);
					}// 如果环节表头没有定义这个key, 再去查找默认的属性定义.

					// 属性类型序号，是否动态下拉的字典项
					int order = propertyDescriptor.order;// 10 为动态字典
					// 属性值，如果是动态下拉的字典项，换成值相同的字典项
					Object value = prop.value;
					// For a dynamic dictionary, descriptor.value holds NameValuePair options, and
					// the shown value becomes the first option whose value equals the stored
					// value. For example, a stored "A" becomes the pair whose value is "A". With
					// no match, the raw value stays.
					if (order == 10) {
						NameValuePair[] nvs = (NameValuePair[]) propertyDescriptor.value;
						for (NameValuePair nv : nvs) {
							if (nv.value.equals(prop.value)) {
								value = nv;
								break;
							}
						}
					}
					// 属性别称
					String caption = prop.caption == null ? propertyDescriptor.caption : prop.caption;
					// 是否可编辑
					boolean enabled = prop.visibleFlag == null ? propertyDescriptor.editable : prop.visibleFlag;
					// 填充表格行
					table.addPropertyRow(propertyDescriptor.name, caption,
							CommonImplements.getImplement(propertyDescriptor.order),
							CommonImplements.LabelRenderer, value, propertyDescriptor.value);
					// Row hiding comes only from the descriptor. The caption and editability set
					// above use the property's own caption and visibleFlag when they are non-null,
					// and fall back to the descriptor's caption and editable flag otherwise. So
					// visibleFlag controls editability here, not visibility.
					table.setRowHide(propertyDescriptor.name, propertyDescriptor.hidden);
					table.setCellEditable(propertyDescriptor.name, enabled);
				}
			}
		}
	}

	/**
	 * 组分类
	 * @param properties 属性list
	 */
	@SuppressWarnings("rawtypes")
	private List groupByTitle(List properties) {
		// Groups keep first-seen order. For example, properties titled X, Y, X give group X, then
		// group Y, with both X properties in the first group. Each property scans the groups found
		// so far.
		List<ControlGroup> groups = new ArrayList<ControlGroup>();
		for (Object object : properties) {
			Property property = (Property) object;
			PropertyDescriptor propertyDescriptor = null;
			if (designNode instanceof BPMBaseNode) {
				BPMBaseNode bpmNode = (BPMBaseNode) designNode;
				propertyDescriptor = bpmNode.getHeadDescriptor(property.name);// 先查找是否有环节表头的属性定义.
			}
			if (propertyDescriptor == null) {
				propertyDescriptor = PropertyDescriptorRegistry.findDescriptor(property.name);
			}// 如果环节表头没有定义这个key, 再去查找默认的属性定义.
			// The descriptor's description, not the property name, is the grouping key, and
			// fillTable later looks it up in billForm.
			String title = propertyDescriptor.description;
			ControlGroup ctlGroup = null;
			for (ControlGroup group : groups) {
				if (group.name.equals(title)) {
					ctlGroup = group; 
					break;}
			}
			if (ctlGroup == null) {
				ctlGroup = new ControlGroup(this, title);
				groups.add(ctlGroup);
			}
			ctlGroup.controls.add(property);
		}
		return groups;
	}
}
