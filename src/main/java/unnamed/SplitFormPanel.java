/*
 * Split holder for two bill form panels that folds by showing or hiding the panels instead of
 * moving a divider. Each of the three fold methods sets the visibility of both panels and then
 * notifies the listener, if one was given. Nothing is drawn here: toComponent returns null, the
 * orientation is always vertical, neither side reports as folded, and the layout, divider and
 * setter calls are empty. Two split distances are kept, with a default filled in for each one
 * passed as null.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.ISplitPanelListener;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.IPanelSplitPanel;
import com.vellelia.myerp.billform.split.BillSplitDistance;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Panel拆分框的简单实现，折叠时只切换两个面板的可见性
 */
public final class SplitFormPanel implements IPanelSplitPanel {

	/**
	 * The fold methods call both panels without a null check, so both must be set.
	 */
	private IBillFormPanel firstPanel = null;
	private IBillFormPanel secondPanel = null;
	private ISplitPanelListener listener = null;
	/**
	 * Index 0 holds the first distance and index 1 the second.
	 */
	private BillSplitDistance[] distances = new BillSplitDistance[2];

	public SplitFormPanel(int orientation, BillSplitDistance first,
			BillSplitDistance second, IBillFormPanel firstPanel,
			IBillFormPanel secondPanel, ISplitPanelListener l) {
		this.firstPanel = firstPanel;
		this.secondPanel = secondPanel;

		// Filling in a default for a null distance keeps both array slots non-null.
		if (first == null)
			first = new BillSplitDistance(false, -1, 0.5);

		if (second == null)
			second = new BillSplitDistance(false, -1, 0.5);

		this.distances[0] = first;
		this.distances[1] = second;

		this.listener = l;
	}

	@Override
	public void doLayout() {
	}

	@Override
	public void setFirstComponent(IBillFormPanel com) {
	}

	@Override
	public void setSecondComponent(IBillFormPanel com) {
	}

	@Override
	public Component toComponent() {
		return null;
	}

	@Override
	public void revalidate() {
	}

	@Override
	public void foldFirst() {

		// Folding the first side hides it and shows the second. For example, foldFirst followed by
		// resetFold leaves both panels visible.
		this.firstPanel.setPanelVisible(false);
		this.secondPanel.setPanelVisible(true);
		// The listener is optional; when set, it hears about every fold change.
		if (this.listener != null) {
			this.listener.fireSplitPanelChanged();
		}
	}

	@Override
	public boolean isFirstFold() {
		return false;
	}

	@Override
	public boolean isDividerVisible() {
		return false;
	}

	@Override
	public void foldSecond() {
		this.firstPanel.setPanelVisible(true);
		this.secondPanel.setPanelVisible(false);
		if (this.listener != null) {
			this.listener.fireSplitPanelChanged();
		}
	}

	@Override
	public int getOrientation() {
		return JSplitPane.VERTICAL_SPLIT;
	}

	@Override
	public boolean isSecondFold() {
		return false;
	}

	@Override
	public void resetFold() {
		this.firstPanel.setPanelVisible(true);
		this.secondPanel.setPanelVisible(true);
		if (this.listener != null) {
			this.listener.fireSplitPanelChanged();
		}
	}

	@Override
	public void setAutoscrolls(boolean b) {
	}

	@Override
	public void setDividerSpan(int span) {
	}

	@Override
	public void setDividerVisible(boolean visible) {
	}

	@Override
	public void setOneTouchExpandable(boolean oneTouchExpandable) {
	}

	@Override
	public void setOrientation(int orientation) {
	}

	@Override
	public void setPanel(BillFormPanel panel) {
	}

	@Override
	public void setResizable(boolean resizable) {
	}

	@Override
	public void setSplitDistance(BillSplitDistance first, BillSplitDistance second) {
	}
}
