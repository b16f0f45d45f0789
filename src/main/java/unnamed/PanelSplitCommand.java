/*
 * Undoable command that removes the split around a named panel. doCmd finds the panel's split
 * parent and saves its orientation, fixed-size flags, split sizes, the sibling half and which side
 * that sibling was on. It then detaches both halves and puts the panel, or its wrapper, where the
 * split's wrapper stood, or makes it the main panel when the split had no parent. undoCmd rebuilds
 * the split from those saved fields, so it depends on state left by a doCmd that returned true.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

public final class PanelSplitCommand implements IBaseCmd {
	private BillForm billForm = null;
	private String panelName = null;

	/**
	 * Name of the panel that took the split's place; undo finds that panel again by this name.
	 */
	private String savedPanelName = null;
	/**
	 * The other half of the removed split, put back on undo.
	 */
	private IBillFormPanel siblingPanel = null;
	/**
	 * The split panel's wrapper, swapped back in by undo in the nested case.
	 */
	private IBillFormPanel savedWrapperPanel = null;
	/**
	 * Whether the sibling was the first half, so undo restores the original order.
	 */
	private boolean siblingWasFirst = false;
	private boolean savedFlagOne = false;
	private boolean savedFlagTwo = false;
	private float savedRatioOne = 0f;
	private float savedRatioTwo = 0f;
	/**
	 * Holds the orientation from getOrientation, handed back to split on undo; -1 until doCmd
	 * records one.
	 */
	private int savedSplitIndex = -1;

	public PanelSplitCommand(BillForm form, String panel) {
		this.billForm = form;
		this.panelName = panel;
	}

	@Override
	public final boolean doCmd() {
		PanelContainer container = billForm.getPanelContainer();
		IBillFormPanel targetPanel = container.getPanel(panelName);
		if (targetPanel != null) {
			IBillFormPanel mainWrapper = targetPanel.getWrapperPanel();

			IBillFormPanel splittedPanel = targetPanel.getParentPanel();
			// Only a parent that reports itself split is undone; otherwise nothing changes and
			// false is returned.
			if ((splittedPanel != null) && splittedPanel.isSplitted()) {
				BillFormPanel parentPanel = (BillFormPanel) splittedPanel;
				this.savedSplitIndex = parentPanel.getOrientation();
				this.savedFlagOne = parentPanel.firstFixedSize;
				this.savedFlagTwo = parentPanel.secondFixedSize;
				this.savedRatioOne = parentPanel.firstSplitSize;
				this.savedRatioTwo = parentPanel.secondSplitSize;

				IBillFormPanel splittedWrapper = splittedPanel.getParentPanel();

				// With no wrapper, the target panel itself stands in for it in the identity checks
				// and the replacement.
				mainWrapper = (mainWrapper == null) ? targetPanel : mainWrapper;
				if (mainWrapper == splittedPanel.first()) {
					this.siblingPanel = splittedPanel.second();
					this.siblingWasFirst = false;
				} else {
					this.siblingPanel = splittedPanel.first();
					this.siblingWasFirst = true;
				}

				// Both halves are detached before the wrapper is replaced.
				splittedPanel.removePanel(mainWrapper);
				splittedPanel.removePanel(this.siblingPanel);
				IBillFormPanel grandParent = splittedPanel.getWrapperPanel();
				this.savedWrapperPanel = grandParent;

				// A split with no parent was at the top, so the panel becomes the main panel.
				if (splittedWrapper == null) {
					container.setMainPanel(mainWrapper);
				} else {
					splittedWrapper.replacePanel(grandParent, mainWrapper);
				}

				this.savedPanelName = mainWrapper.getPanelName();
				this.billForm.revalidate();
				this.billForm.repaint();
				return true;
			}
		}
		return false;

	}

	@Override
	public final boolean undoCmd() {
		PanelContainer container = billForm.getPanelContainer();
		// Looks the moved panel up by the name doCmd saved.
		IBillFormPanel targetPanel = container.getPanel(this.savedPanelName);
		IBillFormPanel mainWrapper = targetPanel.getWrapperPanel();
		if (mainWrapper == null) {
			mainWrapper = targetPanel;
		}

		IBillFormPanel splittedWrapper = targetPanel.getParentPanel();

		// No parent means the split had been at the top: a fresh main panel is created, the panel
		// takes back its original name, both halves are registered, and the saved orientation is
		// applied.
		if (splittedWrapper == null) {
			IBillFormPanel firstPanel;
			IBillFormPanel secondPanel;
			if (this.siblingWasFirst) {
				firstPanel = this.siblingPanel;
				secondPanel = mainWrapper;
			} else {
				firstPanel = mainWrapper;
				secondPanel = this.siblingPanel;
			}
			IBillFormPanel grandParent = container.createMainPanel();
			container.renamePanel(mainWrapper, this.panelName);
			container.addPanel(firstPanel);
			container.addPanel(secondPanel);

			grandParent.split(this.savedSplitIndex, firstPanel, secondPanel);
		} else {
			IBillFormPanel firstPanel;
			IBillFormPanel secondPanel;
			if (this.siblingWasFirst) {
				firstPanel = this.siblingPanel;
				secondPanel = mainWrapper;
			} else {
				firstPanel = mainWrapper;
				secondPanel = this.siblingPanel;
			}

			// Puts the saved wrapper back in the panel's place, clears its current split,
			// re-splits with the saved orientation, renames the panel and replays the saved flags
			// and sizes.
			splittedWrapper.replacePanel(mainWrapper, this.savedWrapperPanel);
			BillFormPanel grandParent = (BillFormPanel) this.savedWrapperPanel.panel();

			grandParent.clearSplitPanel();
			grandParent.split(this.savedSplitIndex, firstPanel, secondPanel);
			container.renamePanel(mainWrapper, this.panelName);
			grandParent.setSplitSize(this.savedFlagOne, this.savedFlagTwo, this.savedRatioOne, this.savedRatioTwo);
		}
		this.billForm.revalidate();
		this.billForm.repaint();
		return true;
	}

}
