/*
 * Holds the settings of one cell: a value, a tag, enabled and visible flags, and a Swing renderer
 * and editor. The renderer and editor are fixed at construction. The value, tag and enabled flag
 * have setters.
 */
package unnamed;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/*
 * cell spec
 **/
public final class ColumnSpec2 {

	private boolean enabled;
	/**
	 * Public, with no setter, so callers change it directly; the constructor always overwrites the
	 * default true.
	 */
	public boolean visible = true;
	private TableCellEditor editor;
	private TableCellRenderer renderer;
	private Object value;
	private Object tag;
	
	public ColumnSpec2(Object value, Object tag, boolean enabled,
			TableCellRenderer renderer, TableCellEditor editor, boolean visible) {
		super();
		this.value = value;
		this.tag = tag;
		this.enabled = enabled;
		this.renderer = renderer;
		this.editor = editor;
		this.visible = visible;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final TableCellEditor getEditor() {
		return editor;
	}

	public final TableCellRenderer getRenderer() {
		return renderer;
	}

	public final Object getValue() {
		return value;
	}

	public final void setValue(Object value) {
		this.value = value;
	}
	
	public final Object getTag() {
		return tag;
	}

	public final void setTag(Object tag) {
		this.tag = tag;
	}
	
	public final boolean isVisible() {
		return visible;
	}	
}
