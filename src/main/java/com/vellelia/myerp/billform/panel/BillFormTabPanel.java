/*
 * Presents an ITabPanel component as a bill-form panel that shows one child panel per tab. It also
 * answers the control-side calls (grid position, spans, selection and visibility bits) from stored
 * fields or fixed defaults. Each child is held twice, in the tab component and in the panels list,
 * and splitTab, addTabItem and removePanel update both so their indices stay aligned. addTabItem,
 * removePanel and setActivePanel refresh a cached selectedIndex after changing the selection;
 * activate and findFirstGrid read that cache to reach the current child. Most layout, editing and
 * styling calls are empty or return null, zero or false.
 */
package com.vellelia.myerp.billform.panel;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IPanelContainer;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EnumDirectionStyle;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.border.Border;

import unnamed.PaneStyle;
import unnamed.TabPanelImpl;

public class BillFormTabPanel implements IBillFormPanel{
	/**
	 * Containing panel; insertTabPanel sets this object as the parent of every child it adds.
	 */
	private IBillFormPanel parentPanel = null;
	private String panelName;
	private String title;
	public IPanelListener panelListener = null;
	protected IControlSite controlSite = null;
	private IControlMgr controlMgr = null;
	/**
	 * Child panels in tab order, parallel to the tab component's own list. It is null until the
	 * first splitTab or addTabItem and null again after clearRef, so countPanels, updateSplitSize
	 * and toHTML need it to exist.
	 */
	protected ArrayList panels =null;
	private boolean panelVisible = true;
	
	public int currentIndex = -1;

  /**
   * Built once in the constructor through createTabPanel and never replaced; getPanelAt,
   * getTabCount and the selection calls all go through it.
   */
  protected ITabPanel tabPanel = null;

  /**
   * Cached copy of the tab component's selection, refreshed only when this class selects or removes a tab.
   * Starts at 0, not -1, so activate() and findFirstGrid() go to the first tab before anything is
   * selected.
   */
  private int selectedIndex = 0;
  
  private Object relationMetaObject = null;

  private PaneStyle titleBar = null;
  
  protected int paddingTop = 0;

  protected int paddingRight = 0;
  
  protected int paddingBottom = 0;
  
  protected int paddingLeft = 0;
  
 /**
  * 面板标题
  */
  private String panelTitle = null;
  
  protected int titleHeight = 0;
  
  protected Font titleFont = null;
  
  
  protected int titleMargin = 0;
	
  /**
   * Grid cell and spans are set by setPosition or the single setters, and getBottom and getRight
   * derive the last row and column from them.
   */
  private int top = 0;

  private int left = 0;

  private int rowSpan = 0;

  private int columnSpan = 0;

  /**
   * Bit 1 is the plain selected flag and bit 2 the extended one; setSelected writes both,
   * setExtSelected only bit 2.
   */
  private int selectionFlags = 0;

  /**
   * 7 has bits 1, 2 and 4 set, so isExtVisible is true until setExtVisible(false) clears bit 4.
   */
  private int visibilityFlags = 7;
  
  /**
   *  如果是根据公式显示，那么当前Control显示的公式
   */
  private String visibleWhen = "";
  
  private IBillFormPanel ownerPanel = null;
  
	/**
	 * The collaborators are stored before createTabPanel runs. Because that call happens during
	 * construction, an override sees any subclass fields still at their default values.
	 */
	public BillFormTabPanel(IControlMgr ctrlMgr, IPanelListener plistener, IControlSite controlSite, IPanelContainer panelContainer)  {
		super();
		this.controlMgr = ctrlMgr;
		this.controlSite = controlSite;
		this.panelListener = plistener;
		this.panelContainer = panelContainer;
		tabPanel = createTabPanel();
	}
	
	/**
	 * Subclasses can override this to supply another ITabPanel implementation.
	 */
	protected ITabPanel createTabPanel() {
		return new TabPanelImpl();
	}
	
	public int indexAt(Object source,Point p) {
		return -1;
	}

	public Rectangle getTabBounds(int index){
		return null;
	} 
	
	@Override
	public IPanelListener getPanelListener() {
		return panelListener;
	}
	
	public int getSelectedIndex(){
		return selectedIndex;
	}
	
    /**
     * Writes only the cache; the tab component's selection is left as it is.
     */
    public void updateSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
  }
    
    /**
     * Takes the child at newPanelIndex, finds its first grid and reports the grid's index and the
     * inner grid's selected row to the listener. When the child has no grid, nothing is fired.
     */
    public final void restoreGridStatus(int newPanelIndex){
		IBillFormPanel panel = getPanelAt(newPanelIndex);
		IBillFormControl control = panel.findFirstGrid();
		if(control == null) return;
		// findFirstGrid is expected to return a ControlGrid2 here; any other control type makes
		// this cast throw ClassCastException.
		ControlGrid2 gridCtrl = (ControlGrid2)control;
		BillFormGrid2 innerGrid = gridCtrl.getGrid();
		int rowIndex = gridCtrl.getGridIndex();
		int gridRowIndex = innerGrid.getSelectedRow();
		// The grid values are read before this check, so a missing listener only skips the event.
		if(this.panelListener == null) return;
		this.panelListener.fireRestoreGridStatus(rowIndex, gridRowIndex);
	}
    

	@Override
	public IBillFormPanel getPanelAt(int index) {
		return this.tabPanel.getPanelAt(index);
	}

	@Override
	public IBillFormPanel getParentPanel() {
		 return this.parentPanel;
	}

	@Override
	public boolean isSplitted() {
		return false;
	}

	@Override
	public void setParentPanel(IBillFormPanel parentPanel) {
		this.parentPanel = parentPanel;		
	}

	@Override
	public void split(int orientation, IBillFormPanel firstPanel,
			IBillFormPanel secondPanel) {
		
	}



	@Override
	public JComponent toComponent() {
		return null;
	}

	@Override
	public void deactivateInplace(IBillFormControl control, boolean accept,
			boolean refreshEditing, Object externalParams) {
		
	}

	
	@Override
	public String getPanelName() {
		return this.panelName;
	}
	
	@Override
	public void setPanelName(String name){
		this.panelName = name;
	}

	@Override
	public IBillFormPanel first() {
		return null;
	}

	@Override
	public IBillFormPanel second() {
		return null;
	}

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public int getColumnCount() {
		return 0;
	}
	
	@Override
	public int getTabCount() {
		return this.tabPanel.getTabCount();
	}
	
	/**
	 * Counts the panels list, not the tab component.
	 */
	public final int countPanels(){
		return panels.size();
	}
	
	public final IBillFormPanel getChildPanel(int index) {
		return (IBillFormPanel)panels.get(index);
	}
	
	/**
	 * Called by splitTab after all children are added, and by addTabItem when it first creates the
	 * list; the default does nothing.
	 */
	protected void onPanelsChanged() {
	}
	/**
	 * Replaces all tabs at once. tabTitle must have at least as many entries as childPanels,
	 * because entry i is read for child i. Unlike addTabItem, this does not register the children
	 * with panelContainer.
	 */
	@Override
	public void splitTab(int panelID, String tabTitle[], IBillFormPanel childPanels[]) {
		if (tabPanel.getPanelCount()>0){
			tabPanel.removeAll();
		}
		// A fresh list replaces any earlier one, so the list matches the tab component once the
		// old tabs are removed.
		panels = new ArrayList();
		for (int i = 0, n = childPanels.length; i < n; i++){
			IBillFormPanel childPanel = childPanels[i];
			insertTabPanel(tabTitle[i], childPanel,-1);
			panels.add(childPanel);
		}
		onPanelsChanged();
	}
	
	/**
	 * Registry of panels: addTabItem adds to it and removePanel removes from it.
	 */
	protected IPanelContainer panelContainer = null;
	
	@Override
	public int addTabItem(String title, IBillFormPanel panel, int index, boolean needActive) {
		// Registration happens before the tab is created, so the container knows the panel even if
		// the later steps throw.
		if(panel!=null){
	       		panelContainer.addPanel(panel);
	       }
		// onPanelsChanged fires only when the list is first created, before the new panel is
		// added.
		if(panels==null){
			panels = new ArrayList();
			onPanelsChanged();
		}	
		int newIndex = -1;
		// For example, with three tabs an index of -1 appends the panel and returns 3.
		if(index==-1){
			insertTabPanel(title,panel,index);
			panels.add(panel);
			newIndex = panels.size()-1;
		}
		else{
			// An explicit index inserts at the same spot in both the tab component and the list.
			// For example, index 1 with three tabs shifts the old tabs 1 and 2 to 2 and 3. An
			// index past the list size makes panels.add throw IndexOutOfBoundsException after the
			// tab has already been inserted.
			insertTabPanel(title,panel,index);
			panels.add(index,panel);
			newIndex = index;
		}
		// The cache is re-read from the tab component, because selecting by component does not say
		// which index it landed on.
		if(needActive){
			tabPanel.setSelectedComponent(panel);
			updateSelectedIndex(tabPanel.getSelectedIndex());
		}
		return newIndex;
	}

	@Override
	public void removePanel(IBillFormPanel panelImpl) {
		if(panelImpl!=null){
       		// The container and the parent link use panelImpl.panel(), which may differ from
       		// panelImpl itself; detachPanel also clears the parent on panelImpl.
       		panelContainer.removePanel(panelImpl.panel());
       		panelImpl.panel().setParentPanel(null);
			// notifying stays false while the tab is removed and the selection is re-read, then
			// goes back to true.
			notifying = false;
			tabPanel.remove(panelImpl);
			panels.remove(panelImpl);
			// Removing a tab can move the selection, so the cache is refreshed after both the tab
			// component and the list have dropped the panel.
			updateSelectedIndex(tabPanel.getSelectedIndex());
			notifying = true;
		}
	}

	@Override
	public void detachPanel(IBillFormPanel panelImpl) {
		// Besides removePanel's cleanup, this also clears the parent link on panelImpl itself, not
		// only on panelImpl.panel().
		removePanel(panelImpl);
		if(panelImpl!=null){
			panelImpl.setParentPanel(null);
		}
	}

	@Override
	public int getControlsByLocation(LinkedList list, boolean isTraverseControl,
			boolean isControlVisible) {
		// Uses the tab component's live selection rather than the cached selectedIndex. When
		// nothing is selected (-1), it returns 0 and leaves the list untouched.
		int idx = tabPanel.getSelectedIndex();
		if(idx >= 0) {
			IBillFormPanel tabPanel = getPanelAt(idx);
			return tabPanel.getControlsByLocation(list, isTraverseControl, isControlVisible);
		}
		return 0;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public void setLayoutInfo(double[] rc, double[] rw) {
		
	}

	@Override
	public void setResizable(boolean resize) {
		
	}

	@Override
	public void setSplitSize(final boolean isVerticalDivider,final Boolean isShowDivider, final float vsplitDistance, final float hsplitDistance) {
		
	}

	@Override
	public void addControl(final int left, final int top, final int width, final int height,final IBillFormControl control) {
		
	}

	@Override
	public void addHeavyComponent(JComponent component, boolean isFromSubPanel) {
	}

	@Override
	public void removeHeavyComponent(JComponent component, boolean isFromSubPanel) {
	}

	@Override
	public JComponent editComponent(IBillFormControl ctrl, boolean focus, Object context) {
		return null;
	}

	@Override
	public void fireComponentPressed(IBillFormControl control) {
		
	}
	@Override
	public void refreshUI() {
		
	}
	@Override
	public void addErrorInfo(String errorFieldKey, String errorInfo) {
		
	}

	@Override
	public void removeErrorInfo(String errorFieldKey) {
		
	}

	@Override
	public void removeAllErrorInfo() {
		
	}

	@Override
	public void updateSplitSize() {
		for(Iterator iter = panels.iterator();iter.hasNext();){
			IBillFormPanel panelImpl = (IBillFormPanel)iter.next();
			panelImpl.updateSplitSize();
		}
		
	}

	@Override
	public boolean setPanelVisible(boolean visible) {
		// Returns true only when the value actually changes; setVisible writes the same field
		// without reporting a change.
		if(panelVisible != visible){
		   panelVisible = visible;
		   return true;
		}
		return false;
	}

	@Override
	public boolean isPanelVisible() {
		return panelVisible;
	}

	@Override
	public void foldFirstPanel(boolean fold) {
		
		
	}

	@Override
	public void foldSecondPanel(boolean fold) {
		
		
	}

	@Override
	public void resetPanelFold() {
		
		
	}

	@Override
	public boolean isFirstPanelFolded() {
		return false;
	}

	@Override
	public boolean isSecondPanelFolded() {
		return false;
	}

	@Override
	public void doPostTabActivation() {
		
	}
	
	@Override
	public void setTabPanelVisible(int index,boolean visible) {
		// Indexes the panels list, not the tab component, and only changes the child's visibility
		// flag; the tab itself stays in place.
		IBillFormPanel child =(IBillFormPanel) panels.get(index);
		if(child!=null){
			child.setPanelVisible(visible);
		}
	}
	
	/**
	 * Public flag that is false only while removePanel is removing a tab.
	 */
	public boolean notifying = true;
	
	public void setTabTitle(int paneID, String title) {
      	// Every '&' is removed before the title is shown, for example "&Detail" becomes "Detail".
      	// The '&' is not special in a regex, so replaceAll treats it literally.
      	final String _title = title.replaceAll("&", "");
			tabPanel.setTitleAt(paneID, _title);
	}

	/**
	 * The child keeps the raw title, '&' included, through setTitle, while the tab shows the
	 * stripped version. It returns the new tab index when appending and -1 when inserting at iPos.
	 */
	public int insertTabPanel(String tabTitle, IBillFormPanel childPanel, int iPos) {
			childPanel.setTitle(tabTitle);
			childPanel.setParentPanel(this);
			
			final String _title = tabTitle.replaceAll("&", "");

			int retIndex = -1;
			// An iPos of -1 appends, so the new tab is the last one and its index is getTabCount()
			// - 1.
			if (iPos == -1){
				tabPanel.add(_title, childPanel);
				retIndex = this.getTabCount()-1;
			}
			else{
				tabPanel.insertTab(_title, null, childPanel, null, iPos);
			}
			
			childPanel.setParentPanel(this);
			return retIndex;
	}

	@Override
	public void layoutTabPanel() {
		
	}

	@Override
	public void moveControl(IBillFormControl ctrl, int r, int c, int rc,
			int wc) {
		
	}

	@Override
	public int getPanelType() {
		// Type code of this panel kind; setActivePanel matches children whose code is 1.
		return 3;
	}

	@Override
	public IBillFormPanel panel() {
		return this;
	}

	@Override
	public void setActivePanel(IBillFormPanel activePanel) {
		// Does nothing when no list exists yet or the target panel is hidden. Children are matched
		// by identity of panel() against activePanel, and the first match is selected. When no
		// child matches, the selection is unchanged.
		if(this.panels!=null&&activePanel.isPanelVisible()){
			for(Iterator iter = panels.iterator();iter.hasNext();){
				IBillFormPanel panelImpl = (IBillFormPanel)iter.next();
				// 1: content panel
				if(panelImpl.getPanelType()==1 && panelImpl.panel() == activePanel){
					tabPanel.setSelectedComponent(panelImpl);
					updateSelectedIndex(tabPanel.getSelectedIndex());
					break;
				}
			}
		}
	}
	@Override
	public void setFocusPanel(IBillFormPanel activePanel) {
		// Unlike setActivePanel, this does not refresh the cached selectedIndex.
		tabPanel.setSelectedComponent(activePanel);
		
	}

	@Override
	public boolean isRowVisible(int r) {
		return false;
	}

	@Override
	public boolean isColumnVisible(int c) {
		return false;
	}

	@Override
	public void setRowHeight(int r, double height) {
		
	}

	@Override
	public void setColumnWidth(int c, double width) {
		
	}

	@Override
	public int getRowLayoutHeight(int r) {
		return 0;
	}

	@Override
	public int getColumnLayoutWidth(int c) {
		return 0;
	}

	@Override
	public double getRowHeight(int r) {
		return 0;
	}

	@Override
	public double getColumnWidth(int c) {
		return 0;
	}

	@Override
	public IBillFormPanel getVisiblePanelAt(int visibleTabIndex) {
	        // Any index outside 0 to panelCount - 1 gives null; otherwise the same index is passed
	        // to the tab component.
	        if(visibleTabIndex < 0 || visibleTabIndex >= (tabPanel.getPanelCount())){
	        	return null;
	        }
	        return tabPanel.getPanelAt(visibleTabIndex);
	}

	@Override
	public void setBackgroundImage(Image image, String posType) {
		
	}

	@Override
	public IControlMgr getControlMgr() {
		return this.controlMgr;
	}

	@Override
	public void setSplitVisible(boolean visible) {
		
	}

	@Override
	public IBillFormControl getEditingControl() {
		return null;
	}

	@Override
	public void cancelTabPanel() {
		
	}

	@Override
	public void merge() {
		
	}

	@Override
	public void setAsTabPanel() {
		
	}

	@Override
	public void cloneLayout(IBillFormPanel pattern) {
		
	}

	@Override
	public void moveAllControl(IBillFormPanel source) {
		
	}

	@Override
	public void detachChildren() {
		
	}

	@Override
	public void setWrapperPanel(IBillFormPanel panel) {
		
	}

	@Override
	public IBillFormPanel getWrapperPanel() {
		return this;
	}

	@Override
	public void replacePanel(IBillFormPanel oldPanel, IBillFormPanel newPanel) {
		
	}

	@Override
	public IControlSite getControlSite() {
		
		return this.controlSite; 
	}

	@Override
	public void swapPanel(IBillFormPanel panel0, IBillFormPanel panel1) {
		
	}

	@Override
	public void swapPanel(int panelID0, int panelID1) {
		
	}

	@Override
	public void redraw() {
		
	}

	@Override
	public void setRelationMetaObject(Object relationMetaObject) {
		this.relationMetaObject = relationMetaObject;
		
	}

	@Override
	public Object getRelationMetaObject() {
		return relationMetaObject;
	}

	@Override
	public Rectangle ensureVisible(IBillFormControl ctrl) {
		return null;
	}

	@Override
	public void setBackgroundColor(Color color) {
		
	}

	@Override
	public void setBackGradient(Color startColor) {
		
	}

	@Override
	public void setGradientDirection(EnumDirectionStyle direction) {
		
	}

	@Override
	public PaneStyle getTitleBar() {
		return this.titleBar;
	}

	@Override
	public void setTitleBar(PaneStyle titleBar) {
		this.titleBar = titleBar;
		
	}
	
	@Override
	public void applyUI() {
	}

	@Override
	public Color getBorderColor() {
		return null;
	}

	@Override
	public int getBorderThickness() {
		return 0;
	}

	@Override
	public String getPadding() {
		return null;
	}

	@Override
	public String getPanelTitle() {
		return panelTitle;
	}

	@Override
	public Font getTitleFont() {
		return titleFont;
	}

	@Override
	public int getTitleHeight() {
		return titleHeight;
	}

	@Override
	public int getTitleMargin() {
		return titleMargin;
	}

	@Override
	public void setBorderStyle(Color color, int thickness) {
		
	}

	@Override
	public void setPadding(int top, int right, int bottom, int left) {
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		paddingLeft = left;
		
	}

	@Override
	public void setPanelTitle(String panelTitle) {
		// A null or empty title is ignored and the previous title kept.
		if(panelTitle != null && !panelTitle.isEmpty())
			this.panelTitle = panelTitle;
		
	}

	@Override
	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
		
	}

	@Override
	public void setTitleHeight(int titleHeight) {
		this.titleHeight = titleHeight;
		
	}

	@Override
	public void setTitleMargin(int titleMargin) {
		this.titleMargin = titleMargin;
		
	}
	
	@Override
	public void flushEndEdit(boolean saveToNewRow) {
		
	}

	@Override
	public void clearEditorComponent() {
		
		
	}

	@Override
	public void clearRef() {
		// After this call, methods that walk panels fail until splitTab or addTabItem creates a
		// new list.
		if(panels!=null) panels.clear();
		panels = null;
		
	}

	@Override
	public IBillFormControl cloneControl() {
		return null;
	}

	@Override
	public void correctFocus() {
		
		
	}

	@Override
	public void detach() {
		
		
	}

	@Override
	public void endEdit(boolean accept, boolean refreshEditing,
			Object externalParams) {
		
		
	}

	@Override
	public void ensureHeavy() {
		
		
	}

	@Override
	public void ensureLite() {
		
		
	}

	@Override
	public void flushSetting() {
		
		
	}

	@Override
	public int getBottom() {
		// Last occupied row, for example top 2 with rowSpan 3 gives 4; a rowSpan of 0 gives top -
		// 1.
		return top + rowSpan - 1;
	}

	@Override
	public IBillFormControl getBuddyControl() {
		return null;
	}

	@Override
	public String getCaption() {
		return null;
	}

	@Override
	public String getDataCaption() {
		return null;
	}

	@Override
	public int getColumnSpan() {
		return columnSpan;
	}

	@Override
	public Font getControlFont() {
		return null;
	}

	@Override
	public int getControlHorizontalAlignment() {
		return 0;
	}

	@Override
	public int getControlVerticalAlignment() {
		return 0;
	}

	@Override
	public String getFieldCaption() {
		return null;
	}

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public int getLeft() {
		return this.left;
	}

	@Override
	public IBillFormControl getNextControl() {
		return null;
	}

	@Override
	public int getOverlapIndex() {
		return -1;
	}

	@Override
	public Object getRelationMetaField() {
		return null;
	}

	@Override
	public JComponent getRendererComponent(int selectedRow,
			int selectedColumn, int gridRow, int gridCol) {
		return null;
	}

	@Override
	public int getRight() {
		// Last occupied column, for example left 1 with columnSpan 2 gives 2.
		return left + columnSpan - 1;
	}

	@Override
	public int getRowSpan() {
		return rowSpan;
	}

	@Override
	public int getTop() {
		return top;
	}

	@Override
	public IUnitType getType() {
		return null;
	}

	@Override
	public boolean isBuddyControl() {
		return false;
	}

	@Override
	public boolean isEnable() {
		return false;
	}

	@Override
	public boolean isExtSelected() {
        // Tests bit 2 of selectionFlags, which setExtSelected and setSelected both write.
        if ((selectionFlags & 2) != 0)
            return true;
		return false;
	}

	@Override
	public boolean isExtVisible() {
        if ((visibilityFlags & 4) != 0)
            return true;
		return false;
	}

	@Override
	public boolean isGrid() {
		return false;
	}

	@Override
	public boolean isTreeGrid() {
		return false;
	}

	@Override
	public boolean isInplaceEnable() {
		return false;
	}

	@Override
	public boolean isLabel() {
		return false;
	}

	@Override
	public boolean isLiteComponent() {
		return false;
	}

	@Override
	public boolean isSelected() {
        // Tests only bit 1; setSelected also mirrors the same value into bit 2.
        if ((selectionFlags & 1) != 0)
            return true;
		return false;
	}

	@Override
	public IInplaceComponent newEditorComponent(boolean formatText) {
		return null;
	}

	@Override
	public void rebuild() {
		
	}

	@Override
	public void recall() {
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	@Override
	public void setEnable(boolean enable) {
		
	}

	@Override
	public void setExtSelected(boolean selected) {
        if (selected) {
            selectionFlags |= 2;
        } else {
            selectionFlags &= ~2;
        }
	}

	@Override
	public void setExtVisible(boolean visible) {
        if (visible) {
            visibilityFlags |= 4;
        } else {
            visibilityFlags &= ~4;
        }
	}

	@Override
	public void setFieldCaption(String caption) {
		
	}

	@Override
	public void setInitFocusMark(boolean mark) {
		
	}

	@Override
	public void setKey(String key) {
		
	}

	@Override
	public void setLeft(int left) {
		this.left = left;
	}

	@Override
	public void setNextControl(IBillFormControl nxtControl) {
		
	}

	@Override
	public void setOverlapIndex(int index) {
		
	}

	@Override
	public void setPosition(int top, int left, int rowSpan, int columnSpan) {
		this.top = top;
		this.left = left;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;		
	}

	@Override
	public void setRelationMetaField(Object relationMetaField) {
		
	}

	@Override
	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	@Override
	public void setSelected(boolean selected) {
        if (selected) {
            selectionFlags |= 1;
        } else {
            selectionFlags &= ~1;
        }
        
    	// Keeps the extended flag in step with the plain one, so isSelected and isExtSelected
    	// agree after this call.
    	setExtSelected(selected);
	}

	@Override
	public void setTop(int top) {
		this.top = top;
	}

	@Override
	public JComponent toFocusComponent() {
		return null;
	}

	@Override
	public boolean isPanel() {
		return true;
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	public boolean isVisible() {
		return panelVisible;
	}

	@Override
	public void setVisible(boolean visible) {
		panelVisible = visible;
	}

	public void setTabCursor(Cursor cursor) {
		
	}

	public void refreshTabs() {
		
	}

	public Graphics getTabGraphics() {
		return null;
	}

	public Color getTabColor() {
		return null;
	}

	@Override
	public String getVisibleWhen() {
		return visibleWhen;
	}
	
	@Override
	public void setVisibleWhen(String newVisibleWhen) {
		visibleWhen = newVisibleWhen;
	}

	@Override
	public IBillFormPanel getOwnerPanel() {
		 return ownerPanel;
	}

	@Override
	public void setOwnerPanel(IBillFormPanel owerPanel) {
		this.ownerPanel = owerPanel;
	}

	@Override
	public void setBorder(Border border) {
		
	}

	@Override
	public Dimension getPreferredSize() {
		// Takes the widest width and the tallest height over all tabs, not the size of the
		// selected one. For example, children of 200x100 and 150x180 give 200 wide and 180 before
		// the extra height is added.
		int maxWidth = 0;
		int maxHeight = 0;
		int tabCnt = this.tabPanel.getPanelCount();
		for (int i = 0; i < tabCnt; i++){
			IBillFormPanel panel = tabPanel.getPanelAt(i);
			Dimension psize = panel.getPreferredSize();
			maxWidth = Math.max(psize.width, maxWidth);
			maxHeight = Math.max(psize.height, maxHeight);
		}
		// A fixed 30 pixels is added to the height, so the example above reports 200x210, and an
		// empty tab panel reports 0x30.
		maxHeight += 30;
		return new Dimension(maxWidth,maxHeight);
	}

	@Override
	public IHostComponent getEditingComponent() {
		return null;
	}

	@Override
	public IInplaceComponent getInplaceComponent() {
		return null;
	}

	@Override
	public IBillFormControl findFirstGrid() {
		// Reads the cached index, which starts at 0, so before any selection the first tab's child
		// is searched.
		int selectedIndex = getSelectedIndex();
		IBillFormPanel tmpPanel = getPanelAt(selectedIndex);
		return tmpPanel.findFirstGrid();
	}

	@Override
	public int getTabOrder() {
		return -1;
	}

	public void paintTabs(Graphics graphics) {
		
	}

	@Override
	public String toHTML(IBillViewer viewer, boolean needStyle) {
		 StringBuilder builder = new StringBuilder();

	        // Each child gets a wrapper div whose id is "tabpanel_" plus its position plus its
	        // panel name, for example tabpanel_0_main and tabpanel_1_lines. The pieces are
	        // concatenated in list order.
	        int tabIndex = 0;
	        for (Iterator iter = panels.iterator(); iter.hasNext();) {
	            IBillFormPanel panel = (IBillFormPanel) iter.next();

	            String tabPanelID = "tabpanel_" + tabIndex + "_" + panel.getPanelName();
	            builder.append("<div yigoid=\"" + tabPanelID + "\" ");

	            // The class attribute, for example html_tabpanel_0_main, is written only when
	            // needStyle is false.
	            if (!needStyle) {
	                builder.append(" class=\"html_" + tabPanelID + "\" ");
	            }

	            builder.append(">");

	            String html = panel.toHTML(viewer, needStyle);

	            builder.append(html);
	            builder.append("</div>");
	            tabIndex ++;
	        }

	        return builder.toString();
	}

	@Override
	public void activate() {
		  int panelIndex = getSelectedIndex();
		  // The cache starts at 0 but can be -1 after the tab component reports no selection, in
		  // which case no child is activated.
		  if (panelIndex >= 0){
			  IBillFormPanel panelImpl  = getPanelAt(panelIndex);
			  panelImpl.activate();
		  }		
	}
}
