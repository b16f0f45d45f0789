/*
 * Shows a description popup for an autocompletion setup on a text component. getDescWindow lazily
 * builds the library's description window by reflection, showPromptWindow places it under the
 * text's first character and shows it, setDescription sets its text through a reflected method,
 * and hideDescWindow hides it. showPromptWindow and setDescription read the descWindow field
 * directly, so getDescWindow must have run first.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.AutoCompletion;

public final class AutoCompletePopup {
	JTextComponent textComponent;
	private JWindow descWindow;
	AutoCompletion autoCompletion;
	GridPosition currentCompletion;
	boolean visible;
	long lastShown;

	public AutoCompletePopup(final JTextComponent textComponent, final AutoCompletion autoCompletion) {
		this.visible = false;
		this.textComponent = textComponent;
		this.autoCompletion = autoCompletion;
	}

	/**
	 * Built once and cached. On any reflective failure the trace is printed, null is returned and
	 * the next call tries again. The owner is the text component's nearest Window ancestor.
	 */
	JWindow getDescWindow() {
		if (this.descWindow == null) {
			try {
				Constructor cons = Class.forName("org.fife.ui.autocomplete.AutoCompleteDescWindow").getConstructor(
						new Class[] { Window.class, AutoCompletion.class });
				cons.setAccessible(true);
				Window owner = (Window) SwingUtilities.getAncestorOfClass(Window.class, this.textComponent);
				this.descWindow = (JWindow) cons
						.newInstance(new Object[] { owner, this.autoCompletion });
				this.descWindow.setSize(350, 250);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		return this.descWindow;
	}

	void showPromptWindow(GridPosition p) {
		System.out.println("showPromptWindow");
		try {
			// Offset 0 is the document's first character. The popup's top-left goes at the
			// bottom-left of that character's box, converted to screen coordinates.
			Rectangle rect = this.textComponent.modelToView(0);
			Point leftBottom = new Point(rect.x, rect.y + rect.height);
			SwingUtilities.convertPointToScreen(leftBottom, this.textComponent);
			this.descWindow.setLocation(leftBottom);
			this.descWindow.setVisible(true);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public final void hideDescWindow() {
		if (this.descWindow != null && this.descWindow.isVisible()) {
			this.descWindow.setVisible(false);
		}
	}

	void setDescription(String desc) {
		try {
			// getDeclaredMethod sees only methods declared on the window's own runtime class. The
			// boolean argument is always passed as false.
			Method meth = this.descWindow.getClass().getDeclaredMethod("setDisplayedDesc",
					new Class[] { String.class, boolean.class });
			meth.setAccessible(true);
			meth.invoke(this.descWindow, new Object[] { desc, false });
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
}
