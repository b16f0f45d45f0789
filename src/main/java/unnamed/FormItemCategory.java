/*
 * Canvas node for a form item category, carrying a type code, a category name and a note; NONE is
 * a shared type-0 instance with no location or hint. duplicate copies all of these plus the icon
 * into a new node. attachTo casts the other node to FormItemCategory and takes its location, name
 * and note but keeps this node's type and text.
 */
package unnamed;

import java.awt.Point;

public final class FormItemCategory extends CanvasNode {
	public static final FormItemCategory NONE = new FormItemCategory(0, "<无>", null, null);
	protected int type;
	protected String categoryName = "";
	protected String categoryNote = "";

	public FormItemCategory(int type, String text, Point location, String hint) {
		super(text, location, hint);
		this.type = type;
		// Each new category starts with disabledIcon; duplicate then overwrites it with the
		// source's icon.
		this.icon = disabledIcon;
	}

	@Override
	public final CanvasNode duplicate() {
		FormItemCategory copy = new FormItemCategory(this.type, this.text, this.location, this.hint);
		copy.icon = this.icon;
		copy.categoryName = this.categoryName;
		copy.categoryNote = this.categoryNote;
		return copy;
	}

	@Override
	public final void attachTo(CanvasNode other) {
		FormItemCategory otherCategory = (FormItemCategory) other;
		this.location.setLocation(other.location);
		this.categoryName = otherCategory.categoryName;
		this.categoryNote = otherCategory.categoryNote;
	}
}
