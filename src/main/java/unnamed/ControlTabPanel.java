/*
 * Shows bill-form panels as tabs of a BillFormTabPane placed inside a BillFormTabPanelHost laid
 * out by TopBottomLayout. toComponent returns the host, so border, cursor, font, visibility,
 * graphics and repaint calls go to it and not to the tab pane. The inherited panels list and the
 * tab pane are kept in step: layoutTabPanel rebuilds the tabs from the visible panels, and
 * replacePanel and both swapPanel methods change the list slot and the tab at the same index
 * together. Outside user mode a TabDragHandler receives the tab pane's mouse events, and paintTabs
 * outlines the panel when it is active.
 */
package unnamed;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IPanelContainer;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billform.panel.IPanelHostImpl;
import com.vellelia.myerp.billform.panel.ITabPanel;
import com.vellelia.myerp.common.ui.KeyStrokeUtil;
import com.vellelia.myerp.skin.windows.WindowsTabbedPaneUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

final public class ControlTabPanel extends BillFormTabPanel {

	/**
	 * Host returned by toComponent; it holds the tab pane and, after applyUI runs with a title
	 * label, that label too.
	 */
	private BillFormTabPanelHost panelContainer2 = null;

	/**
	 * Its insets and header height are copied from the padding and title settings by setPadding
	 * and applyUI.
	 */
	private TopBottomLayout paddingLayout = null;

	private TabDragHandler dragHandler = null;
	private BillFormTabPane tabbedPane = null;

	/**
	 * Created by the first non-empty setPanelTitle and added to the host by applyUI.
	 */
	private HighlightLabel titleLabel = null;

	public ControlTabPanel(IControlMgr designer, IPanelListener panelListener, IControlSite controlSite,
			IPanelContainer panelContainer) {
		super(designer, panelListener, controlSite, panelContainer);
		// The cast relies on the inherited tabPanel being a BillFormTabPane, the type
		// createTabPanel builds, so tabbedPane and tabPanel name the same object.
		tabbedPane = (BillFormTabPane) tabPanel;
		this.panelContainer2 = new BillFormTabPanelHost(this);
		paddingLayout = new TopBottomLayout();
		panelContainer2.setLayout(paddingLayout);
		// The tab pane goes in with constraint 1, while applyUI adds the title label with
		// constraint 0 and sets headerHeight for it.
		panelContainer2.add(tabbedPane, new Integer(1));
		// Tab dragging is wired only when the site is not in user mode, so dragHandler stays null
		// otherwise.
		if (!this.controlSite.isUserMode()) {
			dragHandler = new TabDragHandler(this);
			tabbedPane.addMouseListener(dragHandler);
			tabbedPane.addMouseMotionListener(dragHandler);
		}
		this.panelContainer2.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	protected final ITabPanel createTabPanel() {
		return new BillFormTabPane();
	}

	@Override
	public final int indexAt(Object tabbedPaneObj, Point p) {
		// Only the tab pane this object owns is hit-tested, and any other object gives -1. Each
		// branch scans the tabs in order and returns the first whose bounds contain p. A point
		// inside the second tab gives 1, and a point outside all tabs gives -1.
		if (tabbedPaneObj == tabPanel) {
			if (BillFormSkin.useSkin) {
				// The skinned UI fills a rectangle the caller supplies, so one rectangle is reused
				// for every tab. The Basic UI returns a new rectangle for each tab.
				WindowsTabbedPaneUI ui = (WindowsTabbedPaneUI) tabbedPane.getUI();
				Rectangle clipRect = new Rectangle(-1, -1, -1, -1);
				int count = getTabCount();
				for (int i = 0; i < count; i++) {
					ui.getTabBounds(i, clipRect);
					if (clipRect.contains(p)) {
						return i;
					}
				}
				return -1;
			} else {
				BasicTabbedPaneUI ui = (BasicTabbedPaneUI) tabbedPane.getUI();
				int count = getTabCount();
				for (int i = 0; i < count; i++) {
					Rectangle r = ui.getTabBounds(tabbedPane, i);
					if (r.contains(p)) {
						return i;
					}
				}
				return -1;
			}
		} else {
			return -1;
		}
	}

	@Override
	public final Rectangle getTabBounds(int index) {
		WindowsTabbedPaneUI ui = (WindowsTabbedPaneUI) tabbedPane.getUI();
		Rectangle r = new Rectangle(-1, -1, -1, -1);
		ui.getTabBounds(index, r);
		return r;
	}

	@Override
	public int getSelectedIndex() {
		return tabPanel.getSelectedIndex();
	}

	@Override
	public void updateSelectedIndex(int selIndex) {
		// The base class records the index first, and then the visible tab pane is moved to it.
		super.updateSelectedIndex(selIndex);
		tabPanel.setSelectedIndex(selIndex);
	}

	@Override
	protected void onPanelsChanged() {
		tabbedPane.addChangeListener(new TabChangeListener4(this));
	}

	@Override
	public JComponent toComponent() {
		return panelContainer2;
	}

	@Override
	public void setTabTitle(int index, String title) {
		// Every '&' is stripped from the title. The mnemonic is the stripped-title character at
		// the first '&' position, so "&File" gives 'F' underlined at 0. Without '&', or when only
		// '&'s follow the first one, both mnemonic settings are cleared with -1.
		int mnemonicIndex = title.indexOf('&');
		super.setTabTitle(index, title);
		String realTitle = title.replaceAll("&", "");
		if (mnemonicIndex != -1 && mnemonicIndex < realTitle.length()) {
			char c = realTitle.charAt(mnemonicIndex);
			int mnemonic = KeyStrokeUtil.getKeyCode(c + "");
			tabbedPane.setMnemonicAt(index, mnemonic);
			tabbedPane.setDisplayedMnemonicIndexAt(index, mnemonicIndex);
		} else {
			tabbedPane.setMnemonicAt(index, -1);
			tabbedPane.setDisplayedMnemonicIndexAt(index, -1);
		}
	}

	@Override
	public int insertTabPanel(String title, IBillFormPanel panel, int index) {
		// Unlike setTabTitle, the mnemonic here is the raw-title character right after the first
		// '&', displayed at the '&' position, so "&File" gives 'F' at 0. With no '&', or with '&'
		// as the last character, the tab's mnemonic is left untouched.
		int mnemonicIndex = title.indexOf('&');
		int realIndex = super.insertTabPanel(title, panel, index);
		if (mnemonicIndex != -1 && (mnemonicIndex + 1) < title.length()) {
			char c = title.charAt(mnemonicIndex + 1);
			int mnemonic = KeyStrokeUtil.getKeyCode(c + "");
			tabbedPane.setMnemonicAt(realIndex, mnemonic);
			tabbedPane.setDisplayedMnemonicIndexAt(realIndex, mnemonicIndex);
		}
		return realIndex;
	}

	@Override
	public void layoutTabPanel() {
		// notifying is off for the whole rebuild and is turned back on at the end, so removing and
		// re-adding the tabs runs with it off.
		notifying = false;
		IBillFormPanel selectedPanel = null;
		Component selectedComponent;
		// The selected panel is recovered through its host component so that it can be reselected
		// after the rebuild.
		if ((selectedComponent = tabbedPane.getSelectedComponent()) != null) {
			IPanelHostImpl selectedComponentHost = (IPanelHostImpl) selectedComponent;
			selectedPanel = selectedComponentHost.getPanel();
		}
		// The tabs are rebuilt from scratch: each visible panel is appended (index -1) in list
		// order, and hidden panels get no tab.
		tabPanel.removeAll();
		boolean selected = false;
		for (IBillFormPanel panel : (ArrayList<IBillFormPanel>) panels) {
			if (panel.isPanelVisible()) {
				insertTabPanel(panel.getTitle(), panel, -1);
				if (panel == selectedPanel) {
					selected = true;
				}
			}
		}
		// Reselect only when the old selection's panel was reinserted; otherwise the tab pane
		// keeps whatever selection the rebuild left.
		if (selected)
			tabbedPane.setSelectedComponent(selectedComponent);
		notifying = true;
	}

	@Override
	public void replacePanel(IBillFormPanel oldPanel, IBillFormPanel newPanel) {
		if (oldPanel != null) {
			panelContainer.removePanel(oldPanel);
			oldPanel.setParentPanel(null);
		}
		if (newPanel != null)
			panelContainer.addPanel(newPanel);

		notifying = false;

		// From here oldPanel must be in panels and both panels must be non-null, because both are
		// used. The new tab takes the old panel's index, title and relation meta object, and is
		// then selected.
		int index = panels.indexOf(oldPanel);
		panels.set(index, newPanel);
		String title = oldPanel.getTitle();
		tabbedPane.remove(index);

		tabbedPane.insertTab(title, null, newPanel.toComponent(), null, index);
		newPanel.setTitle(title);
		newPanel.setParentPanel(this);
		newPanel.panel().setRelationMetaObject(oldPanel.panel().getRelationMetaObject());
		tabbedPane.setSelectedComponent(newPanel.toComponent());
		notifying = true;

	}

	@Override
	public void swapPanel(IBillFormPanel panel1, IBillFormPanel panel2) {
		// Each panel's position in panels is used as its tab index, so the list and the tabs must
		// line up.
		int index1 = panels.indexOf(panel1);
		int index2 = panels.indexOf(panel2);

		// Both tabs are emptied first so that no component sits in two tabs during the exchange.
		tabbedPane.setComponentAt(index1, null);
		tabbedPane.setComponentAt(index2, null);

		tabbedPane.setComponentAt(index1, panel2.toComponent());
		// Titles move with the components and panels is updated to match, so index1 ends with
		// panel2 and index2 with panel1.
		tabPanel.setTitleAt(index1, panel2.getTitle());
		panels.set(index1, panel2);

		tabbedPane.setComponentAt(index2, panel1.toComponent());
		tabPanel.setTitleAt(index2, panel1.getTitle());
		panels.set(index2, panel1);

		panelContainer2.revalidate();
		panelContainer2.repaint();

	}

	@Override
	public void swapPanel(int index1, int index2) {
		// Same exchange, keyed by index; both indexes must be valid in panels.
		IBillFormPanel panel1 = (IBillFormPanel) panels.get(index1);
		IBillFormPanel panel2 = (IBillFormPanel) panels.get(index2);

		tabbedPane.setComponentAt(index1, null);
		tabbedPane.setComponentAt(index2, null);

		tabbedPane.setComponentAt(index1, panel2.toComponent());
		tabbedPane.setTitleAt(index1, panel2.getTitle());
		panels.set(index1, panel2);

		tabbedPane.setComponentAt(index2, panel1.toComponent());
		tabPanel.setTitleAt(index2, panel1.getTitle());
		panels.set(index2, panel1);

		panelContainer2.revalidate();
		panelContainer2.repaint();

	}

	@Override
	public final void redraw() {
		panelContainer2.repaint();
	}

	@Override
	public Rectangle ensureVisible(IBillFormControl c) {
		Rectangle r = null;

		// Panels are asked in order, and the first non-null answer stops the search. That answer
		// is then replaced by the host's bounds, which are scrolled into view and returned; null
		// means no panel holds c.
		for (IBillFormPanel panel : (ArrayList<IBillFormPanel>) panels) {
			if ((r = panel.ensureVisible(c)) != null)
				break;
		}
		if (r != null) {
			r = panelContainer2.getBounds();
			panelContainer2.scrollRectToVisible(r);
		}
		return r;
	}

	@Override
	public final void setBackgroundColor(Color color) {
		tabbedPane.setBackground(color);
	}

	@Override
	public void applyUI() {
		// Nothing happens before the layout exists. The padding fields become the layout insets,
		// and the title label is added with constraint 0 under a header height of titleHeight.
		if (this.paddingLayout != null) {
			this.paddingLayout.topInset = this.paddingTop;
			this.paddingLayout.rightInset = this.paddingRight;
			this.paddingLayout.bottomInset = this.paddingBottom;
			this.paddingLayout.leftInset = this.paddingLeft;

			if (this.titleLabel != null) {
				panelContainer2.add(this.titleLabel, new Integer(0));
				this.paddingLayout.headerHeight = this.titleHeight;
				// A null font or a titleMargin of 0 leaves the label's current font or left border
				// as it is.
				if (this.titleFont != null) {
					this.titleLabel.setFont(this.titleFont);
				}
				if (this.titleMargin != 0) {
					this.titleLabel.setLeftBorderWidth(this.titleMargin);
				}
			}
		}

	}

	@Override
	final public void setBorderStyle(Color color, int width) {
		this.panelContainer2.setBorder(BorderFactory.createLineBorder(color, width));
	}

	@Override
	final public void setPadding(int top, int right, int bottom, int left) {
		// super stores the padding, and the layout mirrors it at once so the next layout pass uses
		// it.
		super.setPadding(top, right, bottom, left);
		if (this.paddingLayout != null) {
			this.paddingLayout.topInset = top;
			this.paddingLayout.rightInset = right;
			this.paddingLayout.bottomInset = bottom;
			this.paddingLayout.leftInset = left;
		}
	}

	@Override
	final public void setPanelTitle(String title) {
		// Null or empty titles are ignored; the label is made only once, on the first usable
		// title.
		if (title != null && !"".equals(title)) {
			super.setPanelTitle(title);
			if (this.titleLabel == null) {
				this.titleLabel = new HighlightLabel(title);
			}
		}
	}

	@Override
	final public Font getControlFont() {
		return panelContainer2.getFont();
	}

	@Override
	public final void paintTabs(Graphics g) {
		// Design mode only: when this is the active panel, an outline is drawn just inside the
		// host, from 0,0 to width-1,height-1.
		if (!controlSite.isUserMode()) {
			if (this.panelListener.getActivePanel() == this)
				ResizeHandles.drawSelectedRect(g, 0, 0, panelContainer2.getWidth() - 1, panelContainer2.getHeight() - 1);
		}

	}

	@Override
	public boolean isFocusable() {
		return panelContainer2.isFocusable();
	}

	@Override
	public boolean isVisible() {
		return panelContainer2.isVisible();
	}

	@Override
	public void setVisible(boolean visible) {
		// Both the base state and the host are updated, and isVisible reads the host.
		super.setVisible(visible);
		panelContainer2.setVisible(visible);
	}

	@Override
	public final void setTabCursor(Cursor defaultCursor) {
		panelContainer2.setCursor(defaultCursor);

	}

	@Override
	public void refreshTabs() {
		panelContainer2.repaint();
	}

	@Override
	public final Graphics getTabGraphics() {
		return panelContainer2.getGraphics();
	}

	@Override
	public final Color getTabColor() {
		return panelContainer2.getBackground();
	}

	@Override
	public final void setBorder(Border border) {
		panelContainer2.setBorder(border);
	}

}
