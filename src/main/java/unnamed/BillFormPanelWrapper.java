/*
 * Presents another IBillFormPanel behind the same interface and forwards nearly every call to the
 * panel given to the constructor. The constructor also registers the wrapper with that panel as
 * its wrapper. Most forwards first check that the wrapped panel is still set; if it is not, they
 * return a neutral default (null, 0, false, or an empty string for getVisibleWhen), so the wrapper
 * stays usable after detachChildren clears the reference. Some members answer locally instead of
 * forwarding: the wrapper's own identity and type code, tab handling, its on-screen component,
 * ensureVisible, tab order, and a visibility flag kept apart from the wrapped panel's panel
 * visibility. The wrapped-panel reference and that flag are the only state.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EnumDirectionStyle;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Panel that wraps another panel and forwards most calls to it.
 */
public class BillFormPanelWrapper implements IBillFormPanel {
	/**
	 * The one panel this wrapper forwards to. It is set in the constructor and cleared only by
	 * detachChildren, after which every null-checked forward falls back to its default. It is
	 * protected so subclasses can reach it directly.
	 */
	protected IBillFormPanel wrappedPanel = null;
	/**
	 * Visibility held by the wrapper itself, starting true. Only setVisible and isVisible touch
	 * it, and it is independent of the wrapped panel's setPanelVisible and isPanelVisible state.
	 */
	private boolean visible = true;
	
	/**
	 * Stores the panel and then hands it this wrapper through setWrapperPanel, so the inner panel
	 * can reach its wrapper. The panel must be non-null, because the second statement dereferences
	 * it.
	 */
	public BillFormPanelWrapper(IBillFormPanel panel) {
		this.wrappedPanel = panel;
		this.wrappedPanel.setWrapperPanel(this);
	}
	
	/**
	 * Final accessor for the wrapped panel, which is null once detachChildren has run. panel()
	 * returns the same reference but can be overridden.
	 */
	public final IBillFormPanel getWrappedPanel() {
		return this.wrappedPanel;
	}

	@Override
	public IBillFormPanel getWrapperPanel() {
		return this;
	}

	@Override
	public IBillFormPanel getParentPanel() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getParentPanel();
		} else {
			return null;
		}
	}

	@Override
	public boolean isSplitted() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isSplitted();
		} else {
			return false;
		}
	}

	@Override
	public void setParentPanel(IBillFormPanel parent) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setParentPanel(parent);
		}
	}

	@Override
	public void split(int splitType, IBillFormPanel newPanel1, IBillFormPanel newPanel2) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.split(splitType, newPanel1, newPanel2);
		}
	}

	@Override
	public JComponent toComponent() {
		return null;
	}

	@Override
	public void deactivateInplace(IBillFormControl control, boolean isEdit, boolean isRollback, Object value) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.deactivateInplace(control, isEdit, isRollback, value);
		}
	}

	@Override
	public String getPanelName() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getPanelName();
		} else {
			return null;
		}
	}

	@Override
	public void setPanelName(String name) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setPanelName(name);
		}
	}

	@Override
	public IBillFormPanel first() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.first();
		} else {
			return null;
		}
	}

	@Override
	public IBillFormPanel second() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.second();
		} else {
			return null;
		}
	}

	@Override
	public int getRowCount() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getRowCount();
		} else {
			return 0;
		}
	}

	@Override
	public int getColumnCount() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getColumnCount();
		} else {
			return 0;
		}
	}

	@Override
	public int getTabCount() {
		return 0;
	}

	@Override
	public void splitTab(int SplitType, String[] panelNames, IBillFormPanel[] panels) {
	}

	@Override
	public int addTabItem(String title, IBillFormPanel subPanel, int index, boolean isActived) {
		return -1;
	}

	@Override
	public void removePanel(IBillFormPanel child) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.removePanel(child);
		}
	}

	@Override
	public void detachPanel(IBillFormPanel panel) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.detachPanel(panel);
		}
	}

	@Override
	public void setTitle(String title) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setTitle(title);
		}
	}

	@Override
	public String getTitle() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getTitle();
		} else {
			return null;
		}
	}

	@Override
	public void setLayoutInfo(double[] widthSetting, double[] heightSetting) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setLayoutInfo(widthSetting, heightSetting);
		}
	}

	@Override
	public void setResizable(boolean isResizable) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setResizable(isResizable);
		}
	}

	@Override
	public void setSplitSize(boolean isFirstFix, Boolean resizeWeight, float dividerLocation, float resizeWeight2) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setSplitSize(isFirstFix, resizeWeight, dividerLocation, resizeWeight2);
		}
	}

	@Override
	public void addControl(int row, int column, int alignBottom, int alignRight, IBillFormControl control) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.addControl(row, column, alignBottom, alignRight, control);
		}
	}

	@Override
	public void addHeavyComponent(JComponent heavyComponent, boolean isFocusGreedy) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.addHeavyComponent(heavyComponent, isFocusGreedy);
		}
	}

	@Override
	public void removeHeavyComponent(JComponent heavyComponent, boolean paint) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.removeHeavyComponent(heavyComponent, paint);
		}
	}

	@Override
	public int getControlsByLocation(LinkedList locationUnits, boolean hasExternal, boolean hasChild) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getControlsByLocation(locationUnits, hasExternal, hasChild);
		}
		return 0;
	}

	@Override
	public JComponent editComponent(IBillFormControl control, boolean start, Object userObject) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.editComponent(control, start, userObject);
		} else {
			return null;
		}
	}

	@Override
	public void fireComponentPressed(IBillFormControl from) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.fireComponentPressed(from);
		}
	}

	@Override
	public void refreshUI() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.refreshUI();
		}
	}

	@Override
	public void addErrorInfo(String key, String info) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.addErrorInfo(key, info);
		}
	}

	@Override
	public void removeErrorInfo(String key) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.removeErrorInfo(key);
		}
	}

	@Override
	public void removeAllErrorInfo() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.removeAllErrorInfo();
		}
	}

	@Override
	public void updateSplitSize() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.updateSplitSize();
		}
	}

	@Override
	public boolean setPanelVisible(boolean value) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.setPanelVisible(value);
		} else {
			return false;
		}
	}

	@Override
	public boolean isPanelVisible() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isPanelVisible();
		} else {
			return false;
		}
	}

	@Override
	public void foldFirstPanel(boolean fold) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.foldFirstPanel(fold);
		}
	}

	@Override
	public void foldSecondPanel(boolean fold) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.foldSecondPanel(fold);
		}
	}

	@Override
	public void resetPanelFold() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.resetPanelFold();
		}
	}

	@Override
	public boolean isFirstPanelFolded() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isFirstPanelFolded();
		} else {
			return false;
		}
	}

	@Override
	public boolean isSecondPanelFolded() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isSecondPanelFolded();
		} else {
			return false;
		}
	}

	@Override
	public void doPostTabActivation() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.doPostTabActivation();
		}
	}

	@Override
	public void setTabPanelVisible(int i, boolean show) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setTabPanelVisible(i, show);
		}
	}

	@Override
	public void layoutTabPanel() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.layoutTabPanel();
		}
	}

	@Override
	public void moveControl(IBillFormControl control, int r, int c, int rowSpan, int colSpan) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.moveControl(control, r, c, rowSpan, colSpan);
		}
	}

	@Override
	public int getPanelType() {
		return 1;
	}

	@Override
	public IBillFormPanel panel() {
		return this.wrappedPanel;
	}

	@Override
	public void setActivePanel(IBillFormPanel panel) {

	}

	@Override
	public boolean isRowVisible(int row) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isRowVisible(row);
		} else {
			return false;
		}
	}

	@Override
	public boolean isColumnVisible(int Column) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isColumnVisible(Column);
		} else {
			return false;
		}
	}

	@Override
	public void setRowHeight(int row, double size) {
		// This setter and setColumnWidth call the wrapped panel directly with no null check, so
		// they require it to be attached.
		this.wrappedPanel.setRowHeight(row, size);
	}

	@Override
	public void setColumnWidth(int column, double size) {
		this.wrappedPanel.setColumnWidth(column, size);
	}

	@Override
	public int getRowLayoutHeight(int row) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getRowLayoutHeight(row);
		} else {
			return 0;
		}
	}

	@Override
	public int getColumnLayoutWidth(int column) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getColumnLayoutWidth(column);
		} else {
			return 0;
		}
	}

	@Override
	public double getRowHeight(int rowIndex) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getRowHeight(rowIndex);
		} else {
			return 0;
		}
	}

	@Override
	public double getColumnWidth(int colIndex) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getColumnWidth(colIndex);
		} else {
			return 0;
		}
	}

	@Override
	public IBillFormPanel getPanelAt(int index) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getPanelAt(index);
		} else {
			return null;
		}
	}

	@Override
	public IBillFormPanel getVisiblePanelAt(int index) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getVisiblePanelAt(index);
		} else {
			return null;
		}
	}

	@Override
	public void setFocusPanel(IBillFormPanel panel) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setFocusPanel(panel);
		}
	}

	@Override
	public void setBackgroundImage(Image image, String strRenderStyle) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setBackgroundImage(image, strRenderStyle);
		}
	}

	@Override
	public IControlMgr getControlMgr() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getControlMgr();
		} else {
			return null;
		}
	}

	@Override
	public void setSplitVisible(boolean value) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setSplitVisible(value);
		}
	}

	@Override
	public IBillFormControl getEditingControl() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getEditingControl();
		} else {
			return null;
		}
	}

	@Override
	public void merge() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.merge();
		}
	}

	@Override
	public void setAsTabPanel() {

	}

	@Override
	public void cancelTabPanel() {

	}

	@Override
	public void cloneLayout(IBillFormPanel panelSource) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.cloneLayout(panelSource);
		}
	}

	@Override
	public void moveAllControl(IBillFormPanel panelTarget) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.moveAllControl(panelTarget);
		}
	}

	@Override
	public void detachChildren() {
		// Drops the reference without calling the wrapped panel, whose back-reference to this
		// wrapper is not cleared here. From then on the guarded forwards do nothing or return
		// defaults, so detach, clearRef and similar calls must come before this one to reach the
		// inner panel.
		this.wrappedPanel = null;
	}

	@Override
	public void setWrapperPanel(IBillFormPanel panel) {

	}

	@Override
	public void replacePanel(IBillFormPanel oldPanel, IBillFormPanel newPanel) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.replacePanel(oldPanel, newPanel);
		}
	}

	@Override
	public IControlSite getControlSite() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getControlSite();
		} else {
			return null;
		}
	}

	@Override
	public IPanelListener getPanelListener() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getPanelListener();
		} else {
			return null;
		}
	}

	@Override
	public void swapPanel(IBillFormPanel panelFirst, IBillFormPanel panelSecond) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.swapPanel(panelFirst, panelSecond);
		}
	}

	@Override
	public void swapPanel(int FirstIndex, int SecondIndex) {

	}

	@Override
	public void redraw() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.redraw();
		}
	}

	@Override
	public Object getRelationMetaObject() {
		// Getting and setting the meta object call the wrapped panel directly with no null check,
		// so both require it to be attached.
		return wrappedPanel.getRelationMetaObject();
	}

	@Override
	public void setRelationMetaObject(Object relationMetaObject) {
		wrappedPanel.setRelationMetaObject(relationMetaObject);
	}

	@Override
	public Rectangle ensureVisible(IBillFormControl control) {
		// Always returns an empty rectangle at the origin, whatever control is passed; the wrapped
		// panel is not asked for bounds.
		return new Rectangle(0, 0, 0, 0);
	}

	@Override
	public void setBackgroundColor(Color color) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setBackgroundColor(color);
		}
	}

	@Override
	public void setBackGradient(Color color) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setBackGradient(color);
		}
	}

	@Override
	public void setGradientDirection(EnumDirectionStyle enumGradientDirection) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setGradientDirection(enumGradientDirection);
		}
	}

	@Override
	public PaneStyle getTitleBar() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getTitleBar();
		} else {
			return null;
		}
	}

	@Override
	public void setTitleBar(PaneStyle paneStyle) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setTitleBar(paneStyle);
		}
	}

	@Override
	public String getPanelTitle() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getPanelTitle();
		} else {
			return null;
		}
	}

	@Override
	public void setPanelTitle(String panelTitle) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setPanelTitle(panelTitle);
		}
	}

	@Override
	public void applyUI() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.applyUI();
		}
	}

	@Override
	public void setPadding(int top, int right, int bottom, int left) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setPadding(top, right, bottom, left);
		}
	}

	@Override
	public void setBorderStyle(Color color, int thickness) {

	}

	@Override
	public Color getBorderColor() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getBorderColor();
		} else {
			return null;
		}
	}

	@Override
	public int getBorderThickness() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getBorderThickness();
		} else {
			return 0;
		}
	}

	@Override
	public String getPadding() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getPadding();
		} else {
			return null;
		}
	}

	@Override
	public int getTitleHeight() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getTitleHeight();
		} else {
			return 0;
		}
	}

	@Override
	public void setTitleHeight(int titleHeight) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setTitleHeight(titleHeight);
		}
	}

	@Override
	public Font getTitleFont() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getTitleFont();
		} else {
			return null;
		}
	}

	@Override
	public void setTitleFont(Font titleFont) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setTitleFont(titleFont);
		}
	}

	@Override
	public int getTitleMargin() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getTitleMargin();
		} else {
			return 0;
		}
	}

	@Override
	public void setTitleMargin(int titleMargin) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setTitleMargin(titleMargin);
		}
	}

	@Override
	public void flushEndEdit(boolean reset) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.flushEndEdit(reset);
		}
	}

	@Override
	public void clearEditorComponent() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.clearEditorComponent();
		}
	}

	@Override
	public void clearRef() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.clearRef();
		}
	}

	@Override
	public IBillFormControl cloneControl() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.cloneControl();
		} else {
			return null;
		}
	}

	@Override
	public void correctFocus() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.correctFocus();
		}
	}

	@Override
	public void detach() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.detach();
		}
	}

	@Override
	public void endEdit(boolean isEdit, boolean isRollback, Object value) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.endEdit(isEdit, isRollback, value);
		}
	}

	@Override
	public void ensureHeavy() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.ensureHeavy();
		}
	}

	@Override
	public void ensureLite() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.ensureLite();
		}
	}

	@Override
	public void flushSetting() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.flushSetting();
		}
	}

	@Override
	public int getBottom() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getBottom();
		} else {
			return 0;
		}
	}

	@Override
	public IBillFormControl getBuddyControl() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getBuddyControl();
		} else {
			return null;
		}
	}

	@Override
	public String getCaption() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getCaption();
		} else {
			return null;
		}
	}

	@Override
	public String getDataCaption() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getDataCaption();
		} else {
			return null;
		}
	}

	@Override
	public int getColumnSpan() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getColumnSpan();
		} else {
			return 0;
		}
	}

	@Override
	public Font getControlFont() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getControlFont();
		} else {
			return null;
		}
	}

	@Override
	public int getControlHorizontalAlignment() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getControlHorizontalAlignment();
		} else {
			return 0;
		}
	}

	@Override
	public int getControlVerticalAlignment() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getControlVerticalAlignment();
		} else {
			return 0;
		}
	}

	@Override
	public String getFieldCaption() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getFieldCaption();
		} else {
			return null;
		}
	}

	@Override
	public String getKey() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getKey();
		} else {
			return null;
		}
	}

	@Override
	public int getLeft() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getLeft();
		} else {
			return 0;
		}
	}

	@Override
	public IBillFormControl getNextControl() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getNextControl();
		} else {
			return null;
		}
	}

	@Override
	public int getOverlapIndex() {
		// The overlap index and the span getters come from the wrapped panel, or 0 when detached.
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getOverlapIndex();
		} else {
			return 0;
		}
	}

	@Override
	public IBillFormPanel getOwnerPanel() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getOwnerPanel();
		} else {
			return null;
		}
	}

	@Override
	public Object getRelationMetaField() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getRelationMetaField();
		} else {
			return null;
		}
	}

	@Override
	public JComponent getRendererComponent(int selectRow, int column, int row, int rowLayoutHeight) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getRendererComponent(selectRow, column, row, rowLayoutHeight);
		} else {
			return null;
		}
	}

	@Override
	public int getRight() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getRight();
		} else {
			return 0;
		}
	}

	@Override
	public int getRowSpan() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getRowSpan();
		} else {
			return 0;
		}
	}

	@Override
	public int getTop() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getTop();
		} else {
			return 0;
		}
	}

	@Override
	public IUnitType getType() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getType();
		} else {
			return null;
		}
	}

	@Override
	public boolean isBuddyControl() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isBuddyControl();
		} else {
			return false;
		}
	}

	@Override
	public boolean isEnable() {
		// This and the other boolean flag queries around it each fall back to false when detached,
		// so a detached wrapper reads as disabled, unselected, hidden and not a grid.
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isEnable();
		} else {
			return false;
		}
	}

	@Override
	public boolean isExtSelected() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isExtSelected();
		} else {
			return false;
		}
	}

	@Override
	public boolean isExtVisible() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isExtVisible();
		} else {
			return false;
		}
	}

	@Override
	public boolean isGrid() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isGrid();
		} else {
			return false;
		}
	}

	@Override
	public boolean isTreeGrid() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isTreeGrid();
		} else {
			return false;
		}
	}

	@Override
	public boolean isInplaceEnable() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isInplaceEnable();
		} else {
			return false;
		}
	}

	@Override
	public boolean isLabel() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isLabel();
		} else {
			return false;
		}
	}

	@Override
	public boolean isLiteComponent() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isLiteComponent();
		} else {
			return false;
		}
	}

	@Override
	public boolean isSelected() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.isSelected();
		} else {
			return false;
		}
	}

	@Override
	public IInplaceComponent newEditorComponent(boolean addToList) {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.newEditorComponent(addToList);
		} else {
			return null;
		}
	}

	@Override
	public void rebuild() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.rebuild();
		}
	}

	@Override
	public void recall() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.recall();
		}
	}

	@Override
	public void reset() {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.reset();
		}
	}

	@Override
	public void setColumnSpan(int colspan) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setColumnSpan(colspan);
		}
	}

	@Override
	public void setEnable(boolean enable) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setEnable(enable);
		}
	}

	@Override
	public void setExtSelected(boolean selected) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setExtSelected(selected);
		}
	}

	@Override
	public void setExtVisible(boolean visible) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setExtVisible(visible);
		}
	}

	@Override
	public void setFieldCaption(String caption) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setFieldCaption(caption);
		}
	}

	@Override
	public void setInitFocusMark(boolean mark) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setInitFocusMark(mark);
		}
	}

	@Override
	public void setKey(String key) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setKey(key);
		}
	}

	@Override
	public void setLeft(int left) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setLeft(left);
		}
	}

	@Override
	public void setNextControl(IBillFormControl control) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setNextControl(control);
		}
	}

	@Override
	public void setOverlapIndex(int overlapIndex) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setOverlapIndex(overlapIndex);
		}
	}

	@Override
	public void setOwnerPanel(IBillFormPanel panel) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setOwnerPanel(panel);
		}
	}

	@Override
	public void setPosition(int left, int top, int right, int bottom) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setPosition(left, top, right, bottom);
		}
	}

	@Override
	public void setRelationMetaField(Object relationField) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setRelationMetaField(relationField);
		}
	}

	@Override
	public void setRowSpan(int rowspan) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setRowSpan(rowspan);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setSelected(selected);
		}
	}

	@Override
	public void setTop(int top) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setTop(top);
		}
	}

	@Override
	public JComponent toFocusComponent() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.toFocusComponent();
		} else {
			return null;
		}
	}

	@Override
	public boolean isPanel() {
		return true;
	}

	@Override
	public String getVisibleWhen() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getVisibleWhen();
		} else {
			return "";
		}
	}

	@Override
	public void setVisibleWhen(String visibleExpr) {
		if (this.wrappedPanel != null) {
			this.wrappedPanel.setVisibleWhen(visibleExpr);
		}
	}

	@Override
	public IHostComponent getEditingComponent() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getEditingComponent();
		} else {
			return null;
		}
	}

	@Override
	public IInplaceComponent getInplaceComponent() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.getInplaceComponent();
		} else {
			return null;
		}
	}

	@Override
	public IBillFormControl findFirstGrid() {
		if (this.wrappedPanel != null) {
			return this.wrappedPanel.findFirstGrid();
		} else {
			return null;
		}
	}

	@Override
	public int getTabOrder() {
		return -1;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;

	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	@Override
	public boolean isFocusable() {
		return this.wrappedPanel.isFocusable();
	}

	@Override
	public String toHTML(IBillViewer bv, boolean isPrint) {
		return wrappedPanel.toHTML(bv, isPrint);
	}

	@Override
	public void setBorder(Border border) {
		wrappedPanel.setBorder(border);
	}

	@Override
	public Dimension getPreferredSize() {
		return wrappedPanel.getPreferredSize();
	}

	@Override
	public void activate() {
		wrappedPanel.activate();
	}
}
