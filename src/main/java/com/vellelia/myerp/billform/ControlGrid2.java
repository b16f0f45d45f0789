/*
 * Adapts a BillFormGrid2 table to the bill form's control contract, so that layout, focus, tab
 * order and selection can treat the whole grid as one control placed over a range of form cells.
 * The constructor wires a GridUnitListener data source into a BillFormTableModel2 and builds the
 * grid around it. It then registers this object as the grid's host listener, delegate and action
 * target, so grid events come back here. Button, dictionary and browse requests from cells are
 * forwarded to the BillFormUnitListener, keyed by gridIndex. Visibility, enablement and selection
 * live in two small bit sets, and toHTML renders the model's captions as an HTML table.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IHostComponentListener;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JComponent;

import unnamed.GridCellChangeListener;
import unnamed.GridInplaceEditor;
import unnamed.GridUnitListener;

public class ControlGrid2
  implements IBillFormControl, IHostComponentListener
{
  /**
   * Layout position in form cells: top and left give the first row and column, and the spans count
   * cells, so getBottom and getRight derive inclusive ends from them.
   */
  protected int top = 0;
  protected int left = 0;
  protected int rowSpan = 0;
  protected int columnSpan = 0;
  // bit 0x1: visible, 0x2: enabled, 0x4: externally visible
  private int stateFlags = 7;
  
  /**
   * Created once in the constructor by createGrid; every other member reaches the table, model and
   * host component through this field.
   */
  public BillFormGrid2 grid;
  public IControlMgr controlMgr = null;
  protected IControlSite controlSite = null;
  public BillFormUnitListener unitListener = null;
  /**
   * Data source handed to the table model; it must exist before createGrid runs, which is why the
   * constructor assigns it first.
   */
  protected GridUnitListener gridDataSource = null;
  
  /**
   * Index of this grid on the form; stays -1 until setKey receives a numeric key. It forms the
   * fallback key and the HTML id, and it is the first argument of the unit listener calls;
   * needDictionary does nothing while it is negative.
   */
  public int gridIndex = -1;
  
  /**
   * Set by setOwnerPanel and cleared by detach. setVisible, setEnable, ensureHeavy, ensureLite and
   * detach dereference it without a null check, so they need it set first, while fireMousePressed
   * checks for null.
   */
  private IBillFormPanel ownerPanel = null;
  
  protected BillFormColInfo colInfo = null;
  
  /**
   * True means the grid is not registered as a heavyweight component on the panel; ensureHeavy and
   * ensureLite flip it together with that registration.
   */
  public boolean lite = false;
  
  protected boolean tableFlag = false;
  
  public String tag = null;
  
  public BillUIExp uiExp = null;
  
  /**
   * Text key; getKey falls back to "grid" plus gridIndex when this is null or empty.
   */
  private String key = null;
  
  private GridInplaceEditor editorComponent = null;
  private String fieldCaption = "";
  
  // bit 0x1: selected, 0x2: externally selected
  private int selectionFlags = 0;
  private Object relationMetaField = null;
  
  /**
   * -1 means no overlap index has been set.
   */
  private int overlapIndex = -1;
  
  private IBillFormControl nextControl = null;
  
  public boolean initFocusMark = false;
  /**
   * -1 until assigned; within this class it is only read by getTabOrder.
   */
  public int tabOrder = -1;
  
  public ControlGrid2(IControlSite site, IControlMgr mgr, BillFormUnitListener listener, BillFormColInfo info)
  {
    this(site, mgr, listener, info, false);
  }
  
  public ControlGrid2(IControlSite site, IControlMgr mgr, BillFormUnitListener listener, BillFormColInfo info, boolean tableFlag)
  {
    this.controlMgr = mgr;
    this.controlSite = site;
    this.colInfo = info;
    this.unitListener = listener;
    this.tableFlag = tableFlag;
    
    // The data source must exist before the model is built in createGrid, and the grid must exist
    // before the border and listeners are attached to it.
    this.gridDataSource = new GridUnitListener(this);
    this.grid = createGrid();
    this.grid.setHostComponentListener(this);
    this.grid.createBorder();
    // Cell actions on the grid are reported through this listener, which holds a reference back to
    // this control.
    this.grid.addGridActionListener(new GridCellChangeListener(this));
  }
  
  /**
   * Builds a new grid over a new model on every call; it reads gridDataSource, colInfo and
   * tableFlag, so they must already be set.
   */
  public BillFormGrid2 createGrid()
  {
    BillFormGrid2 newGrid = new BillFormGrid2(new BillFormTableModel2(this.gridDataSource, this.colInfo, this.tableFlag), null);
    newGrid.setDelegate(this);
    return newGrid;
  }
  
  @Override
  public int getColumnSpan()
  {
    return this.columnSpan;
  }
  
  @Override
  public int getLeft()
  {
    return this.left;
  }
  
  /**
   * Sizes the grid to the given rectangle and forces a resize and layout pass before returning the
   * host component, so the caller gets a component that already matches those bounds.
   */
  @Override
  public JComponent getRendererComponent(int x, int y, int width, int height)
  {
    this.grid.setBounds(x, y, width, height);
    
    this.grid.fireResize();
    this.grid.doLayout();
    
    return this.grid.toHostComponent();
  }
  
  @Override
  public int getRowSpan()
  {
    return this.rowSpan;
  }
  
  @Override
  public int getTop()
  {
    return this.top;
  }
  
  @Override
  public void setTop(int top)
  {
    this.top = top;
  }
  
  @Override
  public void setLeft(int left)
  {
    this.left = left;
  }
  
  @Override
  public void setRowSpan(int rowSpan)
  {
    this.rowSpan = rowSpan;
  }
  
  @Override
  public void setColumnSpan(int columnSpan)
  {
    this.columnSpan = columnSpan;
  }
  
  @Override
  public int getBottom()
  {
    // Inclusive last row: a control at top 3 with rowSpan 2 covers rows 3 and 4, so this returns
    // 4; a zero span gives top - 1.
    return this.top + this.rowSpan - 1;
  }
  
  @Override
  public int getRight()
  {
    return this.left + this.columnSpan - 1;
  }
  
  @Override
  public String getKey()
  {
    // Example: with no text key and gridIndex 2 this returns grid2.
    if ((this.key == null) || (this.key.length() == 0)) {
      return "grid" + this.gridIndex;
    }
    return this.key;
  }
  
  @Override
  public String getCaption()
  {
    return "";
  }
  
  @Override
  public String getDataCaption()
  {
    return "";
  }
  
  public int getGridIndex()
  {
    return this.gridIndex;
  }
  
  @Override
  public IUnitType getType()
  {
    return null;
  }
  
  @Override
  public boolean isGrid()
  {
    return true;
  }
  
  @Override
  public boolean isTreeGrid()
  {
    return getModel().isTreeGrid();
  }
  
  public Object getCellMetaData(int row, int col)
  {
    return getModel().getCellMetaData(row, col);
  }
  
  @Override
  public boolean isLiteComponent()
  {
    // While App.canPaint() is false the grid always counts as lite, whatever the lite field holds;
    // detach relies on this when deciding whether to remove a heavyweight component.
    if (!App.canPaint()) {
      return true;
    }
    return this.lite;
  }
  
  @Override
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      // Tab order is invalidated only when the flag actually flips, so repeated calls with the
      // same value do no extra work.
      if (!isVisible()) {
        this.ownerPanel.getControlMgr().invalidateTabOrder();
      }
      this.stateFlags |= 0x1;
    }
    else
    {
      if (isVisible()) {
        this.ownerPanel.getControlMgr().invalidateTabOrder();
      }
      // Clears only bit 0x1 and keeps the enabled and externally visible bits.
      this.stateFlags &= 0xFFFFFFFE;
    }
  }
  
  @Override
  public boolean isVisible()
  {
    if ((this.stateFlags & 0x1) != 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public void setExtVisible(boolean visible)
  {
    // Only bit 0x4 changes here, and tab order is left alone, unlike in setVisible.
    if (visible) {
      this.stateFlags |= 0x4;
    } else {
      this.stateFlags &= 0xFFFFFFFB;
    }
  }
  
  @Override
  public boolean isExtVisible()
  {
    if ((this.stateFlags & 0x4) != 0) {
      return true;
    }
    return false;
  }
  
  public final void setGridLocked(boolean locked)
  {
    // Locking disables the control first, which may invalidate tab order, and then locks the grid;
    // unlocking reverses both steps.
    setEnable(!locked);
    this.grid.setGridLock(locked);
  }
  
  @Override
  public void setEnable(boolean enable)
  {
    if (enable)
    {
      if (!isEnable()) {
        this.ownerPanel.getControlMgr().invalidateTabOrder();
      }
      this.stateFlags |= 0x2;
    }
    else
    {
      if (isEnable()) {
        this.ownerPanel.getControlMgr().invalidateTabOrder();
      }
      this.stateFlags &= 0xFFFFFFFD;
    }
    // This runs on every call, even when the flag already matched, so the grid widget's enabled
    // state is kept equal to bit 0x2.
    this.grid.setEnabled(enable);
  }
  
  @Override
  public boolean isEnable()
  {
    if ((this.stateFlags & 0x2) != 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public IInplaceComponent newEditorComponent(boolean isGrid)
  {
    // Each call builds a new editor and replaces the last one. The isGrid argument is not used.
    this.editorComponent = new GridInplaceEditor(this);
    // The new editor starts with an empty value and no further settings before it is handed out.
    this.editorComponent.newInstance("", null, null, null, false);
    return this.editorComponent;
  }
  
  @Override
  public void clearEditorComponent()
  {
    this.editorComponent = null;
  }
  
  @Override
  public boolean isInplaceEnable()
  {
    return true;
  }
  
  @Override
  public void setPosition(int top, int left, int rowSpan, int columnSpan)
  {
    this.top = top;
    this.left = left;
    this.rowSpan = rowSpan;
    this.columnSpan = columnSpan;
  }
  
  @Override
  public JComponent toComponent()
  {
    return this.grid.toHostComponent();
  }
  
  @Override
  public JComponent toFocusComponent()
  {
    return this.grid.toFocusComponent();
  }
  
  @Override
  public boolean isFocusable()
  {
    // Focusability follows the grid widget's enabled state, which setEnable keeps in step with bit
    // 0x2.
    return this.grid.isEnabled();
  }
  
  @Override
  public boolean isLabel()
  {
    return false;
  }
  
  @Override
  public Font getControlFont()
  {
    return this.grid.getFont();
  }
  
  @Override
  public int getControlHorizontalAlignment()
  {
    // -1 for both alignments means the grid reports no alignment of its own.
    return -1;
  }
  
  @Override
  public int getControlVerticalAlignment()
  {
    return -1;
  }
  
  public JBillFormGrid getInnerGrid()
  {
    return this.grid.getInnerGrid();
  }
  
  public BillFormGrid2 getGrid()
  {
    return this.grid;
  }
  
  public BillFormTableModel2 getModel()
  {
    return this.grid.getModel();
  }
  
  public final BillFormGrid2 getGridComponent()
  {
    return this.grid;
  }
  
  public final void setUnitListener(BillFormUnitListener listener)
  {
    this.unitListener = listener;
  }
  
  @Override
  public void setOwnerPanel(IBillFormPanel panel)
  {
    this.ownerPanel = panel;
  }
  
  @Override
  public IBillFormPanel getOwnerPanel()
  {
    return this.ownerPanel;
  }
  
  @Override
  public void fireMousePressed()
  {
    if (this.ownerPanel != null)
    {
      // Ends any active inplace editor on the panel before reporting the press, so the panel sees
      // the click only after that editor is closed.
      this.ownerPanel.deactivateInplace(null, true, false, null);
      this.ownerPanel.fireComponentPressed(this);
    }
  }
  
  @Override
  public void refreshUI()
  {
    // Repaints at once with the grid's current graphics context instead of queueing a repaint.
    this.grid.update(this.grid.getGraphics());
  }
  
  @Override
  public void endEdit(boolean isEndEditSucc, boolean exmode, Object value)
  {
    // The arguments are ignored; the grid only stops its current cell edit.
    this.grid.endEditing();
  }
  
  @Override
  public void flushEndEdit(boolean exmode) {}
  
  @Override
  public void reset()
  {
    // Resetting drops every row of the grid.
    this.grid.setRowCount(0);
  }
  
  @Override
  public void clearRef()
  {
    this.grid.clearRef();
  }
  
  @Override
  public void recall() {}
  
  @Override
  public String getFieldCaption()
  {
    return this.fieldCaption;
  }
  
  @Override
  public void setFieldCaption(String caption)
  {
    this.fieldCaption = caption;
  }
  
  @Override
  public void ensureHeavy()
  {
    // Acts only outside user mode and only while the grid is lite: it clears the flag and adds the
    // host component to the panel's heavyweight set, so a second call does nothing.
    if ((!this.controlSite.isUserMode()) && 
      (this.lite))
    {
      this.lite = false;
      this.ownerPanel.addHeavyComponent(this.grid.toHostComponent(), true);
    }
  }
  
  @Override
  public void ensureLite()
  {
    if ((!this.controlSite.isUserMode()) && 
      (!this.lite))
    {
      // Mirror of ensureHeavy: the host component is removed from the panel first, and then the
      // control is marked lite.
      this.ownerPanel.removeHeavyComponent(this.grid.toHostComponent(), false);
      this.lite = true;
    }
  }
  
  @Override
  public void setSelected(boolean selected)
  {
    if (selected) {
      this.selectionFlags |= 0x1;
    } else {
      this.selectionFlags &= 0xFFFFFFFE;
    }
    // Selecting also sets or clears the external bit, so both bits move together here, while
    // setExtSelected on its own leaves bit 0x1 untouched.
    setExtSelected(selected);
  }
  
  @Override
  public boolean isSelected()
  {
    if ((this.selectionFlags & 0x1) != 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public void setExtSelected(boolean selected)
  {
    if (selected) {
      this.selectionFlags |= 0x2;
    } else {
      this.selectionFlags &= 0xFFFFFFFD;
    }
  }
  
  @Override
  public boolean isExtSelected()
  {
    if ((this.selectionFlags & 0x2) != 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public IBillFormControl getBuddyControl()
  {
    return null;
  }
  
  @Override
  public boolean isBuddyControl()
  {
    return false;
  }
  
  @Override
  public IBillFormControl cloneControl()
  {
    return null;
  }
  
  @Override
  public void detach()
  {
    // The heavyweight component is removed only when the grid is not lite. After the panel
    // reference is dropped, the methods that use ownerPanel need a new setOwnerPanel call.
    if (!isLiteComponent()) {
      this.ownerPanel.removeHeavyComponent(toComponent(), false);
    }
    this.ownerPanel = null;
  }
  
  @Override
  public void setRelationMetaField(Object metaField)
  {
    this.relationMetaField = metaField;
  }
  
  @Override
  public Object getRelationMetaField()
  {
    return this.relationMetaField;
  }
  
  @Override
  public void setKey(String key)
  {
    // a numeric key is taken as the grid index
    if (StringUtil.isNumeric(key))
    {
      // The text key is left unchanged in this case, so a key of "3" sets gridIndex to 3, and
      // getKey then returns grid3 if no text key was set before.
      this.gridIndex = VariantConvertor.toInt(key);
    }
    else
    {
      this.key = key;
    }
  }
  
  @Override
  public void setOverlapIndex(int index)
  {
    this.overlapIndex = index;
  }
  
  @Override
  public int getOverlapIndex()
  {
    return this.overlapIndex;
  }
  
  @Override
  public void setNextControl(IBillFormControl control)
  {
    this.nextControl = control;
  }
  
  @Override
  public IBillFormControl getNextControl()
  {
    return this.nextControl;
  }
  
  @Override
  public void flushSetting() {}
  
  public final void fireButtonClicked(int row, int col) throws Throwable
  {
    // Forwards the click with this grid's index; anything the listener throws reaches the caller.
    if (this.unitListener != null) {
      this.unitListener.buttonClicked(this.gridIndex, row, col);
    }
  }
  
  public final void needDictionary(int row, int col, RefParameter parameter)
  {
    IUnitDict unitDict;
    // Forwards only when a listener exists, the grid has an index and the cell has a unit type.
    // The unit type is cast to IUnitDict, so a unit type of another kind throws
    // ClassCastException.
    if ((this.unitListener != null) && (this.gridIndex >= 0) && 
      ((unitDict = (IUnitDict)this.grid.getModel().getCellUnitType(row, col)) != null)) {
      this.unitListener.needDictionary(this.gridIndex, row, col, parameter, true);
    }
  }
  
  public final void popupDicBrowse(BillViewer viewer, int row, int col, RefParameter parameter)
  {
    // Builds the combined key for this grid, row and column, then asks the viewer's form for the
    // cell's unit type to find the dictionary item key.
    String gridKey = GridRowColIndex.getGridKey(this.gridIndex, row, col);
    if (this.unitListener != null)
    {
      IUnitType unitType = viewer.getBillForm().getCellUnitType(this.gridIndex, row, col);
      IUnitDict unitDict = (IUnitDict)unitType;
      String itemKey = null;
      if (unitDict != null) {
        itemKey = unitDict.getItemKey();
      }
      this.grid.getCellField(row, col);
      boolean chainData = BillUIHelp.getMetaTable(itemKey).DicChainDataItem;
      // If the item's metadata marks chained dictionary data, the listener gets a single
      // popupDicBrowse call with the grid key. Otherwise both dicBrowseButtonClick overloads run,
      // first by grid key and then by index, row and column.
      if (chainData) {
        this.unitListener.popupDicBrowse(gridKey, null, null, "");
      } else {
        this.unitListener.dicBrowseButtonClick(gridKey, parameter);
        this.unitListener.dicBrowseButtonClick(this.gridIndex, row, col, parameter);
      }
    }
  }
  
  public final void releaseDictionaryData(int row, int col)
  {
    IUnitType unitType = this.grid.getModel().getCellUnitType(row, col);
    // Because of instanceof, a null or non-dictionary unit type is skipped, and so is a dictionary
    // unit that holds no dictionary.
    if ((unitType instanceof IUnitDict))
    {
      IDictionary dictionary = ((IUnitDict)unitType).getDictionary();
      if (dictionary != null) {
        dictionary.releaseData();
      }
    }
  }
  
  @Override
  public void correctFocus()
  {
    this.grid.correctFocus();
  }
  
  @Override
  public void rebuild() {}
  
  @Override
  public void setInitFocusMark(boolean mark)
  {
    this.initFocusMark = mark;
  }
  
  @Override
  public boolean isPanel()
  {
    return false;
  }
  
  @Override
  public int getTabOrder()
  {
    return this.tabOrder;
  }
  
  public final IInplaceComponent prepareEditor(int row, int col, IUnitListener listener)
  {
    return this.grid.prepareEditor2(row, col, listener);
  }
  
  @Override
  public String toHTML(IBillViewer billViewer, boolean noClass)
  {
    try
    {
      // A hidden grid renders as an empty string. Otherwise each model row becomes one tr, and
      // each visible column adds at most one td holding the caption, formatted with the cell's
      // metadata field and escaped. Any throwable is rethrown unchanged through sneakyThrow.
      if (!this.grid.isVisible()) {
        return "";
      }
      BillViewer viewer = (BillViewer)billViewer;
      // Lets the viewer recompute this grid's visible columns; the list decides which column
      // counts as first within a merged range.
      ArrayList visibleCols = viewer.resetGridVisibleCols(this.gridIndex);
      
      BillFormTableModel2 model = getModel();
      StringBuilder builder = new StringBuilder();
      builder.append("<div yigoid=\"grid").append(getGridIndex()).append("\" ");
      if (!noClass) {
        // The class name is added only when noClass is false, for example html_grid_0 for grid
        // index 0.
        builder.append(" class=\"html_grid_" + getGridIndex() + "\" ");
      }
      builder.append(">");
      int rowCount = model.getRowCount();
      int columnCount = model.getColumnCount();
      
      builder.append("<table>");
      builder.append("<tbody>");
      for (int row = 0; row < rowCount; row++)
      {
        builder.append("<tr>");
        for (int col = 0; col < columnCount; col++)
        {
          boolean columnVisible = this.grid.isColumnVisible(col);
          BillFormCell2 cell = model.getCell(row, col);
          BillMetaField field = this.grid.getCellField(row, col);
          if (columnVisible) {
            // merged cells are written once, at their first visible column of the top row
            if ((!cell.isMergedHead()) && (cell.isMerged()))
            {
              int mergedColumnFlag = cell.getMergeInfo().getMergedColumnFlag();
              // Only a merged cell on the merge's first row, where the row flag is 0, that is also
              // the first visible column of its merged range gets a td; the other cells of the
              // merged area write nothing.
              if ((cell.getMergeInfo().getMergedRowFlag() == 0) && (viewer.isFirstVisibleColumn(col, mergedColumnFlag, visibleCols)))
              {
                String caption = VariantConvertor.vToString(model.getCaptionAt(row, col), field);
                builder.append("<td>").append(escapeHtml(caption)).append("</td>");
              }
            }
            else
            {
              // Unmerged cells and merge heads always get their own td.
              String caption = VariantConvertor.vToString(model.getCaptionAt(row, col), field);
              builder.append("<td>").append(escapeHtml(caption)).append("</td>");
            }
          }
        }
        builder.append("</tr>");
      }
      builder.append("</tbody>");
      builder.append("</table>");
      
      builder.append("</div>");
      return builder.toString();
    }
    catch (Throwable thrown)
    {
      // sneakyThrow never returns; writing it as a throw lets the method end here without a return
      // value.
      throw sneakyThrow(thrown);
    }
  }
  
  @Override
  public void activate()
  {
    if (this.unitListener != null) {
      this.unitListener.activeGridInPanel(this.gridIndex);
    }
  }
  
  private static String escapeHtml(String text)
  {
    // Every character is replaced on its own, so an ampersand that is already escaped is escaped
    // again. For example a<b&c gives a&lt;b&amp;c.
    if (text == null) {
      // A null caption is returned as null, and StringBuilder.append then writes the text null
      // into the HTML.
      return null;
    }
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  
  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast is to an erased type parameter, so it performs no check and the original throwable
    // is thrown as it is, without wrapping.
    throw (T)thrown;
  }
}
