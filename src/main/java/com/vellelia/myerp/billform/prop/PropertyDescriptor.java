package com.vellelia.myerp.billform.prop;

/**
 * Describes how a property is shown in the property table: its caption, the editor type (order),
 * the dialog factory used by dialog editors, the option list (value) and the group it belongs to
 * (description).
 */
public class PropertyDescriptor {

	public String name;

	public String caption;

	/** 编辑器类型, 10 为动态字典 */
	public Integer order;

	public PropertyEditorDialogFactory editorFactory;

	public PropertyEditorDialogFactory dialogFactory;

	public String visible;

	public boolean editable;

	/** 下拉项 */
	public Object value;

	/** 所属属性组 */
	public String description;

	public boolean hidden = false;

	public PropertyDescriptor(String name, String caption, Integer order, PropertyEditorDialogFactory editorFactory,
			String visible, boolean editable, Object value, String description) {
		this.name = name;
		this.caption = caption;
		this.order = order;
		this.editorFactory = editorFactory;
		this.dialogFactory = editorFactory;
		this.visible = visible;
		this.editable = editable;
		this.value = value;
		this.description = description;
	}

	public PropertyDescriptor(String name, String caption, Integer order, PropertyEditorDialogFactory editorFactory,
			String visible, boolean editable, Object value, String description, boolean hidden) {
		this(name, caption, order, editorFactory, visible, editable, value, description);
		this.hidden = hidden;
	}
}
