/*
 * Declares a panel that is also a bill-form control and either arranges other controls on a grid
 * of rows and columns, or splits into two child panels, or into tabs. Controls are placed by top,
 * left, row span and column span, and the panel hosts in-place editing through editComponent and
 * deactivateInplace. It also carries title, padding, border, background, fold and visibility
 * settings, and hands panel events to an IPanelListener.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.common.EnumDirectionStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.border.Border;

import unnamed.PaneStyle;

public interface IBillFormPanel extends IBillFormControl {
	/**
	 * Panel kinds in the same int form that getPanelType returns.
	 */
	public final static int GRID_PANEL = 0;
	public final static int SCROLL_PANEL = 1;
	public final static int TAB_PANEL = 3;
	
	/**
	 * Int codes 0, 1 and 2 naming the first child, the second child and neither.
	 */
	public final static int RESERVE_AS_FIRST = 0;
	public final static int RESERVE_AS_SECOND = 1;
	public final static int RESERVE_AS_NONE = 2;

	public void setPanelName(String panelName);

	public String getPanelName();

	public void setParentPanel(IBillFormPanel parentPanel);

	public boolean isSplitted();

	/**
	 * orientation is passed as an int beside the two child panels that first() and second() are
	 * named for.
	 */
	public void split(int orientation, IBillFormPanel firstPanel, IBillFormPanel secondPanel);

	/**
	 * Row heights and column widths arrive as double arrays, and setRowHeight and setColumnWidth
	 * change one entry. The layout getters return int, while getRowHeight and getColumnWidth
	 * return double.
	 */
	public void setLayoutInfo(double[] rowHeight, double[] colWidth);

	public JComponent toComponent();

	public IBillFormPanel getParentPanel();

	public void deactivateInplace(IBillFormControl unit, boolean succ, boolean force, Object resultContext);

	public JComponent editComponent(IBillFormControl control, boolean autoFocus, Object resultContext);
	
	public void flushEndEdit(boolean exmode);

	public IBillFormPanel first();

	public IBillFormPanel second();

	public int getRowCount();

	public int getColumnCount();

	public int getTabCount();

	/**
	 * titles and panels are arrays passed beside tabCount, one entry per tab.
	 */
	public void splitTab(int tabCount, String[] titles, IBillFormPanel[] panels);

	public void setTitle(String title);

	public String getTitle();
	
	/**
	 * isFixed is a Boolean object, so it can be null, unlike the primitive resize flag.
	 */
	public void setSplitSize(boolean resize, Boolean isFixed, float firstSize, float secondSize);
	
	public void setResizable(boolean resize);

	public void addControl(int top, int left, int rowSpan, int colSpan, IBillFormControl field);
	
	public void moveControl(IBillFormControl field, int top, int left, int rowSpan, int colSpan);

	/**
	 * Takes a raw LinkedList and returns an int, so results can come back both through the list
	 * and as a count.
	 */
	public int getControlsByLocation(LinkedList controls, boolean medium, boolean autoCollect);

	public void fireComponentPressed(IBillFormControl unit);
	
	public void refreshUI();
	
	public void addErrorInfo(String key, String errorInfo);
	
	public void removeErrorInfo(String key);
	
	public void removeAllErrorInfo();
	
	public void updateSplitSize();
	
	/**
	 * Returns a boolean, unlike the other setters here.
	 */
	public boolean setPanelVisible(boolean visible);
	
	public boolean isPanelVisible();
	
	public void foldFirstPanel(boolean fold);
	
	public void foldSecondPanel(boolean fold);
	
	public void resetPanelFold();
	
	public boolean isFirstPanelFolded();
	
	public boolean isSecondPanelFolded();
	
	public void doPostTabActivation();
	
	public void setTabPanelVisible(int tabIndex, boolean b);
	
	public void layoutTabPanel();
	
	public int getPanelType();
	
	public IBillFormPanel panel();
	
	public void setActivePanel(IBillFormPanel activePanel);
	
	public boolean isRowVisible(int row);
	
	public boolean isColumnVisible(int column);

	public void setRowHeight(int row, double value);
	
	public void setColumnWidth(int column, double value);
	
	public int getRowLayoutHeight(int row);
	
	public int getColumnLayoutWidth(int column);
	
	public double getRowHeight(int row);
	
	public double getColumnWidth(int column);
	
	/**
	 * getPanelAt takes a plain index and getVisiblePanelAt a tab index.
	 */
	public IBillFormPanel getPanelAt(int index);
	
	public IBillFormPanel getVisiblePanelAt(int tabIndex);
	
	public void setFocusPanel(IBillFormPanel focusPanel);
	
	public void setBackgroundImage(Image image, String title);
	
	public void setBackgroundColor(Color color);
	
	public void setBackGradient(Color color);
	
	public void setGradientDirection(EnumDirectionStyle styles);
	
	/**
	 * Heavy components are added with an autoFocus flag and removed with a hideLite flag.
	 */
	public void addHeavyComponent(JComponent component, boolean autoFocus);
	
	public void removeHeavyComponent(JComponent component, boolean hideLite);
	
	public IControlMgr getControlMgr();
	
	public void setSplitVisible(boolean visible);
	
	public IBillFormControl getEditingControl();
	
	public IHostComponent getEditingComponent();
	
	public IInplaceComponent getInplaceComponent();
	
	public IBillFormControl findFirstGrid();
	
	public void merge();
	
	public void setAsTabPanel();
	
	public void cancelTabPanel();
	
	public void cloneLayout(IBillFormPanel layoutPanel);
	
	public void moveAllControl(IBillFormPanel targetPanel);
	
	public void detachChildren();
	
	public void setWrapperPanel(IBillFormPanel wrapPanel);
	
	public IBillFormPanel getWrapperPanel();
	
	public void replacePanel(IBillFormPanel oldPanel, IBillFormPanel newPanel);
	
	public IControlSite getControlSite();
	
	public IPanelListener getPanelListener();
	
	/**
	 * Returns an int and takes the insertion index and an fh flag beside the title and panel.
	 */
	public int addTabItem(String title, IBillFormPanel panel, int index, boolean fh);
	
	public void removePanel(IBillFormPanel panel);
	
	public void detachPanel(IBillFormPanel panel);
	
	/**
	 * Two overloads swap children either by panel or by int position.
	 */
	public void swapPanel(IBillFormPanel panel1, IBillFormPanel panel2);

	public void swapPanel(int i, int j);
	
	public void redraw();

	public void setRelationMetaObject(Object relationObj);
	
	public Object getRelationMetaObject();
	
	public Rectangle ensureVisible(IBillFormControl ctrl);
	
	public void applyUI();
	
	/**
	 * Padding is set as four ints but read back as a single String from getPadding.
	 */
	public void setPadding(int top, int leftMargin, int bottomMargin, int rightMargin);
	
	/**
	 * Border color and int style are set together, while color and thickness are read apart.
	 */
	public void setBorderStyle(Color borderColor, int style);
	
	public String getPadding();
	
	public Color getBorderColor();
	
	public int getBorderThickness();
	
	public void setTitleHeight(int height);
	
	public int getTitleHeight();
	
	public void setTitleFont(Font font);
	
	public Font getTitleFont();
	
	public void setTitleMargin(int margin);
	
	public int getTitleMargin();
	
	public String getPanelTitle();

	public void setPanelTitle(String title);

	public PaneStyle getTitleBar();

	public void setTitleBar(PaneStyle titleBar);

	public void setVisibleWhen(String visibleWhen);

	public String getVisibleWhen();

	public void setBorder(Border border);
	
	public Dimension getPreferredSize();
}
