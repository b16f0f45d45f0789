/*
 * Keeps a Swing host component and the child forms shown in it. Modal children get their own
 * centered JDialog, tracked in a form-to-dialog map. Non-modal children are handed to subclasses
 * through addPane, removeChildForm and selectChildForm and are recorded in a shared list. A
 * counter keyed by lower-cased meta key tracks how many non-modal forms of each kind are open.
 * showChildForm must run before the other lookups, because it lazily creates both the dialog map
 * and the non-modal list.
 */
package com.vellelia.myerp.billui.container;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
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

@Deprecated
public abstract class AbstractBillViewerMgr implements IBillContainer {
	/**
	 * Host Swing component; modal dialogs without a visible parent use its enclosing Window as
	 * owner, and both host and focus queries return it.
	 */
	protected final JComponent component;
	/**
	 * Modal children mapped to their dialog; created on the first showChildForm and emptied entry
	 * by entry in closeChildForm.
	 */
	private HashMap<IChildForm, JDialog> modalContainer = null;
	/**
	 * Non-modal children in the order first shown; protected so subclasses can hand the same list
	 * to their tab components.
	 */
	protected Vector<IChildForm> modelessPanels = null;
	/**
	 * Open count per lower-cased meta key; a key is dropped rather than kept at zero.
	 */
	private HashMap<String, Integer> mapChildForm = new HashMap<String, Integer>();

	public AbstractBillViewerMgr(JComponent component) {
		this.component = component;
	}

	/** 标记打开的子界面的数量 **/
	public void addForm(String key) {
		// Lower-casing makes keys that differ only in case share one counter, e.g. Order then
		// ORDER gives a count of 2.
		key = key.toLowerCase();
		Integer insCount = this.mapChildForm.get(key);
		if (insCount == null) {
			insCount = 1;
		} else {
			insCount = insCount + 1;
		}
		this.mapChildForm.put(key, insCount);
	}

	/** 关闭子界面后，将数量自减1 **/
	public void removeForm(String key) {
		key = key.toLowerCase();
		Integer insCount = this.mapChildForm.get(key);
		if (insCount != null) {
			insCount -= 1;
			// Reaching zero removes the entry, so after addForm then removeForm for the same key
			// getFormCount returns null, not 0; removing an unknown key does nothing.
			if (insCount <= 0) {
				this.mapChildForm.remove(key);
			} else {
				this.mapChildForm.put(key, insCount);
			}
		}
	}

	/** 获取打开子界面的数量 **/
	@Override
	public Integer getFormCount(String key) {
		key = key.toLowerCase();
		// Null means no form with this key is counted as open.
		Integer insCount = this.mapChildForm.get(key);
		return insCount;
	}

	/** 激活第一个MetaKey匹配的非模态界面 **/
	@Override
	public void activeChildForm(String key) {
		// Expects showChildForm to have run once, since that is where this list is created; only
		// the first matching form is activated.
		Iterator<IChildForm> it = this.modelessPanels.iterator();
		IChildForm childForm = null;
		while (it.hasNext()) {
			childForm = it.next();

			if (key.equalsIgnoreCase(childForm.getMetaKey().toLowerCase())) {
				activeChildForm(childForm);
				break;
			}
		}

	}

	/**
	 * 显示子界面，模态界面以对话框显示，非模态界面加入容器
	 */
	@Override
	public Component showChildForm(IChildForm child, boolean bModal) {
		if (this.modalContainer == null) {
			this.modalContainer = new HashMap<IChildForm, JDialog>();
		}

		if (this.modelessPanels == null) {
			this.modelessPanels = new Vector<IChildForm>();
		}

		// The manager is attached before any display so the child can call back into it, for
		// example to close itself.
		if (child != null) {
			child.setViewerMgr(this);
		}

		// 已以模态显示过的子界面，直接重新显示
		if (this.modalContainer.containsKey(child)) {
			// A child still in the map reuses its dialog as it is; size, title and owner are not
			// recomputed.
			JDialog popup = this.modalContainer.get(child);
			popup.setVisible(true);
			return popup;
		}

		Component childForm = null;
		if (bModal) {
			childForm = showModalChildForm(child);
		} else // 'non modal'
		{
			// The pane is added every time, but counting and listing happen only on first show, so
			// re-showing a once-only form through activeChildForm does not raise its count.
			childForm = addPane(child);
			if (this.modelessPanels.contains(child) == false) {
				this.addForm(child.getMetaKey());
				this.modelessPanels.add(child);
			}
		}
		return childForm;
	}

	/**
	 * 子类实现添加界面的方式
	 * 
	 * @param child
	 *            子界面
	 * @return 子界面
	 */
	protected abstract Component addPane(IChildForm child);

	protected Component showModalChildForm(IChildForm child) {

		// The dialog is owned by the parent's dialog only when the parent is visible; otherwise it
		// is owned by the Window that contains the host component.
		IChildForm parent = child.getParentForm(this);
		JDialog ownerDialog = null;
		if (parent != null && parent.isFormVisible()) {
			ownerDialog = parent.getDialog();
		}

		Window frame = (Window) SwingUtilities.getAncestorOfClass(Window.class, this.component);

		JBillDialog popup = null;

		if (ownerDialog == null) {
			popup = JBillDialog.allocDialog(frame, child);
		} else {
			popup = JBillDialog.allocDialog(ownerDialog, child);
		}

		if (child.isOnTaskbar()) {
			popup.setUndecorated(true);
		} else {
			popup.setUndecorated(false);
		}

		popup.setTitle(child.getCaption());

		child.setDialog(popup);
		popup.setModal(true);
		popup.setLayout(new BorderLayout());
		child.updateLayout4Dialog();
		popup.add(child.getPanel(), BorderLayout.CENTER);
		popup.pack();

		// Starts from the packed preferred size, which a bill form may override below.
		int width = popup.getWidth();
		int height = popup.getHeight();

		if (child instanceof BillUIForm) {
			BillViewer billViewer = ((BillUIForm) child).getBillViewer();
			Dimension size = null;
			// An explicit form size wins; otherwise the meta table's popup size is used only when
			// the viewer has no preferred size, and if neither applies the packed size stays.
			if (billViewer != null && billViewer.getFormSize() != null) {
				size = billViewer.getFormSize();
			} else if (billViewer != null && billViewer.getPerfSize() == null) {
				size = billViewer.getBillDoc().getMetaTable().Panel.getPopSize();
			}
			if (size != null) {
				width = size.width;
				height = size.height;
			}
		}
		Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers on the screen, e.g. an 800x600 dialog on a 1920x1080 screen is placed at
		// 560,240.
		popup.setBounds(screensize.width / 2 - width / 2, screensize.height / 2 - height / 2, width, height);
		// Registered before init and display so closeChildForm and hasChildForm can find the
		// dialog while it is open.
		this.modalContainer.put(child, popup);
		// 在对话框显示之前初始化
		popup.init();
		// 自动化测试模式下增加高度偏移
		if (BillFormSkin.enableAutomationTest == true) {
			// Added after the bounds are set, so centering uses the unadjusted height and the
			// extra height extends only the bottom edge.
			height += BillFormSkin.AutomationTestOffset;
		}
		popup.setSize(new Dimension(width, height));
		popup.setVisible(ModalWinMgr.getInstance(), true);

		return popup;
	}

	/**
	 * 关闭子窗口
	 * 
	 * @param child
	 *            需要关闭的界面
	 * @return 是否关闭
	 */
	@Override
	public boolean closeChildForm(IChildForm child) {
		// Stays false when the child is null or an exception is thrown before the close completes;
		// errors are shown in a box, not rethrown.
		boolean bClose = false;

		try {
			if (child != null) {
				// 子类为模态界面
				if (this.modalContainer != null && this.modalContainer.containsKey(child)) {
					// For modal children preClose runs before the dialog is hidden and disposed,
					// and onClose runs after the map entry is removed.
					child.preClose();

					JDialog d = this.modalContainer.get(child);
					d.setVisible(false);
					d.dispose();
					this.modalContainer.remove(child);
					child.onClose();

					bClose = true;
				} else // 子类为非模态界面
				{
					// Once-only forms keep their count and stay in the non-modal list after their
					// pane is removed, so activeChildForm can bring them back.
					if (child.isOpenOnce() == false) {
						this.removeForm(child.getMetaKey());
					}

					child.preClose();

					this.removeChildForm(child);

					if (this.modelessPanels != null && !child.isOpenOnce()) {
						this.modelessPanels.removeElement(child);
					}
					child.onClose();
					bClose = true;
				}
			}

		} catch (Throwable e) {
			App.showErrorBox(e);
		}

		return bClose;

	}

	/**
	 * 子类实现子界面的移除
	 * 
	 * @param child
	 *            子界面
	 */
	protected abstract void removeChildForm(IChildForm child);

	@Override
	public boolean hasChildForm(IChildForm child) {
		if (child != null) {
			// 父类使用模态显示子类
			if (this.modalContainer != null && this.modalContainer.containsKey(child)) {
				return true;
			}
			// 非'模态'类型子类
			if (this.modelessPanels != null && this.modelessPanels.contains(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 激活页面。如果因隐藏该界面被移出容器，则重新加载
	 * 
	 * @param child
	 *            需要激活的界面
	 */
	@Override
	public void activeChildForm(IChildForm child) {

		// A once-only form whose pane was removed is re-added through showChildForm before being
		// selected.
		if (child.isOpenOnce() && !child.isFormVisible()) {
			showChildForm(child, false);
		}

		selectChildForm(child);
	}

	/** 子类实现子界面的激活 **/
	protected abstract void selectChildForm(IChildForm child);

	/**
	 * 隐藏界面，从容器移除；没有子界面时同时从modelessPanels移除并关闭
	 * 
	 * @param child
	 *            需要隐藏的界面
	 */
	@Override
	public void hideChildForm(IChildForm child) {
		try {
			// The assertion is checked only when assertions are enabled.
			assert this.modelessPanels != null && this.modelessPanels.contains(child);

			child.setShowFlag(false);

			this.removeChildForm(child);

			// The pane leaves the container in every case, but the form stays listed while it
			// still has children of its own; unlike closeChildForm, hiding never lowers the open
			// count.
			if (!child.hasChild()) {
				this.modelessPanels.remove(child);
				child.onClose();
			}

		} catch (Throwable e) {
			App.showErrorBox(e);
		}
	}

	/**
	 * The slider, dialog, progress, navigation and event callbacks below are empty in this
	 * manager.
	 */
	@Override
	public void hideSliderForm() {

	}

	@Override
	public void showSliderForm(String value) {
	}

	@Override
	public Component getMainFrame() {
		return null;
	}

	/**
	 * 查找容器中单据
	 * 
	 * @param tableKey
	 *            MetaKey
	 * @return 是否存在
	 */
	public boolean existBillUIForm(String tableKey) {
		IChildForm form = null;
		if (this.modelessPanels != null) {
			// Matches on the meta table key of each bill form's document, ignoring case; children
			// that are not bill forms are skipped.
			for (int i = 0; i < this.modelessPanels.size(); i++) {
				form = this.modelessPanels.get(i);
				if (form instanceof BillUIForm) {
					if (((BillUIForm) form).getBillViewer().getBillDoc().getMetaTable().Key.equalsIgnoreCase(tableKey)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 根据单据Key获取容器中的单据
	 * 
	 * @param tableKey
	 *            MetaKey
	 * @return 找到的单据，未找到时为null
	 */
	public Object getBillUIForm(String tableKey) {
		IChildForm form = null;
		if (this.modelessPanels != null) {
			// Same search as existBillUIForm, returning the first matching form instead of a flag.
			for (int i = 0; i < this.modelessPanels.size(); i++) {
				form = this.modelessPanels.get(i);
				if (form instanceof BillUIForm) {
					if (((BillUIForm) form).getBillViewer().getBillDoc().getMetaTable().Key.equalsIgnoreCase(tableKey)) {
						return form;
					}
				}
			}
		}

		return null;
	}

	@Override
	public boolean needClearUIForm() {
		return false;
	}

	@Override
	public void showDialog(JDialog dialog) {
	}

	@Override
	public void showProgress(int i) {
	}

	@Override
	public void showErrorBox(Throwable ex) {
	}

	@Override
	public void appendNavItem(String string, JComponent taskPane, boolean ownerScroll) {

	}

	@Override
	public void activeNavItem(int index) {
	}

	@Override
	public void fireReturn(IChildForm child) {
	}

	@Override
	public void fireEvent(int eventID) {

	}

	@Override
	public void clearAllChild() {

	}

	@Override
	public abstract IChildForm getSelectedChildForm();

	@Override
	public void createViewID(IBillViewer billViewer) throws Throwable {

	}

	@Override
	public BillViewer getBillParent(IBillViewer billViewer) {
		return null;
	}

	@Override
	public BillViewer getBillChild(IBillViewer billViewer) {
		return null;
	}

	@Override
	public boolean isForGrid() {
		return false;
	}

	@Override
	public void setShouldIgnoreFocus(boolean b) {
	}

	@Override
	public boolean shouldIgnoreFocus() {
		return false;
	}

	/**
	 * Both host and focus queries answer with the wrapped component.
	 */
	@Override
	public JComponent toHostComponent() {
		return this.component;
	}

	@Override
	public JComponent toFocusComponent() {
		return this.component;
	}

	@Override
	public JComponent getTopParent() {
		return null;
	}

	@Override
	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	@Override
	public void selectAllContext() {

	}

	@Override
	public void setError(String error) {

	}

	@Override
	public void release() {
	}

	@Override
	public boolean isContainer() {
		return true;
	}

	@Override
	public void setEditorEnable(boolean b) {

	}

	@Override
	public void setVisible(boolean b) {

	}

}
