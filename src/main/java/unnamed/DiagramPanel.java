/*
 * Draws an entity-relation diagram and hosts its mouse-driven editing. The panel shares one
 * RelationCanvasModel with its EntityEditor, paints the model's canvases, links and anchor from
 * it, and sizes itself to their extents. An OptStateMouseListener gets every mouse event and
 * drives the selection state, while this class swaps cursors by resize-handle hit tests. An inline
 * formula editor can be placed over a BillFieldNode, with its choice list filled from the fields
 * of the cell's parent table.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.designer.IEntityDrawAspect;
import com.vellelia.myerp.datamap.designer.data.IEntityDataField;
import com.vellelia.myerp.datamap.designer.data.IEntityDataTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.util.ArrayList;

import javax.swing.JPanel;

public final class DiagramPanel extends JPanel implements IEntityDrawAspect {

  /**
   * Editor that owns the model; the constructor reads the model from it, so it must not be null.
   */
  private EntityEditor graph = null;
  
  private RelationCanvasModel model = null;
  
  /**
   * Holds the interaction states and active tool index that setMode and resetSelection change.
   */
  private OptStateMouseListener mouseHandler = null;
  
  /**
   * Starts at -1 and is only stored and read here.
   */
  private int pendingIndex = -1;
  
  /**
   * Created once; both getResizeHandles and getRectTracker return this same instance.
   */
  private ResizeHandles2 rectTracker = ResizeHandles2.create();
  
  /**
   * Last cursor passed to setCursor, starting null so the first cursor change always applies; the
   * cursor methods compare by identity to skip redundant calls.
   */
  private Cursor currentCursor = null;

  private static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  
  private static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

  private static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
  
  private static final Cursor nwResizeCursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
  
  private static final Cursor nResizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
  
  private static final Cursor neResizeCursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
  
  private static final Cursor wResizeCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);

  private static final Cursor swResizeCursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
  
  private static final Cursor sResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
  
  private static final Cursor seResizeCursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
  
  private static final Cursor eResizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
  
  private static final Cursor noDropCursor = DragSource.DefaultLinkNoDrop;
  
  private FormulaCellEditorListener inlineEditor = null;
  
  public DiagramPanel(EntityEditor graph) {
    this.setBackground(Color.white);
    this.graph = graph;
    this.model = this.graph.model;
    mouseHandler = new OptStateMouseListener(this);

    // A null layout lets showEditor place the inline editor exactly over a cell with setBounds.
    this.setLayout(null);
    this.addMouseListener(mouseHandler);
    this.addMouseMotionListener(mouseHandler);
  }
  
  public final void setPendingIndex(int pendingIndex) {
    this.pendingIndex = pendingIndex;
  }

  public final int getPendingIndex() {
    return this.pendingIndex;
  }
  
  @Override
  protected final void paintComponent(Graphics g) {
    // When App forbids painting, even the background is left unpainted.
    if (!App.canPaint()) {
      return;
    }
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D)g;

    
    // Each node is told whether it is the current selection by reference comparison with
    // model.selection.
    model.sourceCanvas.paintNode(g2, this, (model.sourceCanvas == model.selection));
    model.targetCanvas.paintNode(g2, this, (model.targetCanvas == model.selection));
    
    for (FeedbackTableNode canvas : graph.model.subCanvases.values()) {
     canvas.paintNode(g2, this, canvas == model.selection);
    }
    
    // 绘制连接
    for (EntityConnection link : graph.model.links) {
      link.draw(g2, this, link == model.selection);
    }
    
    // Painted after the links, so the unbound canvas draws over them, and the anchor is painted
    // last, on top of everything.
    model.unboundCanvas.paintNode(g2, this, (model.unboundCanvas == model.selection));
    
    if (model.anchor != null) {
      model.anchor.paint(g2, this, true);
    }
  }

  @Override
  public final RelationCanvasModel getModel() {
    return this.model;
  }

  public final ResizeHandles2 getResizeHandles() {
    return rectTracker;
  }

  public final EntityEditor getGraph() {
    return graph;
  }
  
  @Override
  public final Dimension getPreferredSize() {
    // The panel is assumed to start at (0,0), so the size is the furthest right and bottom edge of
    // any canvas plus a 20 pixel margin; links and the anchor are not measured. Example: source at
    // x=10 width 200 (right 210) and target at x=300 width 150 (right 450) with nothing further
    // right gives a width of 470.
    Rectangle source = model.sourceCanvas.getBounds();
    Rectangle target = model.targetCanvas.getBounds();
    Rectangle unbound = model.unboundCanvas.getBounds();
    
    int maxWidth = Math.max(source.x + source.width, target.x + target.width);
    int maxHeight = Math.max(source.y + source.height, target.y + target.height);
    for (FeedbackTableNode canvas : graph.model.subCanvases.values()) {
      Rectangle sub = canvas.getBounds();
      maxWidth = Math.max(maxWidth, sub.x + sub.width);
      maxHeight = Math.max(maxHeight, sub.y + sub.height);
    }
    maxWidth = Math.max(maxWidth, unbound.x + unbound.width);
    maxHeight = Math.max(maxHeight, unbound.y + unbound.height);
    return new Dimension(maxWidth + 20, maxHeight + 20);
  }
  
  public final void setMode(int mode) {
    // Mode 0 discards any interaction in progress, returns to the select state and repaints; every
    // mode value is then stored as the handler's active index.
    if (mode == 0) {
      this.mouseHandler.currentState.reset();
      this.mouseHandler.currentState = this.mouseHandler.selectState;
      this.mouseHandler.host.repaint();
    }
    this.mouseHandler.activeIndex = mode;
  }

  @Override
  public final Component getComponent() {
    return this;
  }

  public final void resetSelection() {
    this.mouseHandler.currentState.reset();
  }
  
  @Override
  public final ResizeHandles2 getRectTracker() {
    return rectTracker;
  }

  public final void updateCursor(Point point) {
    Cursor cursor = defaultCursor;
    FormControl sel = model.selection;
    // With nothing selected the default cursor is kept.
    if (sel != null) {

      int part = rectTracker.hitTest(point);
      // A part found over a control that cannot resize is treated as no hit, so it falls to the
      // default case.
      if (!sel.canResize()) {
        part = -1;
      }
      // Part numbers from the tracker's hit test map to cursors: 0 to 7 are the corner and edge
      // handles going counterclockwise from top-left, and 8 is move.
      switch (part) {
      case 0:
        cursor = nwResizeCursor;
        break;

      case 1:
        cursor = wResizeCursor;
        break;

      case 2:
        cursor = swResizeCursor;
        break;

      case 3:
        cursor = sResizeCursor;
        break;

      case 4:
        cursor = seResizeCursor;
        break;

      case 5:
        cursor = eResizeCursor;
        break;

      case 6:
        cursor = neResizeCursor;
        break;

      case 7:
        cursor = nResizeCursor;
        break;

      case 8:
        cursor = moveCursor;
        break;

      default:
        break;
      }
    }
    if (cursor != currentCursor) {
      setCursor(cursor);
      currentCursor = cursor;
    }
  }

  public final void useDefaultCursor() {
    if (currentCursor != defaultCursor) {
      setCursor(defaultCursor);
      currentCursor = defaultCursor;
    }
  }
  
  public final void useHandCursor() {
    if (currentCursor != handCursor) {
      setCursor(handCursor);
      currentCursor = handCursor;
    }
  }
  
  public final void useNoDropCursor() {
    if (currentCursor != noDropCursor) {
      setCursor(noDropCursor);
      currentCursor = noDropCursor;
    }
  }
  
  public final void removeEditor() {
    // Only takes the editor off the panel; the caller must repaint to clear it from the screen.
    if (inlineEditor != null) {
      remove(inlineEditor);
      inlineEditor = null;
    }
  }
  
  public final boolean showEditor(FormControl control) {
    // Only BillFieldNode cells get an editor; any other control returns false and changes nothing.
    if (control instanceof BillFieldNode) {
      // The choice list is built only when no editor exists, so a second call with an existing
      // editor just moves it to the control's bounds and refocuses it.
      if (inlineEditor == null) {
        inlineEditor = new FormulaCellEditorListener(DiagramPanel.this);
        inlineEditor.setVisible(true);
        inlineEditor.setFocusable(true);
        
        inlineEditor.editingCell = (BillFieldNode)control;
        inlineEditor.expressionModel.clear();
        FormControl parent = inlineEditor.editingCell.getParent();
        if (parent instanceof FeedbackTableNode) {
          FeedbackTableNode table = (FeedbackTableNode)parent;
          // A table with index -1 lists the bill's meta tables by key instead of data fields.
          if (table.getIndex() != -1) {
            ArrayList<IEntityDataTable> dataTables = DataTableBuilder.buildDataTables(table.getKey());
            for (int i = 0; i < dataTables.size(); i++) {
              IEntityDataTable dataTable = dataTables.get(i);
              for (int j = 0; j < dataTable.getFieldCount(); j++) {
                IEntityDataField dataField = dataTable.getFieldAt(j);
                // The first argument is the same table-index,key string that the later
                // indexOfValue search looks for; for table 2 and field key amt it is 2,amt.
                LabelledValue item = new LabelledValue(
                    dataTable.getTableIndex() + "," + dataField.getKey(),
                    "(表" + dataTable.getTableIndex() + ")" + dataField.getCaption() + " " + dataField.getKey(), 
                    dataField.getKey() + " " + dataField.getCaption()
                  );
                inlineEditor.expressionModel.addItem(item);
              }
            }
          }
          else {
            BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
            for(int i = 0 ; i < metaTables.Count();i++) {
            LabelledValue item =new LabelledValue(
                metaTables.Item(i).Key, 
                metaTables.Item(i).Caption + "," + metaTables.Item(i).Key, 
                metaTables.Item(i).Key + "," + metaTables.Item(i).Caption
            );
            inlineEditor.expressionModel.addItem(item);
          }
            
          }
        }
        else if (parent instanceof EntityTableFigure) { 
          EntityTableFigure tableFigure = (EntityTableFigure)parent;
         IEntityDataTable dataTable = tableFigure.tableData;
         for (int j = 0; j < dataTable.getFieldCount(); j++) {
           IEntityDataField dataField = dataTable.getFieldAt(j);
           LabelledValue item = new LabelledValue(
               dataTable.getTableIndex() + "," + dataField.getKey(),
               "(表" + dataTable.getTableIndex() + ")" + dataField.getCaption() + " " + dataField.getKey(), 
               dataField.getKey() + " " + dataField.getCaption()
             );
           inlineEditor.expressionModel.addItem(item);
         }
        }
        
        // When the cell shows no hint, the editor starts from the cell's current key: the matching
        // field is selected if the parent table has that key, otherwise the text becomes the key
        // prefixed with =.
        if (!inlineEditor.editingCell.showHint) {
          EntityTableFigure tableFigure = (EntityTableFigure)parent;
          IEntityDataTable dataTable = tableFigure.tableData;
          IEntityDataField dataField = dataTable.getFieldByKey(inlineEditor.editingCell.getKey());
          if (dataField != null) {
            inlineEditor.selectItem(inlineEditor.expressionModel.indexOfValue(dataTable.getTableIndex() + 
                "," + dataField.getKey(), false));
          }
          else {
            inlineEditor.setText("=" + inlineEditor.editingCell.getKey()); 
          }
          inlineEditor.getBounds();
        }
        this.add(inlineEditor);
      }
      // Runs on every successful call, so the editor follows the control's current bounds even
      // when it already exists.
      inlineEditor.setBounds(control.getBounds());
      inlineEditor.validate();
      inlineEditor.repaint();
      inlineEditor.requestFocus();
      this.revalidate();
      this.repaint();
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * Cursor goes back to default before mode 0 resets the mouse state.
   */
  public final void resetState() {
    this.useDefaultCursor();
    this.setMode(0);
  }
}
