/*
 * Undoable command that splits a named BillForm panel in two. doCmd places a new
 * ScrollableBillFormPanel container where the target was, or makes it the main panel when the
 * target has no parent. It then splits the container evenly into the target and a fresh empty
 * panel. undoCmd removes both halves and puts the target back where the container was. undoCmd
 * relies on panelName and isRoot as doCmd left them, so it must follow a successful doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

/***
 * Panel分割命令
 * 用于分割指定分割panel
 *
 */
public final class SplitPanelCommand implements IBaseCmd {
	private BillForm form = null;
	private String panelName = null;
	private int splitType = -1;
	private int depth = 0;
	/**
	 * Set by doCmd when the target has no parent, and only ever set to true.
	 */
	private boolean isRoot = false;

	public SplitPanelCommand(BillForm form, String panelName, int splitType) {
		this.form = form;
		this.splitType = splitType;
		this.panelName = panelName;
	}

	@Override
	public final boolean doCmd() {
		IBillFormPanel result = form.getPanelContainer().getPanel(panelName); // 获取panel
		if (result != null) {
			IBillFormPanel parent = result.getParentPanel();
			if (parent == null) {
				isRoot = true;
			}
			depth = 0;

			IBillFormPanel first = null;
			ScrollableBillFormPanel second = null;
			PanelContainer panelContainer = form.getPanelContainer();

			first = new ScrollableBillFormPanel(panelContainer.createPanel(form.getNewPanelName()));

			// For a root target, the container becomes the main panel and the target gets a fresh
			// name, which panelName keeps for undo.
			if (isRoot) {
				panelContainer.setMainPanel(first);
				panelName = form.getNewPanelName();
				result.setPanelName(panelName);
			} else {
				// Otherwise the container takes the target wrapper's place in the parent, and the
				// target's name is registered with the form.
				parent.replacePanel(result.getWrapperPanel(), first);
				form.registerPanelName(result.getPanelName());
			}

			second = new ScrollableBillFormPanel(panelContainer.createPanel(form.getNewPanelName()));
			((BillFormPanel) second.panel()).resetLayoutInfo();

			// The target's wrapper becomes the first half and the new panel the second. The target
			// remains the active panel.
			first.split(splitType, result.getWrapperPanel(), second);
			first.getPanelListener().setActivePanel(result, false);

			first.setSplitSize(false, false, 0.5F, 0.5F);
			first.setResizable(true);
			form.revalidate();

			return true;
		} else {
			// When no panel has panelName, nothing changes and false is returned.
			return false;
		}
	}

	@Override
	public final boolean undoCmd() {
		IBillFormPanel panel = form.getPanelContainer().getPanel(panelName);
		PanelContainer panelContainer = form.getPanelContainer();
		// The parent is the split container that doCmd created. Its two children are detached and
		// removed before the target is added back.
		IBillFormPanel parent = panel.getParentPanel();
		IBillFormPanel parentWrapper = parent.getWrapperPanel();
		IBillFormPanel parentParent = parent.getParentPanel();
		IBillFormPanel first = parent.first();
		IBillFormPanel second = parent.second();

		parent.detachPanel(first);
		parent.detachPanel(second);

		panelContainer.removePanel(first);
		panelContainer.removePanel(second);

		panelContainer.addPanel(panel);
		if (isRoot) {
			// A root split puts the target back as the main panel and resets panelName to
			// main_container.
			panelName = "main_container";
			panelContainer.setMainPanel(panel.getWrapperPanel());
		} else {
			// Otherwise the target's wrapper replaces the split container's wrapper in the
			// grandparent.
			parentParent.replacePanel(parentWrapper, panel.getWrapperPanel());
		}
		return true;
	}
}
