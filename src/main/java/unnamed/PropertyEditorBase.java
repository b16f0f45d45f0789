/*
 * Base for property editor dialogs that centers itself on the screen when constructed and keeps
 * the graph model, diagram element, property holder and property passed to setContext, plus a text
 * string, for subclasses to use. Subclasses decide whether the value was changed and what value to
 * return.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;

public abstract class PropertyEditorBase extends com.vellelia.myerp.billform.prop.PropertyEditorDialog {
	protected GraphModel model;
	protected DiagramElement node = null;
	protected com.vellelia.myerp.billform.prop.PropertyHolder holder;
	protected com.vellelia.myerp.billform.prop.Property property;
	
	public PropertyEditorBase(Window parent,Dialog.ModalityType modality) {
		super(parent,modality);
		putToCenterScreen(this);
	}
	
	public void setContext(GraphModel model,DiagramElement node,com.vellelia.myerp.billform.prop.PropertyHolder holder,com.vellelia.myerp.billform.prop.Property property) {
		this.model = model;
		this.node = node;
		this.holder = holder;
		this.property = property;
	}
	
	protected String text = "";
	
	public final void setText(String text) {
		this.text = text;
	}
	
	@Override
	public abstract boolean isModifiy();
	@Override
	public abstract Object getValue();
}
