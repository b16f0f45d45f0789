package unnamed;

import java.awt.Point;

public final class FormItemCategory extends CanvasNode {
	/**
	 * Shared placeholder meaning no category. It has no location and no hint.
	 */
	public static final FormItemCategory NONE = new FormItemCategory(0, "<无>", null, null);
	protected int type;
	protected String categoryName = "";
	protected String categoryNote = "";

	public FormItemCategory(int paramInt, String paramString1, Point paramPoint, String paramString2) {
		super(paramString1, paramPoint, paramString2);
		this.type = paramInt;
		// Every new category starts with the disabled icon. duplicate then copies the current icon
		// over it.
		this.icon = disabledIcon;
	}

	@Override
	public final CanvasNode duplicate() {
		FormItemCategory localFormItemCategory = new FormItemCategory(this.type, this.text, this.location, this.hint);
		localFormItemCategory.icon = this.icon;
		localFormItemCategory.categoryName = this.categoryName;
		localFormItemCategory.categoryNote = this.categoryNote;
		return localFormItemCategory;
	}

	@Override
	public final void attachTo(CanvasNode paramCanvasNode) {
		// The other node must be a FormItemCategory, or the cast throws. Only its location, name
		// and note are taken, not its type, text or icon.
		FormItemCategory localFormItemCategory = (FormItemCategory) paramCanvasNode;
		// The location is copied into this node's own Point, not shared.
		this.location.setLocation(paramCanvasNode.location);
		this.categoryName = localFormItemCategory.categoryName;
		this.categoryNote = localFormItemCategory.categoryNote;
	}
}
