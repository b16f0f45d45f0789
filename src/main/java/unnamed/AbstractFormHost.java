/*
 * Keeps track of child forms shown from a host Swing component. Dialog forms are held in dialogs,
 * keyed by form. In-place forms are held in childForms and counted per lower-cased meta key in
 * formCounts. showChildForm fills these collections and creates them on first use, while
 * closeChildForm and hideChildForm take entries out again. Most other interface methods do nothing
 * or return a fixed value.
 */
package unnamed;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.JBillDialog;
import com.vellelia.myerp.billui.ModalWinMgr;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.core.App;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public abstract class AbstractFormHost implements IHostComponent, IBillViewerMgr {
	private JComponent host;
	// Created by the first showChildForm call; closeChildForm and hasChildForm treat null as
	// empty.
	private HashMap dialogs = null;
	// Also created by the first showChildForm call, so activeChildForm(String) and hideChildForm
	// need that call to have run first.
	private Vector childForms = null;
	// Maps a lower-cased meta key to the number of in-place forms open with it. showChildForm adds
	// one, and closeChildForm subtracts one and drops the key at zero, so no key is ever stored
	// with a count of zero.
	private HashMap formCounts = new HashMap();
	private static AbstractFormHost instance;

	public AbstractFormHost(JComponent host) {
		this.host = host;
	}

	// Gives null, not zero, when no form with that key is open.
	public Integer getFormCount(String metaKey) {
		return (Integer) this.formCounts.get(metaKey.toLowerCase());
	}

	// The first form whose meta key matches, ignoring case, is passed on; if none matches, nothing
	// happens.
	public void activeChildForm(String metaKey) {
		Iterator iterator = this.childForms.iterator();

		while (iterator.hasNext()) {
			final IChildForm form = (IChildForm) iterator.next();
			String formMetaKey = form.getMetaKey();
			if (metaKey.equalsIgnoreCase(formMetaKey.toLowerCase())) {
				this.activeChildForm(form);
				return;
			}
		}

	}

	// setViewerMgr runs before any branch. A form that already has a dialog is just made visible
	// again, whatever asDialog says. The in-place path registers each form once and returns null.
	public Component showChildForm(IChildForm form, boolean asDialog) {
		if (this.dialogs == null) {
			this.dialogs = new HashMap();
		}

		if (this.childForms == null) {
			this.childForms = new Vector();
		}

		if (form != null) {
			form.setViewerMgr(this);
		}

		if (this.dialogs.containsKey(form)) {
			JDialog dialog = (JDialog) this.dialogs.get(form);
			dialog.setVisible(true);
			return dialog;
		} else if (asDialog) {
			return this.showAsDialog(form);
		} else if (!this.childForms.contains(form)) {
			String metaKey = form.getMetaKey();
			// Example: the first in-place form with meta key SaleOrder stores saleorder -> 1, and
			// a second distinct form with that key raises it to 2.
			Integer count = (Integer) this.formCounts.get(metaKey.toLowerCase());
			if (count == null) {
				count = 1;
			} else {
				count = count.intValue() + 1;
			}

			this.formCounts.put(metaKey.toLowerCase(), count);
			this.childForms.add(form);
			return null;
		} else {
			return null;
		}
	}

	// The owner is the parent form's dialog when that parent is visible, else the window
	// containing the host. The dialog is put in dialogs before init and display so that
	// closeChildForm can find it.
	protected Component showAsDialog(IChildForm form) {
		IChildForm parentForm = form.getParentForm(this);
		JDialog parentDialog = null;
		if (parentForm != null && parentForm.isFormVisible()) {
			parentDialog = parentForm.getDialog();
		}

		Window ownerWindow = (Window) SwingUtilities.getAncestorOfClass(Window.class, this.host);
		JBillDialog dialog = null;
		if (parentDialog == null) {
			dialog = JBillDialog.allocDialog(ownerWindow, form);
		} else {
			dialog = JBillDialog.allocDialog(parentDialog, form);
		}

		if (form.isOnTaskbar()) {
			dialog.setUndecorated(true);
		} else {
			dialog.setUndecorated(false);
		}

		dialog.setTitle(form.getCaption());
		form.setDialog(dialog);
		dialog.setModal(true);
		BorderLayout layout = new BorderLayout();
		dialog.setLayout(layout);
		form.updateLayout4Dialog();
		dialog.add(form.getPanel(), "Center");
		dialog.pack();
		int width = dialog.getWidth();
		int height = dialog.getHeight();
		// Size starts as the packed size. For a BillUIForm, the viewer's form size wins; failing
		// that, the panel's pop size is used when the viewer has no perf size. Example: packed
		// 400x300 with a form size of 800x600 gives 800x600.
		if (form instanceof BillUIForm) {
			BillUIForm uiForm = (BillUIForm) form;
			BillViewer viewer = uiForm.getBillViewer();
			Dimension size = null;
			if (viewer != null && viewer.getFormSize() != null) {
				size = viewer.getFormSize();
			} else if (viewer != null && viewer.getPerfSize() == null) {
				size = viewer.getBillDoc().getMetaTable().Panel.getPopSize();
			}

			if (size != null) {
				width = size.width;
				height = size.height;
			}
		}

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Centers on the screen: a 1920x1080 screen and an 800x600 dialog give x 560, y 240.
		dialog.setBounds(screenSize.width / 2 - width / 2, screenSize.height / 2 - height / 2, width, height);
		this.dialogs.put(form, dialog);
		dialog.init();
		// The automation offset changes only the height set below, after centering, so the dialog
		// grows downward from the centered top.
		if (BillFormSkin.enableAutomationTest) {
			height += BillFormSkin.AutomationTestOffset;
		}

		dialog.setSize(new Dimension(width, height));
		dialog.setVisible(ModalWinMgr.getInstance(), true);
		return dialog;
	}

	// Dialog forms are hidden, disposed and unregistered between preClose and onClose. In-place
	// forms that are not open-once lose one count (2 becomes 1, and 1 removes the key) and leave
	// childForms; open-once forms keep both. A throwable goes to an error box and the method
	// returns false, as it does for a null form.
	public boolean closeChildForm(IChildForm form) {
		boolean closed = false;

		try {
			if (form != null) {
				if (this.dialogs != null && this.dialogs.containsKey(form)) {
					form.preClose();
					JDialog dialog = (JDialog) this.dialogs.get(form);
					dialog.setVisible(false);
					dialog.dispose();
					this.dialogs.remove(form);
					form.onClose();
					closed = true;
				} else {
					if (!form.isOpenOnce()) {
						String metaKey = form.getMetaKey();
						Integer count = (Integer) this.formCounts.get(metaKey.toLowerCase());
						if (count != null) {
							count = count.intValue() - 1;
							if (count.intValue() <= 0) {
								this.formCounts.remove(metaKey.toLowerCase());
							} else {
								this.formCounts.put(metaKey.toLowerCase(), count);
							}
						}
					}

					form.preClose();
					if (this.childForms != null && !form.isOpenOnce()) {
						this.childForms.removeElement(form);
					}

					form.onClose();
					closed = true;
				}
			}
		} catch (Throwable e) {
			App.showErrorBox(e);
		}

		return closed;
	}

	public boolean hasChildForm(IChildForm form) {
		if (form != null) {
			if (this.dialogs != null && this.dialogs.containsKey(form)) {
				return true;
			}

			if (this.childForms != null && this.childForms.contains(form)) {
				return true;
			}
		}

		return false;
	}

	// Only an open-once form that is not visible is shown again, always in place.
	public void activeChildForm(IChildForm form) {
		if (form.isOpenOnce()) {
			if (!form.isFormVisible()) {
				this.showChildForm(form, false);
			}
		}
	}

	public void hideChildForm(IChildForm form) {
		try {
			// The assert runs only when assertions are enabled. A form with children stays
			// registered, and formCounts is not changed here.
			assert this.childForms != null && this.childForms.contains(form);

			form.setShowFlag(false);
			if (!form.hasChild()) {
				this.childForms.remove(form);
				form.onClose();
			}
		} catch (Throwable e) {
			App.showErrorBox(e);
		}

	}

	// From here on, members do nothing or return a fixed value, except toHostComponent,
	// toFocusComponent and getInstance.
	public void hideSliderForm() {
	}

	public void showSliderForm(String key) {
	}

	public Component getMainFrame() {
		return null;
	}

	public boolean needClearUIForm() {
		return false;
	}

	public void showDialog(JDialog dialog) {
	}

	public void showProgress(int progress) {
	}

	public void showErrorBox(Throwable e) {
	}

	public void appendNavItem(String caption, JComponent component, boolean isAutoReturn) {
	}

	public void activeNavItem(int index) {
	}

	public void fireReturn(IChildForm form) {
	}

	public void fireEvent(int eventId) {
	}

	public void clearAllChild() {
	}

	public void createViewID(IBillViewer viewer) {
	}

	public boolean isForGrid() {
		return false;
	}

	public void setShouldIgnoreFocus(boolean ignore) {
	}

	public boolean shouldIgnoreFocus() {
		return false;
	}

	public JComponent toHostComponent() {
		return this.host;
	}

	public JComponent toFocusComponent() {
		return this.host;
	}

	public JComponent getTopParent() {
		return null;
	}

	public boolean processKeyBindingHost(KeyStroke stroke, KeyEvent event, int condition, boolean pressed) {
		return false;
	}

	public void selectAllContext() {
	}

	public void setError(String error) {
	}

	public void release() {
	}

	public boolean isContainer() {
		return true;
	}

	public void setEditorEnable(boolean enable) {
	}

	public void showTabForm(IChildForm form) {
	}

	public void removeViewer(String key, String id) {
	}

	public IChildForm getViewerByMetaKey(String metaKey) {
		return null;
	}

	public IChildForm getSelectedChildForm() {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	public void setEnabled(boolean enabled) {
	}

	// The NullChildForm is made on the first call and returned from then on; its host is null.
	public static AbstractFormHost getInstance() {
		if (instance == null) {
			instance = new NullChildForm((JComponent) null);
		}

		return instance;
	}

	public IBillViewer getBillChild(IBillViewer viewer) {
		return null;
	}

	public IBillViewer getBillParent(IBillViewer viewer) {
		return null;
	}
}
