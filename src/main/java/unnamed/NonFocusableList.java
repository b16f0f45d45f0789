/*
 * A list over a FilterableListModel that never takes keyboard focus but publicly exposes
 * processKeyBinding, so another component can forward key strokes to it.
 */
package unnamed;

import com.vellelia.myerp.ui.override.JYIGOList;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** 不获取焦点的列表 */
@SuppressWarnings("serial")
public final class NonFocusableList extends JYIGOList {
	public NonFocusableList(FilterableListModel fixedListModel){
		super(fixedListModel);
		setFocusable(false);
	}
	public final boolean dispatchKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return super.processKeyBinding(ks, e, condition, pressed);
	}
}
