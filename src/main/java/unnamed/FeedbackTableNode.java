/*
 * Models a table node in a data-mapping diagram: a captioned header, one root field item and a set
 * of table figures keyed by table index, each holding field columns. Tables are added from mapping
 * metadata or from data tables. Field lookups create missing columns on demand, including
 * placeholders for unknown fields and formula columns. paintNode lays the node out once, then
 * stacks the root item and the table figures vertically, and getChildAt hit-tests that same
 * layout.
 */
package unnamed;

import com.vellelia.myerp.billform.common.TextRendererHelper;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.datamap.designer.IEntityDrawAspect;
import com.vellelia.myerp.datamap.designer.data.IEntityDataField;
import com.vellelia.myerp.datamap.designer.data.IEntityDataTable;
import com.vellelia.myerp.datamap.meta.IMapMetaTable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import sun.font.FontDesignMetrics;

public final class FeedbackTableNode extends FormControl
{
  /**
   * Table figures keyed by table index. A key already present makes addTable and addTableIfAbsent
   * skip that table.
   */
  public HashMap<Integer, EntityTableFigure> tableFilters = null;
  
  private BillFieldNode rootItem = null;
  /**
   * Header text built by setTableKey: a marker chosen by index, then the key, then the caption.
   */
  private String caption3 = "";
  /**
   * True until the first paintNode computes the width. Nothing shown sets it back.
   */
  private boolean needsLayout = true;
  
  public FeedbackTableNode(int index) {
    this.tableFilters = new HashMap();
    this.rootItem = new BillFieldNode(null, index);
    this.rootItem.setParent(this);
    this.rootItem.showHint = true;
    setIndex(index);
    // Only index 2 registers the two properties, and the accessors below act only for that index.
    // Other indexes ignore sets and read back an empty string.
    if (index == 2) {
      initProperties(new Object[][] { new Object[] { "FeedBackCondition", "" }, new Object[] { "FeedBackSaveFormula", "" } });
    }
  }
  
  public final void setSaveFormula(String sFormulaValue) {
    if (this.index == 2) {
      setPropertyValue("FeedBackSaveFormula", sFormulaValue);
    }
  }
  
  public final String getSaveFormula()
  {
    if (this.index == 2) {
      return VarUtil.toString(getPropertyValue("FeedBackSaveFormula"));
    }
    return "";
  }
  
  public final void setCondition(String sCoditionValue) {
    if (this.index == 2) {
      setPropertyValue("FeedBackCondition", sCoditionValue);
    }
  }
  
  public final String getCondition()
  {
    if (this.index == 2) {
      return VarUtil.toString(getPropertyValue("FeedBackCondition"));
    }
    return "";
  }
  
  public final void addTable(IMapMetaTable table) {
    EntityTableFigure tableFilter = null;
    // An index already present returns early, so repeated calls keep the first figure and its
    // filter.
    tableFilter = this.tableFilters.get(table.getTableIndex());
    if (tableFilter != null)
      return;
    IEntityDataTable dataTable = DataTableBuilder.buildDataTable(getKey(), table.getTableIndex());
    if ((table != null) && (dataTable != null)) {
      dataTable.setFilter(table.getFilter());
      dataTable.setIgnoreGridFilter(table.isIgnoreGridFilter());
      dataTable.setSourceType(table.getSourceType());
      dataTable.setDataSource(table.getDataSource());
      dataTable.setRowTrigger(table.getRowTrigger());
      
      tableFilter = new EntityTableFigure(dataTable, this.index, table.getFilter());
      tableFilter.setParent(this);
      // The first table added places the node 55 pixels above the table's start, which is the
      // height of the header drawn by paintNode.
      if (this.tableFilters.size() == 0) {
        this.x = table.getStartX();
        this.y = (table.getStartY() - 55);
      }
      this.tableFilters.put(table.getTableIndex(), tableFilter);
    }
  }
  



  public final void addTableIfAbsent(IEntityDataTable table)
  {
    EntityTableFigure tableFilter = null;
    tableFilter = this.tableFilters.get(table.getTableIndex());
    if ((table != null) && (tableFilter == null)) {
      tableFilter = new EntityTableFigure(table, this.index, table.getFilter());
      tableFilter.setParent(this);
      this.tableFilters.put(table.getTableIndex(), tableFilter);
    }
  }
  
  public final BillFieldNode findField(String fieldKey) {
    BillFieldNode node = null;
    if ((fieldKey == null) || (fieldKey.isEmpty()))
      return node;
    // Each call rebuilds the data tables from the key and takes the first one that defines the
    // field. With no match, tableIndex stays -1 and findItem returns null.
    ArrayList<IEntityDataTable> dataTables = DataTableBuilder.buildDataTables(getKey());
    int tableIndex = -1;
    IEntityDataField dataField = null;
    for (IEntityDataTable dt : dataTables) {
      dataField = dt.getFieldByKey(fieldKey);
      if (dataField != null) {
        tableIndex = dt.getTableIndex();
        break;
      }
    }
    return findItem(tableIndex, fieldKey);
  }
  
  public final BillFieldNode findItem(int tableIndex, String fieldKey) {
    // Indexes of 0 and below are rejected. A null key throws here because it is dereferenced.
    if ((tableIndex <= 0) || (fieldKey.isEmpty())) {
      return null;
    }
    EntityTableFigure table = null;
    BillFieldNode column = null;
    table = this.tableFilters.get(tableIndex);
    column = table == null ? null : table.findColumn(fieldKey);
    if (column != null)
      return column;
    // A missing figure is created from the data table built for this key and index.
    if (this.tableFilters.get(tableIndex) == null)
      addTableIfAbsent(DataTableBuilder.buildDataTable(getKey(), tableIndex));
    table = this.tableFilters.get(tableIndex);
    // Keys starting with = are formula columns: =A+B yields a field keyed A+B with an empty
    // caption, marked highlighted. Other keys not found in the table get a placeholder caption and
    // the not-exist flag.
    if (!fieldKey.startsWith("=")) {
      IEntityDataField dataField = table.tableData.getFieldByKey(fieldKey);
      if (dataField == null) {
        dataField = new EntityDataField(fieldKey, "*不存在,请修改*");
        dataField.setNotExist(true);
      }
      column = new BillFieldNode(dataField, this.index);
    } else {
      EntityDataField dataField = new EntityDataField(fieldKey.substring(1), "");
      column = new BillFieldNode(dataField, this.index);
      column.highlighted = true;
    }
    
    // The new column is appended, so the next lookup of the same key finds it instead of adding
    // another.
    if (column != null) {
      table.columns.add(column);
      column.setParent(table);
    }
    return column;
  }
  
  public final void setTableKey(String tableKey) {
    setKey(tableKey);
    BillMetaTable meta = BillUIHelp.getBillMetaData().MetaTables.Item(tableKey);
    this.caption3 = meta.Caption;
    setCaption(this.caption3);
    // Indexes 0, 1 and 2 each add their own marker. Any other index keeps the plain caption.
    switch (this.index) {
    case 0: 
      this.caption3 = ("(源)" + tableKey + " " + this.caption3);
      break;
    case 1: 
      this.caption3 = ("(目)" + tableKey + " " + this.caption3);
      break;
    case 2: 
      this.caption3 = ("(反)" + tableKey + " " + this.caption3);
    }
    
  }
  
  public final void paintNode(Graphics2D g, IEntityDrawAspect aspect, boolean selected)
  {
    Color oldColor = g.getColor();
    g.setColor(this.defaultColor);
    int headerH = 55;
    // The header box is at least 55 pixels tall and grows with the node's height.
    int drawHeadH = this.height > headerH ? this.height : headerH;
    // Width grows to fit the caption plus 10 pixels and every table's getMaxLevel, then is clamped
    // to 100..250. For example, a 300 pixel need becomes 250.
    if (this.needsLayout) {
      FontMetrics fontMetrics = FontDesignMetrics.getMetrics(this.titleFont);
      if (this.width <= fontMetrics.stringWidth(this.caption3) + 10)
        this.width = (fontMetrics.stringWidth(this.caption3) + 10);
      Object[] o = this.tableFilters.values().toArray();
      EntityTableFigure table = null;
      for (int i = 0; i < o.length; i++) {
        table = (EntityTableFigure)o[i];
        if (this.width <= table.getMaxLevel()) {
          this.width = table.getMaxLevel();
        }
      }
      
      if (this.width >= 250)
        this.width = 250;
      if (this.width < 100)
        this.width = 100;
      this.needsLayout = false;
    }
    
    g.fillRect(this.x, this.y, this.width, drawHeadH);
    
    g.setColor(Color.black);
    g.drawRect(this.x, this.y, this.width, drawHeadH);
    
    Font oldFont = g.getFont();
    g.setFont(this.titleFont);
    FontMetrics fontMetrics = FontDesignMetrics.getMetrics(g.getFont());
    int strWidth = fontMetrics.getHeight() + 6 + 5;
    g.setColor(Color.blue);
    TextRendererHelper.drawTextWithEllipsis(g, g.getFont(), this.caption3, this.x + 5, this.y, this.width, strWidth, 1, 3);
    g.setFont(oldFont);
    g.setColor(oldColor);
    
    // The root item fills the 25 pixel band that starts 30 pixels below the top, so the tables
    // start 55 pixels down.
    this.rootItem.x = this.x;
    this.rootItem.y = (this.y + 30);
    this.rootItem.width = this.width;
    this.rootItem.height = 25;
    boolean drawItemSelected = false;
    drawItemSelected = this.rootItem == aspect.getModel().selection;
    this.rootItem.paint(g, aspect, drawItemSelected);
    
    int tableX = this.x;
    int tableY = this.y + 30 + 25;
    int tableH = 55;
    Iterator it = this.tableFilters.values().iterator();
    EntityTableFigure table = null;
    boolean drawTableSelected = false;
    // Tables stack in HashMap iteration order, not insertion order. Each is 30 pixels plus 25 per
    // column and one extra row, so three columns give 130.
    while (it.hasNext()) {
      table = (EntityTableFigure)it.next();
      table.x = tableX;
      table.y = tableY;
      table.width = this.width;
      table.height = (30 + 25 * (table.columns.size() + 1));
      drawTableSelected = false;
      drawTableSelected = table == aspect.getModel().selection;
      table.draw(g, aspect, drawTableSelected);
      tableY += table.height;
      tableH += table.height;
    }
    
    // Height only grows. The node keeps a larger height set by resizing; otherwise it takes 55
    // plus the stacked tables.
    if (this.height <= tableH) {
      this.height = tableH;
    }
    
    if (FormControl.selectedControl == this) {
      Stroke oldStroke = g.getStroke();
      Color oldColor2 = g.getColor();
      g.setColor(Color.LIGHT_GRAY);
      g.setStroke(new BasicStroke(3.0F));
      g.drawRect(this.x - 2, this.y - 2, this.width + 4, this.height + 4);
      g.setStroke(oldStroke);
      g.setColor(oldColor2);
    }
    
    if (selected) {
      ResizeHandles2 rectTracker = aspect.getRectTracker();
      rectTracker.layoutHandles(this.x, this.y, this.width, this.height);
      aspect.getComponent();
      rectTracker.paintHandles(g, selected, true);
    }
  }
  
  /**
   * Hit order is table columns first, then the root item, then the node's own caption band, the
   * top 30 pixels. Returns null outside all of them.
   */
  @Override
  public final FormControl getChildAt(int rootx, int rooty) {
    FormControl hit = null;
    Iterator it = this.tableFilters.values().iterator();
    EntityTableFigure nextT = null;
    while (it.hasNext()) {
      nextT = (EntityTableFigure)it.next();
      hit = nextT.getChildAt(rootx, rooty);
      if (hit != null)
        break;
    }
    if (hit == null) {
      hit = this.rootItem.getChildAt(rootx, rooty);
    }
    if ((hit == null) && (rootx >= this.x) && (rootx <= this.x + this.width) && (rooty >= this.y) && 
      (rooty <= this.y + 30)) {
      hit = this;
    }
    return hit;
  }
  
  @Override
  public final boolean canResize() {
    return true;
  }
}
