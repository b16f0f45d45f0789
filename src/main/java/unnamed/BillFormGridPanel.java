/*
 * Draws and edits a spreadsheet-like bill form grid: the panel keeps the grid state inherited from
 * JBillFormGrid, while most Swing work goes to the gridImpl component it creates. internalPaint
 * fills the background, works out the frozen and scrolling areas, and has each area paint, which
 * leads to drawCellSpan; drawCellSpan finds each cell's rectangle, including merged blocks and row
 * layouts, and then either moves the live editor over the cell or paints a renderer from
 * prepareRendererComponent. Column widths and row heights are recomputed by handleAutoResize, the
 * auto-fit methods and HTML caption wrapping, and each of these ends in fireResized. One context,
 * one cell border, one focus border and one tree border are shared by every rendered cell and
 * reset on each call, so the order of these steps matters. Keyboard behaviour is installed as
 * action-map and input-map bindings on gridImpl.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormBorderInfo;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.grid2.IGridScrollListener;
import com.vellelia.myerp.billform.grid2.ITreeNodeProfile;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.grid2.layout.IRowLayout;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.tool.RendererLabel;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.SkinManager;
import com.vellelia.myerp.ui.impl.JBillFormGridImpl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;

/**
 * Grid panel that owns a JBillFormGridImpl. Geometry, freeze areas, merges and selection stay in
 * the inherited state, and focus, editing, sizing and painting surfaces are delegated to gridImpl.
 */
public final class BillFormGridPanel extends JBillFormGrid {
   /**
    * The single editor handed out for every cell by getCellEditor(int, int); resetEditingCell
    * cancels it after gridImpl drops its editor.
    */
   private TableCellEditor cellEditor = null;
   /**
    * The real Swing component. It is package-private so that the static handleGridKey can read its
    * selection, and several methods check it for null before use.
    */
   JBillFormGridImpl gridImpl;
   /**
    * Created lazily by getRendererPane. Cell renderers are stamped through it and then removed
    * from it again after each paint.
    */
   private CellRendererPane rendererPane = null;
   /**
    * One context object reused for every rendered cell; prepareRendererComponent overwrites its
    * fields before each getRendererComponent call.
    */
   private CellRendererContext renderProps = null;
   /**
    * Shared border for tree-column renderers; it is filled per cell in prepareRendererComponent
    * and partly cleared in drawCellSpan once the cell is painted.
    */
   private TreeNodeBorder treeNodeProfile = new TreeNodeBorder(true, true, true, true);
   /**
    * Wraps cellBorder as its inner border on the focus cell, so any per-cell border settings made
    * later still show through the focus frame.
    */
   private ColoredBorder2 focusBorder = new ColoredBorder2();
   /**
    * Shared per-cell border. Its insets, sides and colours are rewritten for every cell so that
    * settings from the previous cell do not carry over.
    */
   private ColoredBorder cellBorder = new ColoredBorder(1, 1, 1, 1, BillFormBorderInfo.defaultNoBorderColor);
   /**
    * Fill colour of the 7 by 7 drag-anchor square painted at the bottom-right corner of a single
    * selected cell span.
    */
   private Color markerColor = new Color(255, 127, 127);
   private RendererLabel rendererLabel = null;

   /**
    * Builds the editor, gridImpl and listeners in order: the editor and gridImpl wrap this panel,
    * and the inherited rowSelection becomes the JTable selection model, so row selection is shared
    * state.
    */
   public BillFormGridPanel(BillFormTableModel2 model, IGridScrollListener gridScrollListener, IUnitFocusListener focusListener) {
      super(model, gridScrollListener, focusListener);
      // Created before gridImpl so that getCellEditor(int, int) has an editor to return once
      // gridImpl exists.
      this.cellEditor = new BillFormCellEditor(this);
      this.gridImpl = new JBillFormGridImpl(model, this);
      this.gridImpl.setSelectionBackground(new Color(0, 127, 192));
      // The table model also serves as the column model, so column widths set on the model are
      // what gridImpl uses.
      this.gridImpl.setColumnModel(model);
      new BillFormGridDropTarget(this);
      this.initStates();
      this.renderProps = new CellRendererContext(this);
      this.rendererLabel = RendererLabel.INSTANCE;
      this.gridImpl.setSelectionModel(this.rowSelection);
      this.gridImpl.addKeyListener(new KeyPressListener(this));
      this.gridImpl.addComponentListener(new ComponentStateListener(this));
      this.gridImpl.addMouseWheelListener(new WheelScrollListener(this));
      this.gridImpl.addMouseListener(new DoubleClickHandler(this));
      this.gridImpl.addFocusListener(new EditorFocusHandler(this, (byte) 0));
      this.gridImpl.setCursor(CursorHolder.defaultCursor);
      // With this JTable flag, typing a key that starts editing moves focus into the editor
      // component instead of keeping it on the table.
      this.gridImpl.setSurrendersFocusOnKeystroke(true);
      // The skin colours are applied only when the skin supplies them; otherwise headBackColor and
      // headForeColor keep their inherited values.
      Color skinColor = SkinManagerFacade.getGridHeadBackColor();
      if (skinColor != null) {
         this.setHeadBackColor(skinColor);
      }

      // The head text colour is taken from the skin's grid fore/back colour and passed to
      // setHeadForeColor.
      skinColor = SkinManagerFacade.getGridForeBackColor();
      if (skinColor != null) {
         this.setHeadForeColor(skinColor);
      }

   }

   /**
    * Installs an etched border and stores its left inset as both rowLimit and columnLimit.
    * drawCellSpan adds these offsets to every cell rectangle, so with the standard 2-pixel etched
    * inset each cell is drawn 2 pixels right and 2 pixels down, inside the frame.
    */
   @Override
   public final void createBorder() {
      Border border = BorderFactory.createEtchedBorder();
      Insets insets = border.getBorderInsets(this.gridImpl);
      this.rowLimit = insets.left;
      this.columnLimit = insets.left;
      this.gridImpl.setBorder(border);
   }

   /**
    * Resizes columns for a new viewport size. Without a columnLayout, the last visible column
    * stretches to fill the width. With one, each value is either a pixel width or a share of the
    * leftover width. fireResized runs at the end in every case, even when no width changed.
    */
   @Override
   public final void handleAutoResize(Dimension size) {
      if (this.columnLayout == null) {
         // Fill mode. Example: width 500 with the other visible columns at 120 and 80 gives the
         // last column 500 - 200 = 300. If the others already need 600, the result is clamped to
         // 0.
         if (this.isNeedResizeLastColumn()) {
            int width = size.width;
            int columnCount = this.tableModel.getColumnCount();
            int lastVisibleColumnIndex = this.tableModel.getLastVisibleColumnIndex();
            if (columnCount > 0 && lastVisibleColumnIndex != -1) {
               int otherWidth = 0;

               int index;
               for(index = 0; index < columnCount; ++index) {
                  BillFormColumn2 column = this.tableModel.getColumnByIndex(index);
                  if (index != lastVisibleColumnIndex) {
                     // Hidden columns add nothing to the width already taken.
                     otherWidth += column._visible ? column._width : 0;
                  }
               }

               this.tableModel.getColumnByIndex(lastVisibleColumnIndex);
               // index is reused here to hold the width left for the last visible column.
               index = width - otherWidth;
               if (index < 0) {
                  index = 0;
               }

               this.tableModel.setColumnWidth(lastVisibleColumnIndex, index);
               this.redraw();
            }
         }

         // A row layout, when present, also recomputes its own column widths from the full
         // viewport width.
         if (this.tableModel.ROW_LAYOUT != null) {
            this.tableModel.ROW_LAYOUT.calcColumnWidth(size.width);
         }
      } else if (this.gridImpl.isVisible()) {
         int layoutCount = this.columnLayout.values == null ? 0 : this.columnLayout.values.length;
         int columnCount = this.tableModel.getColumnCount();
         int remainingWidth = size.width;
         if (layoutCount == columnCount) {
            int fixedWidth = 0;

            int index;
            for(index = 0; index < layoutCount; ++index) {
               double value = this.columnLayout.values[index];
               // Values above 1.0 are absolute pixel widths, truncated to int. A value of exactly
               // 1.0 counts as a share and takes the whole remainder.
               if (value > 1.0D) {
                  int columnWidth = (int)value;
                  fixedWidth += columnWidth;
                  this.tableModel.setColumnWidth(index, columnWidth);
               }
            }

            // Example: width 600 with values {150, 0.5, 0.5} leaves 450, so each share column gets
            // (int)(450 * 0.5) = 225.
            remainingWidth -= fixedWidth;

            // values up to 1.0 are shares of the width left after the fixed columns
            for(index = 0; index < layoutCount; ++index) {
               double ratio = this.columnLayout.values[index];
               if (ratio <= 1.0D) {
                  int columnWidth = (int)(remainingWidth * ratio);
                  this.tableModel.setColumnWidth(index, columnWidth);
                  // Only the share columns re-adapt their row heights, because only their widths
                  // depend on the viewport.
                  this.adaptRowHeightByColumn(index);
               }
            }
         }
      }

      this.fireResized();
   }

   /**
    * Walks the non-fixed rows of one column. Editable columns get their captions wrapped and row
    * heights adjusted. Read-only multi-text cells get only their wrapped caption, and their row
    * height is left unchanged. adpatRowHeight calls fireResized once per row, so a long column
    * triggers many resize notifications.
    */
   @Override
   public final void adaptRowHeightByColumn(int columnIndex) {
      BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
      int rowCount = this.tableModel.getRowCount();

      for(int rowIndex = this.tableModel.getFixedRowCount(); rowIndex < rowCount; ++rowIndex) {
         BillFormCell2 cell = this.tableModel.getCell(rowIndex, columnIndex);
         IUnitType unitType = this.tableModel.getCellUnitType(cell, column);
         if (column.editable) {
            this.adpatRowHeight(rowIndex, columnIndex);
         } else if (unitType instanceof MultiTextUnitType) {
            this.calcMultiString(rowIndex, columnIndex);
         }
      }

   }

   /**
    * Wraps the cell caption as HTML at the current column width and stores it as the extended
    * caption. The measured height becomes the row height, but never less than the model's default.
    * Example: a wrapped height of 14 with a default of 20 gives 20; a height of 45 gives 45. Cells
    * without unit data are skipped. Any other unit data must be a UnitDataString, or the cast
    * throws.
    */
   @Override
   public final void adpatRowHeight(int rowIndex, int columnIndex) {
      BillFormCell2 cell = this.tableModel.getCell(rowIndex, columnIndex);
      IUnitData unitData;
      if ((unitData = cell.getUnitData()) == null) {
         return;
      }
      UnitDataString stringData = (UnitDataString)unitData;
      BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
      Font font = this.getCellFont(column, cell);
      String caption = stringData.getCaption();
      RefParameter heightRef = new RefParameter();
      String wrappedCaption = HtmlTextWrapper.wrapText(caption, this.gridImpl, font, column.getWidth(), heightRef);
      stringData.setExtendCaption(wrappedCaption);
      int rowHeight;
      // wrapText returns the measured height through heightRef, which this line unboxes as an
      // Integer.
      if ((rowHeight = (Integer)heightRef.refValue) < this.tableModel.getDefaultRowHeight()) {
         rowHeight = this.tableModel.getDefaultRowHeight();
      }

      this.tableModel.setDefRowHeight(rowIndex, rowHeight);
      this.fireResized();
   }

   /**
    * Same caption wrapping as adpatRowHeight, but the row height and the resize notification are
    * left alone.
    */
   @Override
   public final void calcMultiString(int rowIndex, int columnIndex) {
      BillFormCell2 cell = this.tableModel.getCell(rowIndex, columnIndex);
      IUnitData unitData;
      if ((unitData = cell.getUnitData()) == null) {
         return;
      }
      UnitDataString stringData = (UnitDataString)unitData;
      BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
      Font font = this.getCellFont(column, cell);
      String caption = stringData.getCaption();
      RefParameter heightRef = new RefParameter();
      String wrappedCaption = HtmlTextWrapper.wrapText(caption, this.gridImpl, font, column.getWidth(), heightRef);
      stringData.setExtendCaption(wrappedCaption);
   }

   /**
    * Reports gridImpl's size rather than the panel's own; internalPaint and ensureVisible size the
    * visible area from this value.
    */
   @Override
   public final Dimension getSize() {
      return this.gridImpl.getSize();
   }

   /**
    * Paints the whole grid in layers: border, background, the six freeze areas, embedded objects
    * and, last, the drag anchor. The scrolling center area is painted first, and the left, top,
    * corner and bottom frozen areas after it, so frozen cells cover any scrolled cells beneath
    * them.
    */
   @Override
   public final void internalPaint(Graphics graphics) {
      this.gridImpl.paintBorderImpl(graphics);
      this.calcLinkLine(this.tableModel);
      Rectangle bounds = this.gridImpl.getBounds();
      Color oldColor = graphics.getColor();
      graphics.setColor(this.getBackground());
      graphics.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
      graphics.setColor(oldColor);
      // The freeze sizes are filled into the shared viewFreezeHeadSize and viewFreezeTailSize
      // before the visible span and the areas are computed from them.
      this.tableModel.getFreezeAreaSize(this.viewFreezeHeadSize, this.viewFreezeTailSize);
      this.calcVisibleSpan(this.viewFreezeHeadSize, this.viewFreezeTailSize);
      Dimension size = this.getSize();
      this.calcArea(this.viewFreezeHeadSize, this.viewFreezeTailSize, size);
      this.centerArea.paint(graphics, this.viewFreezeHeadSize, this.viewFreezeTailSize, size, this.topArea);
      this.leftArea.paint(graphics, this.viewFreezeHeadSize, this.viewFreezeTailSize, size, this.topLeftArea);
      this.topArea.paint(graphics, this.viewFreezeHeadSize, this.viewFreezeTailSize, size, null);
      this.topLeftArea.paint(graphics, this.viewFreezeHeadSize, this.viewFreezeTailSize, size, null);
      this.bottomArea.paint(graphics, this.viewFreezeHeadSize, this.viewFreezeTailSize, size, this.centerArea);
      this.bottomLeftArea.paint(graphics, this.viewFreezeHeadSize, this.viewFreezeTailSize, size, this.leftArea);
      int embeddableCount = this.tableModel.getEmbeddableCount();

      for(int index = 0; index < embeddableCount; ++index) {
         IGridEmbeddable embeddable;
         embeddable = this.tableModel.getEmbeddable(index);
         // Each embedded object is painted at the current scroll offsets and is told whether it is
         // the model's selected embeddable.
         embeddable.paint(graphics, this._xScrollPos, this._yScrollPos, embeddable == this.tableModel.getSelectedEmbeddable());
      }

      CellSpan2 soleCellSpan;
      Color savedColor;
      // The anchor is drawn only when dragging is enabled and the selection is a single cell span.
      // It goes on the span's bottom-right cell.
      if (this.enableDragAnchor && (soleCellSpan = this.selectDelegate.getSoleCellSpan()) != null) {
         int right = soleCellSpan.right;
         int bottom = soleCellSpan.bottom;
         if (this.isValidCell(bottom, right)) {
            Rectangle cellRect;
            cellRect = this.getCellRectInModel(bottom, right);
            // The 7-pixel square straddles the cell's corner. Example: a cell at (100, 40) of size
            // 80 by 20 gives a square from (176, 56) to (183, 63).
            int markerX = cellRect.x + cellRect.width - 4;
            int markerY = cellRect.y + cellRect.height - 4;
            savedColor = graphics.getColor();
            graphics.setColor(this.markerColor);
            graphics.fillRect(markerX, markerY, 7, 7);
            graphics.setColor(savedColor);
         }
      }

   }

   /**
    * Paints every cell in the inclusive span with the given offsets, then outlines enabled cell
    * links in a second pass so the outlines sit on top. The rect is reused for every cell and is
    * valid only while painted is true.
    */
   @Override
   public final void drawCellSpan(int areaType, Graphics graphics, CellSpan2 span, int offsetX, int offsetY) {
      Rectangle rect = new Rectangle();
      int editRow = this.getEditingRow();
      int editColumn = this.getEditingColumn();
      boolean editing = this.isEditing();
      IRowLayout layout = this.tableModel.ROW_LAYOUT;

      int rowIndex;
      int columnIndex;
      for(rowIndex = span.top; rowIndex <= span.bottom; ++rowIndex) {
         BillFormRow2 row = this.tableModel.getRowByIndex(rowIndex);
         // Makes sure the row's cells exist before row.getCell is called for each column.
         this.tableModel.ensureRowCells(rowIndex, row);
         boolean rowVisible = row.isVisible();

         for(columnIndex = span.left; columnIndex <= span.right; ++columnIndex) {
            BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
            boolean columnVisible = column.isVisible();
            boolean painted = false;
            BillFormCell2 cell = row.getCell(columnIndex);
            BillFormMergeInfo mergeInfo = cell.getMergeInfo();
            int paintRow = rowIndex;
            int paintColumn = columnIndex;
            // Without a row layout there are three cases: a plain cell, a non-head part of a
            // merge, and a merge head.
            if (layout == null) {
               if (mergeInfo == null) {
                  if (rowVisible && columnVisible) {
                     rect.x = column._defLeft + offsetX;
                     rect.y = row._top + offsetY;
                     // The plain rectangle is one pixel wider and taller than the column and row,
                     // so the edges of neighbouring cells overlap.
                     rect.width = column._width + 1;
                     rect.height = row.getLayoutHeight() + 1;
                     painted = true;
                  }
               } else if (!mergeInfo.isMergedHead()) {
                  int headRow = rowIndex - mergeInfo.getMergedRowFlag();
                  int headColumn = columnIndex - mergeInfo.getMergedColumnFlag();
                  // A head inside the span paints the block itself. When the head lies outside the
                  // span, such as scrolled away or in another freeze area, isSpanAnchorCell picks
                  // one visible cell to paint the whole block once.
                  if (!span.inRange(headRow, headColumn)) {
                     BillFormCell2 headCell;
                     BillFormMergeInfo headMergeInfo = (headCell = this.tableModel.getCell(headRow, headColumn)).getMergeInfo();
                     if (this.isSpanAnchorCell(span, rowIndex, columnIndex, headRow, headColumn)) {
                        BillFormRow2 firstRow = this.tableModel.getRowByIndex(headRow);
                        BillFormColumn2 firstColumn = this.tableModel.getColumnByIndex(headColumn);
                        BillFormRow2 lastRow = this.tableModel.getRowByIndex(headRow + headMergeInfo.getMergedRowFlag() - 1);
                        BillFormColumn2 lastColumn = this.tableModel.getColumnByIndex(headColumn + headMergeInfo.getMergedColumnFlag() - 1);
                        rect.x = firstColumn._defLeft + offsetX;
                        rect.y = firstRow._top + offsetY;
                        rect.width = lastColumn.defRight - firstColumn._defLeft + 1;
                        rect.height = lastRow._bottom - firstRow._top + 1;
                        // The block is painted and checked for editing as the head cell, so the
                        // head's data and selection state are used.
                        paintRow = headRow;
                        paintColumn = headColumn;
                        painted = true;
                     }
                  }
               } else if (cell.isCellShown(this.tableModel, row, column)) {
                  BillFormRow2 lastRow = this.tableModel.getRowByIndex(rowIndex + mergeInfo.getMergedRowFlag() - 1);
                  BillFormColumn2 lastColumn = this.tableModel.getColumnByIndex(columnIndex + mergeInfo.getMergedColumnFlag() - 1);
                  rect.x = column._defLeft + offsetX;
                  rect.y = row._top + offsetY;
                  rect.width = lastColumn.defRight - column._defLeft + 1;
                  rect.height = lastRow._bottom - row._top + 1;
                  painted = true;
               }
            } else if (rowVisible && columnVisible && layout.calcCellRect(rect, paintRow, paintColumn, -1, -1, this.tableModel, row, column)) {
               rect.x += offsetX;
               rect.y += offsetY;
               painted = true;
            }

            if (painted) {
               // Shifts the rectangle inside the grid border insets that createBorder stored.
               rect.x += this.columnLimit;
               rect.y += this.rowLimit;
               // The cell being edited is not painted; the live editor component is moved and
               // shrunk onto its rectangle instead.
               if (editing && editRow == paintRow && editColumn == paintColumn) {
                  Component editorComponent = this.gridImpl.getEditorComponent();
                  insetRectangle(rect);
                  editorComponent.setBounds(rect);
                  editorComponent.validate();
               } else {
                  boolean selected = this.selectDelegate.isSelected(paintRow, paintColumn);
                  // prepareRendererComponent may move and enlarge rect for thick top or left
                  // borders, and the paint call below uses that adjusted rect.
                  JComponent component = this.prepareRendererComponent(areaType, rect, paintRow, paintColumn, this.tableModel.getRowByIndex(paintRow), this.tableModel.getColumnByIndex(paintColumn), this.tableModel.getCell(paintRow, paintColumn), selected);
                  this.rendererPane = this.getRendererPane();
                  if (this.rendererPane != null) {
                     this.rendererPane.paintComponent(graphics, component, this.gridImpl, rect.x, rect.y, rect.width, rect.height, true);
                     // Clears the tree border's row, owner and pane references once the cell is
                     // painted, so the shared tree border does not keep the last tree cell's
                     // references.
                     this.treeNodeProfile.currentRow = null;
                     this.treeNodeProfile.owner = null;
                     this.treeNodeProfile.rendererPane = null;
                     // The renderer is detached from the pane again so the shared pane does not
                     // collect components.
                     this.rendererPane.remove(component);
                  }
               }
            }
         }
      }

      // outline linked cell ranges in red
      for(rowIndex = span.top; rowIndex <= span.bottom; ++rowIndex) {
         BillFormRow2 row = this.tableModel.getRowByIndex(rowIndex);
         this.tableModel.ensureRowCells(rowIndex, row);
         row.isVisible();

         for(columnIndex = span.left; columnIndex <= span.right; ++columnIndex) {
            BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
            BillFormCell2 cell = row.getCell(columnIndex);
            CellSpan3 cellLink;
            // A link is outlined from its cell across rowSpan rows and columnSpan columns, drawn 2
            // pixels in from the computed block edges.
            if ((cellLink = cell.getCellLink()) != null && cellLink.enabled) {
               BillFormRow2 lastRow = this.tableModel.getRowByIndex(rowIndex + cellLink.rowSpan - 1);
               BillFormColumn2 lastColumn = this.tableModel.getColumnByIndex(columnIndex + cellLink.columnSpan - 1);
               Rectangle linkRect;
               (linkRect = new Rectangle()).x = column._defLeft + offsetX;
               linkRect.y = row._top + offsetY;
               linkRect.width = lastColumn.defRight - column._defLeft + 1;
               linkRect.height = lastRow._bottom - row._top + 1;
               Color savedColor = graphics.getColor();
               graphics.setColor(Color.RED);
               graphics.drawRect(linkRect.x + 2, linkRect.y + 2, linkRect.width - 1, linkRect.height - 1);
               graphics.setColor(savedColor);
            }
         }
      }

   }

   /**
    * Creates the pane on first use and returns the same instance after that.
    */
   private CellRendererPane getRendererPane() {
      if (this.rendererPane == null) {
         this.rendererPane = new CellRendererPane();
      }

      return this.rendererPane;
   }

   /**
    * Builds the renderer for one cell, taking colours, font, alignment and borders into the shared
    * renderProps and borders. areaType 3 applies the head colours and 4 triggers setRowCaption on
    * selected columns; calcCellPreferredWidth passes -1 so that neither applies. Without a unit
    * type, or with showData off, the default renderer is returned with plain or selection colours.
    */
   private JComponent prepareRendererComponent(int areaType, Rectangle rect, int rowIndex, int columnIndex, BillFormRow2 row, BillFormColumn2 column, BillFormCell2 cell, boolean selected) {
      IUnitType unitType = this.tableModel.getCellUnitType(cell, column);
      JComponent rendererComponent;
      if (unitType != null && this.showData) {
         IUnitData unitData = cell.getUnitData();
         if (areaType == 4 && column.selected) {
            this.setRowCaption(unitData, rowIndex);
         }

         boolean gridHasFocus = this.hasFocus();
         boolean focusCell = this.selectDelegate.isFocusCell(rowIndex, columnIndex);
         boolean treeColumn = this.tableModel.isTreeColumn(columnIndex);
         boolean treeColumnHasCheck = this.tableModel.isTreeColumnHasCheck();
         Color customForeColor = null;
         boolean cellEditable = this.isCellEditable(rowIndex, columnIndex);
         Color cellBackColor;
         // Base background: odd rows when alternating colours are on, then fixed header rows, then
         // the grid's normal back colour.
         if (rowIndex % 2 == 1 && this.alterColor) {
            cellBackColor = BillFormGridPanel.oddRowColor;
         } else if (rowIndex < this.tableModel.getFixedRowCount()) {
            cellBackColor = this.lightGrayBackColor;
         } else {
            cellBackColor = this.backColor;
         }

         Color cellForeColor = Color.black;
         // Editable cells always start white on black. Read-only cells turn light grey when
         // alternating colours are off, replacing the odd-row choice above.
         if (cellEditable) {
            cellBackColor = Color.white;
            cellForeColor = Color.black;
         } else if (!this.alterColor) {
            cellBackColor = this.lightGrayBackColor;
         }

         // In spread mode all cells are white, except that with spreadKeepCaption the fixed rows
         // and columns keep their colours.
         if (this.spreadEnabled && (!this.spreadKeepCaption || rowIndex >= this.tableModel.getFixedRowCount() && columnIndex >= this.tableModel.getFixedColumnCount())) {
            cellBackColor = Color.white;
            cellForeColor = Color.black;
         }

         Color pickedColor;
         // Overrides are applied in order row, column, cell, so the most specific non-null colour
         // wins the background. Row and column text colours are kept in customForeColor and
         // applied later.
         if (row != null) {
            if ((pickedColor = row.getBackColor()) != null) {
               cellBackColor = pickedColor;
            }

            if ((pickedColor = row.getForeColor()) != null) {
               customForeColor = pickedColor;
            }
         }

         // Column colours are skipped for cells that have an internal type.
         if (column != null && cell.getInternalType() == null) {
            // The column keeps its background in headerForeColor and its text colour in
            // headerBackColor, as JBillFormGrid.setColumnBackColor and setColumnForeColor store them.
            if ((pickedColor = column.headerForeColor) != null) {
               cellBackColor = pickedColor;
            }

            if ((pickedColor = column.headerBackColor) != null) {
               customForeColor = pickedColor;
            }
         }

         if (cell != null && (pickedColor = cell.getBackColor()) != null) {
            cellBackColor = pickedColor;
         }

         // The shared renderer label is told, for each cell, whether the cell has an error and of
         // which type.
         if (cell.getError() != null) {
            this.rendererLabel.setPaintOptions(true, cell.getErrorType());
         } else {
            this.rendererLabel.setPaintOptions(false, cell.getErrorType());
         }

         if ((pickedColor = cell.getBackColor()) != null) {
            cellBackColor = pickedColor;
         }

         // Text colour priority from low to high: black, row or column colour, the unit type's
         // preferred colour (only when cellDrawEnabled), and the cell's own colour.
         if (customForeColor != null) {
            cellForeColor = customForeColor;
         }

         if (this.cellDrawEnabled && (pickedColor = unitType.getPrefForeColor(unitData)) != null) {
            cellForeColor = pickedColor;
         }

         if ((pickedColor = cell.getForeColor()) != null) {
            cellForeColor = pickedColor;
         }

         // The focus cell outside the tree column keeps its colours while the grid has focus and
         // gets whenFocusCellBackColor when it does not. Other selected cells use the selection
         // background when focused, with white text only if no cell or custom text colour was
         // found, since pickedColor here still holds the cell's own text colour. When the grid is
         // not focused they get whenFocusCellBackColor.
         if (selected) {
            if (focusCell && !treeColumn) {
               if (!gridHasFocus) {
                  cellBackColor = this.whenFocusCellBackColor;
               }
            } else if (gridHasFocus) {
               cellBackColor = this.getSelectionBackground();
               if (pickedColor == null && customForeColor == null) {
                  cellForeColor = Color.white;
               }
            } else {
               cellBackColor = this.whenFocusCellBackColor;
            }
         }

         // Title highlight applies to fixed-row cells in scrolling columns and fixed-column cells
         // in scrolling rows, and only when they fall in the focus range.
         if (this.highlightTitle && (rowIndex < this.tableModel.getFixedRowCount() && columnIndex >= this.tableModel.getFixedColumnCount() || rowIndex >= this.tableModel.getFixedRowCount() && columnIndex < this.tableModel.getFixedColumnCount()) && this.isTitleCellInFocusRange(rowIndex, columnIndex)) {
            cellBackColor = this.highlightColor;
         }

         // Unselected cells in head areas take the head colours, which override every earlier
         // choice.
         if (areaType == 3 && !selected) {
            if (this.headBackColor != null) {
               cellBackColor = this.headBackColor;
            }

            if (this.headForeColor != null) {
               cellForeColor = this.headForeColor;
            }
         }

         Font font;
         // Font fallback: cell font, then column font, then the grid font.
         if ((font = cell.getFont(column, (Font)null)) == null && (font = column.font) == null) {
            font = this.getFont();
         }

         this.renderProps.gridEnabled = cellEditable;
         this.renderProps.font = font;
         this.renderProps.backColor = cellBackColor;
         this.renderProps.foreColor = cellForeColor;
         this.renderProps.horizontalAlignment = unitType.getHorizontalAlignment();
         this.renderProps.verticalAlignment = unitType.getVerticalAlignment();
         this.renderProps.hasError = cell.getError() != null;
         this.renderProps.errorType = cell.getErrorType();
         this.renderProps.enabled = cellEditable;
         rendererComponent = unitType.getRendererComponent(unitData, this.renderProps, SkinManager.getSkin());
         // Tree-column cells get the shared tree border: check box, icon, expand state, line
         // colour and node location. The location's row value is used as the indent and its column
         // value as the left inset.
         if (treeColumn) {
            this.treeNodeProfile.showCheckBox = treeColumnHasCheck;
            this.rendererPane = this.getRendererPane();
            if (this.rendererPane != null) {
               // The check box is placed in the renderer pane so it can be painted with the cell;
               // drawCellSpan clears the profile's pane reference afterwards.
               this.rendererPane.add(this.treeNodeProfile.checkBox);
               this.treeNodeProfile.rendererPane = this.rendererPane;
            }

            this.treeNodeProfile.owner = this.gridImpl;
            this.treeNodeProfile.checked = row.isChecked();
            this.treeNodeProfile.imageHolder = row.getIcon();
            this.treeNodeProfile.currentRow = row;
            this.treeNodeProfile.lineColor = Color.lightGray;
            this.treeNodeProfile.expanded = row.isToggleExpand();
            this.treeNodeProfile.hasToggle = row.isHasToggle();
            this.treeNodeProfile.fillTreeNodeLoc(row, this.treeNodeProfile.nodeLoc);
            this.treeNodeProfile.indent = this.treeNodeProfile.nodeLoc.row;
            this.treeNodeProfile.borderInsets.left = this.treeNodeProfile.nodeLoc.column;
            rendererComponent.setBorder(this.treeNodeProfile);
         } else {
            BillFormBorderInfo borderInfo;
            if (focusCell) {
               this.focusBorder.innerBorder = this.cellBorder;
               rendererComponent.setBorder(this.focusBorder);
            } else {
               rendererComponent.setBorder(this.cellBorder);
            }

            // Border bits: 1 left, 2 top, 4 right, 8 bottom; for example 6 means top and right.
            // Sides whose bit is clear use the default no-border colour.
            if ((borderInfo = cell.getBorderInfo()) != null) {
               boolean hasTop = (borderInfo.border & 2) != 0;
               boolean hasLeft = (borderInfo.border & 1) != 0;
               boolean hasBottom = (borderInfo.border & 8) != 0;
               boolean hasRight = (borderInfo.border & 4) != 0;
               this.cellBorder.setInsets(borderInfo.topWidth, borderInfo.leftWidth, borderInfo.bottomWidth, borderInfo.rightWidth);
               this.cellBorder.setSides(hasTop, hasLeft, hasBottom, hasRight);
               this.cellBorder.setColors(hasTop ? borderInfo.getTopBorderColor() : BillFormBorderInfo.defaultNoBorderColor, hasLeft ? borderInfo.getLeftBorderColor() : BillFormBorderInfo.defaultNoBorderColor, hasBottom ? borderInfo.getBottomBorderColor() : BillFormBorderInfo.defaultNoBorderColor, hasRight ? borderInfo.getRightBorderColor() : BillFormBorderInfo.defaultNoBorderColor);
               int extra;
               // A thick top or left line grows the caller's rect outward so the extra pixels lie
               // outside the cell. Example: topWidth 3 moves rect.y up by 2 and adds 2 to its
               // height.
               if (hasTop) {
                  extra = borderInfo.topWidth - 1;
                  rect.y -= extra;
                  rect.height += extra;
               }

               if (hasLeft) {
                  extra = borderInfo.leftWidth - 1;
                  rect.x -= extra;
                  rect.width += extra;
               }
            } else {
               // Cells without border info reset the shared border, or they would inherit the
               // previous cell's sides and colours.
               this.cellBorder.setInsets(1, 1, 1, 1);
               this.cellBorder.setSides(false, false, false, false);
               this.cellBorder.setColors(BillFormBorderInfo.defaultNoBorderColor, BillFormBorderInfo.defaultNoBorderColor, BillFormBorderInfo.defaultNoBorderColor, BillFormBorderInfo.defaultNoBorderColor);
            }
         }
      } else {
         // Fallback renderer path: the default renderer gets a plain border, is made opaque, and
         // uses the selection or normal colours.
         this.cellBorder.setInsets(1, 1, 1, 1);
         this.cellBorder.setSides(false, false, false, false);
         this.getDefaultCellRenderer().setBorder(this.cellBorder);
         this.getDefaultCellRenderer().setOpaque(true);
         if (selected) {
            this.getDefaultCellRenderer().setBackground(this.getSelectionBackground());
            this.getDefaultCellRenderer().setForeground(this.getSelectionForeground());
         } else {
            this.getDefaultCellRenderer().setBackground(this.getBackground());
            this.getDefaultCellRenderer().setForeground(this.getForeground());
         }

         rendererComponent = this.getDefaultCellRenderer();
      }

      // Header cells in the sorted column are wrapped with a sort indicator that shows the model's
      // descending flag.
      if (this.tableModel.getSortColumnIndex() == columnIndex && rowIndex < this.tableModel.getFixedRowCount()) {
         rendererComponent = BorderedImagePanel.wrapComponent(rendererComponent, this.tableModel.isDesc());
      }

      return rendererComponent;
   }

   /**
    * Uses gridImpl's font once gridImpl is assigned, and the shared renderer label's font while
    * gridImpl is still null.
    */
   @Override
   public final Font getFont() {
      return this.gridImpl != null ? this.gridImpl.getFont() : this.rendererLabel.getFont();
   }

   /**
    * These colour and focus queries all delegate to gridImpl, so the renderer colour logic follows
    * the JTable's settings.
    */
   @Override
   public final Color getBackground() {
      return this.gridImpl.getBackground();
   }

   @Override
   public final Color getForeground() {
      return this.gridImpl.getForeground();
   }

   @Override
   public final Color getSelectionBackground() {
      return this.gridImpl.getSelectionBackground();
   }

   @Override
   public final Color getSelectionForeground() {
      return this.gridImpl.getSelectionForeground();
   }

   @Override
   public final boolean hasFocus() {
      return this.gridImpl.hasFocus();
   }

   /**
    * Creates an in-place editor with its own new context, so it does not share renderProps. In
    * designer mode, cells outside row 0 and column 0 get a plain text editor and cells in row 0 or
    * column 0 get null. Otherwise the unit type builds its editor. A missing column key becomes an
    * empty string.
    */
   @Override
   public final IInplaceComponent prepareEditor2(int rowIndex, int columnIndex, IUnitListener listener) {
      BillFormCell2 cell = this.tableModel.getCell(rowIndex, columnIndex);
      BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
      this.tableModel.getColumnType(columnIndex);
      IUnitType unitType = this.tableModel.getCellUnitType(rowIndex, columnIndex);
      IUnitData unitData = cell.getUnitData();
      String columnKey;
      if ((columnKey = this.tableModel.getColumnKeyByRowColumnIndex(rowIndex, columnIndex)) == null) {
         columnKey = "";
      }

      CellRendererContext context = new CellRendererContext(this);
      Font font = cell.getFont(column, (Font)null);
      if (font == null && (font = column.font) == null) {
         font = this.getFont();
      }

      context.font = font;
      context.horizontalAlignment = unitType.getHorizontalAlignment();
      context.verticalAlignment = unitType.getVerticalAlignment();
      if (listener.is4Designer() && rowIndex != 0 && columnIndex != 0) {
         InplaceTextEditor editor;
         (editor = new InplaceTextEditor()).newInstance(columnKey, this.gridImpl, context, this.unitFocusListener, true);
         editor.prepare(context, unitData, listener, false);
         return editor;
      } else {
         return listener.is4Designer() ? null : unitType.newInplaceEditor(columnKey, unitData, context, listener, this.gridImpl, this.unitFocusListener, true, false);
      }
   }

   @Override
   protected final Container getParentContainerInternal() {
      return this.gridImpl.getParent();
   }

   /**
    * Tells the scroll listener about the size change, then has Swing re-lay out and repaint
    * gridImpl; nothing happens before gridImpl is assigned.
    */
   @Override
   public final void fireResized() {
      if (this.gridImpl != null) {
         this.scrollListener.fireResize();
         this.gridImpl.revalidate();
         this.gridImpl.repaint();
      }
   }

   @Override
   public final TableCellEditor getCellEditor() {
      return this.gridImpl.getCellEditor();
   }

   /**
    * Returns the same shared editor for any coordinates; a -1 row or column is only written to the
    * debug log.
    */
   @Override
   public final TableCellEditor getCellEditor(int rowIndex, int columnIndex) {
      if (rowIndex == -1 || columnIndex == -1) {
         DebugUtil.debug("-1,-1");
      }

      return this.cellEditor;
   }

   @Override
   public final void setEditingCell(int rowIndex, int columnIndex) {
      this.editingRow = rowIndex;
      this.editingColumn = columnIndex;
   }

   /**
    * Returns one shared CellID refreshed from editingRow and editingColumn, so a caller holding it
    * will see later changes.
    */
   @Override
   public final CellID getEditingCell() {
      this.editingCell.setCellID(this.editingRow, this.editingColumn);
      return this.editingCell;
   }

   @Override
   public final ITreeNodeProfile getTreeNodeProfile() {
      return this.treeNodeProfile;
   }

   /**
    * Tab and Enter are bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so they still work while an
    * in-place editor inside the grid has focus.
    */
   @Override
   public final void configCellNavigationPolicy(Action enterAction, Action tabAction) {
      ActionMap actionMap;
      (actionMap = this.gridImpl.getActionMap()).put("movetonextcell_tab", tabAction);
      KeyStroke tabKey = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false);
      KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
      actionMap.put("movetonextcell_enter", enterAction);
      InputMap inputMap;
      (inputMap = this.gridImpl.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)).put(tabKey, "movetonextcell_tab");
      inputMap.put(enterKey, "movetonextcell_enter");
   }

   /**
    * Binds the four arrow keys the same way as Tab and Enter, so they also work while an editor
    * child has focus.
    */
   @Override
   public final void configCellFreeTransferPolicy(Action upAction, Action downAction, Action leftAction, Action rightAction) {
      ActionMap actionMap;
      (actionMap = this.gridImpl.getActionMap()).put("freetransfercell_up", upAction);
      KeyStroke upKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false);
      actionMap.put("freetransfercell_down", downAction);
      KeyStroke downKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false);
      actionMap.put("freetransfercell_left", leftAction);
      KeyStroke leftKey = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false);
      KeyStroke rightKey = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false);
      actionMap.put("freetransfercell_right", rightAction);
      InputMap inputMap;
      (inputMap = this.gridImpl.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)).put(upKey, "freetransfercell_up");
      inputMap.put(downKey, "freetransfercell_down");
      inputMap.put(leftKey, "freetransfercell_left");
      inputMap.put(rightKey, "freetransfercell_right");
   }

   /**
    * Removes the Ctrl+C, Ctrl+V and Delete key bindings from the WHEN_FOCUSED map only; the
    * actions stay registered in the action map.
    */
   @Override
   public final void removeBatchOptPolicy() {
      InputMap inputMap;
      KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
      KeyStroke pasteKey = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
      KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
      (inputMap = this.gridImpl.getInputMap(JComponent.WHEN_FOCUSED)).remove(copyKey);
      inputMap.remove(pasteKey);
      inputMap.remove(deleteKey);
   }

   /**
    * Copy, paste and delete are bound in WHEN_FOCUSED, so they fire only while gridImpl itself has
    * focus and not from inside an editor.
    */
   @Override
   public final void configBatchOptPolicy(Action copyAction, Action pasteAction, Action deleteAction) {
      ActionMap actionMap;
      (actionMap = this.gridImpl.getActionMap()).put("copy", copyAction);
      KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
      actionMap.put("paste", pasteAction);
      KeyStroke pasteKey = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
      KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
      actionMap.put("delete", deleteAction);
      InputMap inputMap;
      (inputMap = this.gridImpl.getInputMap(JComponent.WHEN_FOCUSED)).put(copyKey, "copy");
      inputMap.put(pasteKey, "paste");
      inputMap.put(deleteKey, "delete");
   }

   /**
    * Registers a single action under actionKey and binds keyStroke to it while gridImpl has focus;
    * an existing binding with the same key is replaced.
    */
   @Override
   public final void configOptPolicy(Action action, String actionKey, KeyStroke keyStroke) {
      ActionMap actionMap;
      (actionMap = this.gridImpl.getActionMap()).put(actionKey, action);
      InputMap inputMap;
      (inputMap = this.gridImpl.getInputMap(JComponent.WHEN_FOCUSED)).put(keyStroke, actionKey);
   }

   @Override
   public final void deleteDefaultOptPolicy() {
   }

   /**
    * Scrolls so the target cell is visible and returns true only when the scroll position changed.
    * With no gridImpl it returns true at once. It returns false when no span is valid, when the
    * cell is in a frozen corner, when it is already visible, or when the adjusted position equals
    * the current one.
    */
   @Override
   public final boolean ensureVisible(int rowIndex, int columnIndex, boolean recalcSpan, boolean redrawNow) {
      if (this.gridImpl == null) {
         return true;
      } else {
         if (recalcSpan) {
            this.tableModel.getFreezeAreaSize(this.viewFreezeHeadSize, this.viewFreezeTailSize);
            this.calcVisibleSpan(this.viewFreezeHeadSize, this.viewFreezeTailSize);
         }

         if (!this.visibleSpan.rowValid && !this.visibleSpan.columnValid) {
            return false;
         } else {
            int maxFreezeTopRowCount = this.tableModel.getMaxFreezeTopRowCount();
            int maxFreezeLeftColumnCount = this.tableModel.getMaxFreezeLeftColumnCount();
            int freezeBottomRowCount = this.tableModel.getFreezeBottomRowCount();
            int rowCount = this.tableModel.getRowCount();
            // Cells in the frozen top-left or bottom-left corners never scroll, and cells already
            // inside the visible span need no change.
            if (rowIndex < maxFreezeTopRowCount && columnIndex < maxFreezeLeftColumnCount || rowIndex >= rowCount - freezeBottomRowCount && columnIndex < maxFreezeLeftColumnCount || this.visibleSpan.inRangeNoBottomAndRight(rowIndex, columnIndex)) {
               return false;
            } else {
               Dimension viewSize = this.getSize();
               Dimension headSize = new Dimension(0, 0);
               Dimension tailSize = new Dimension(0, 0);
               this.tableModel.getFreezeAreaSize(headSize, tailSize);
               // The scrollable view excludes the frozen left width and the frozen top and bottom
               // heights.
               viewSize.width -= headSize.width;
               viewSize.height -= headSize.height + tailSize.height;
               int xScrollPos = this._xScrollPos;
               int yScrollPos = this._yScrollPos;
               if (this.visibleSpan.rowValid) {
                  // Scrolling up moves by the pixel distance between the current top row and the
                  // target row, clamped at 0.
                  if (rowIndex < this.visibleSpan.top) {
                     BillFormRow2 targetRow = this.tableModel.getRowByIndex(rowIndex);
                     BillFormRow2 topRow = this.tableModel.getRowByIndex(this.visibleSpan.top);
                     yScrollPos -= topRow._top - targetRow._top;
                     if (yScrollPos < 0) {
                        yScrollPos = 0;
                     }
                  } else {
                     BillFormRow2 targetRow = this.tableModel.getRowByIndex(rowIndex);
                     this.tableModel.getRowByIndex(this.visibleSpan.bottom);
                     BillFormRow2 topRow = this.tableModel.getRowByIndex(this.visibleSpan.top);
                     int viewTop = topRow._top;
                     int targetTop = targetRow._top;
                     int extent = targetRow._bottom - viewTop;

                     // scroll down row by row until the target row fits into the view
                     for(int index = this.visibleSpan.top; targetTop > viewTop && extent > viewSize.height; ++index) {
                        BillFormRow2 scrolledRow;
                        scrolledRow = this.tableModel.getRowByIndex(index);
                        yScrollPos += scrolledRow.getLayoutHeight();
                        targetTop -= scrolledRow.getLayoutHeight();
                        extent -= scrolledRow.getLayoutHeight();
                     }
                  }
               }

               // Horizontal scrolling follows the same rules column by column when it is enabled;
               // otherwise the x position is reset to 0.
               if (this.tableModel.isHorizontalScrollEnabled()) {
                  if (this.visibleSpan.columnValid) {
                     if (columnIndex < this.visibleSpan.left) {
                        BillFormColumn2 targetColumn = this.tableModel.getColumnByIndex(columnIndex);
                        BillFormColumn2 leftColumn = this.tableModel.getColumnByIndex(this.visibleSpan.left);
                        xScrollPos -= leftColumn._defLeft - targetColumn._defLeft;
                        if (xScrollPos < 0) {
                           xScrollPos = 0;
                        }
                     } else {
                        BillFormColumn2 targetColumn = this.tableModel.getColumnByIndex(columnIndex);
                        this.tableModel.getColumnByIndex(this.visibleSpan.right);
                        BillFormColumn2 leftColumn = this.tableModel.getColumnByIndex(this.visibleSpan.left);
                        int viewLeft = leftColumn._defLeft;
                        int targetLeft = targetColumn._defLeft;
                        int extent = targetColumn.defRight - viewLeft;

                        // scroll right column by column until the target column fits into the view
                        for(int index = this.visibleSpan.left; targetLeft > viewLeft && extent > viewSize.width; ++index) {
                           BillFormColumn2 scrolledColumn;
                           scrolledColumn = this.tableModel.getColumnByIndex(index);
                           xScrollPos += scrolledColumn._width;
                           targetLeft -= scrolledColumn._width;
                           extent -= scrolledColumn._width;
                        }
                     }

                     xScrollPos = this.getAdjustedXScrollPos(xScrollPos);
                  }
               } else {
                  xScrollPos = 0;
               }

               // The y position is always passed through the inherited adjustment. The x position
               // is adjusted only when the column span is valid.
               int adjustedYScrollPos = this.getAdjustedYScrollPos(yScrollPos);
               if (xScrollPos == this._xScrollPos && adjustedYScrollPos == this._yScrollPos) {
                  return false;
               } else {
                  this._xScrollPos = xScrollPos;
                  this._yScrollPos = adjustedYScrollPos;
                  // The scroll listener is told the new position before the optional immediate
                  // redraw.
                  this.scrollListener.fireScrollPosChanged(xScrollPos, adjustedYScrollPos);
                  if (redrawNow) {
                     this.redraw();
                  }

                  return true;
               }
            }
         }
      }
   }

   /**
    * Row count comes from gridImpl; calcColumnWidth measures that many rows, fixed header rows
    * included.
    */
   @Override
   public final int getRowCount() {
      return this.gridImpl.getRowCount();
   }

   /**
    * Tree grids switch gridImpl to last-column auto-resize after the inherited tree setup.
    */
   @Override
   public final void setTreeColumn(int columnIndex, boolean hasCheck) {
      super.setTreeColumn(columnIndex, hasCheck);
      this.gridImpl.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      this.redraw();
   }

   /**
    * Fits one column on its own. Without the widths list, a merged block ending here is measured
    * at the head's full preferred width.
    */
   @Override
   public final void fireAutoFitColumnWidth(int columnIndex) {
      int width = this.calcColumnWidth(columnIndex, (ArrayList)null, (RefParameter)null);
      this.tableModel.setColumnWidth(columnIndex, width);
      this.fireResized();
      this.redraw();
   }

   /**
    * Returns the widest preferred width of any cell in the column plus 5 pixels of padding. A
    * merge spanning several columns counts only at its tail, and the tail needs only the head's
    * preferred width minus what the earlier columns of the block already got. headColumnRef
    * collects the leftmost head column of such blocks.
    */
   private int calcColumnWidth(int columnIndex, ArrayList widths, RefParameter headColumnRef) {
      int maxWidth = 0;
      int rowCount = this.getRowCount();
      BillFormMergeInfo headMergeInfo = null;
      boolean mergedHead;
      BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);

      for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
         int width = 0;
         BillFormCell2 cell = this.tableModel.getCell(rowIndex, columnIndex);
         BillFormRow2 row = this.tableModel.getRowByIndex(rowIndex);
         BillFormCell2 headCell;
         boolean merged;
         if (merged = cell.isMerged()) {
            mergedHead = cell.isMergedHead();
            headCell = this.getMergeHeadCell(rowIndex, columnIndex);
            headMergeInfo = headCell.getMergeInfo();
         } else {
            mergedHead = false;
         }

         // Unmerged cells, and cells merged within a single column, are measured on their own;
         // other merged cells go through the tail logic.
         if (merged && (!merged || headMergeInfo.getMergedColumnFlag() != 1)) {
            if (!mergedHead && cell.isMergedTail(this.tableModel, row, column)) {
               // The values returned by these two calls are used directly as the head cell's row
               // and column indexes.
               int headRow = cell.getMergedRowOffset(row);
               int headColumn = cell.getMergedColumnOffset(column);
               headCell = this.tableModel.getCell(headRow, headColumn);
               int columnSpan = headCell.getColumnSpan();
               width = this.calcCellPreferredWidth(headRow, headColumn);
               if (widths != null) {
                  // leave only what the preceding merged columns do not already cover
                  for(int offset = 0; offset < columnSpan - 1; ++offset) {
                     width -= (Integer)widths.get(columnIndex - offset - 1);
                  }
               }

               if (headColumnRef != null) {
                  if ((Integer)headColumnRef.refValue == -1) {
                     headColumnRef.refValue = headColumn;
                  } else if (headColumn < (Integer)headColumnRef.refValue) {
                     headColumnRef.refValue = headColumn;
                  }
               }
            }
         } else {
            width = this.calcCellPreferredWidth(rowIndex, columnIndex);
         }

         maxWidth = width > maxWidth ? width : maxWidth;
      }

      return maxWidth + 5;
   }

   /**
    * Measures one cell by building its renderer unselected with areaType -1 and a zero rectangle,
    * then reading its preferred width. Any failure is logged and leaves the width at 0. A
    * non-empty caption lets the unit type's fit width replace the measurement. The call also
    * rewrites the shared borders and context.
    */
   private int calcCellPreferredWidth(int rowIndex, int columnIndex) {
      int width = 0;
      BillFormRow2 row = this.tableModel.getRowByIndex(rowIndex);
      BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
      BillFormCell2 cell = this.tableModel.getCell(rowIndex, columnIndex);
      boolean cellEditable = this.tableModel.isCellEditable(row, column, cell);
      JComponent component = this.prepareRendererComponent(-1, new Rectangle(0, 0, 0, 0), rowIndex, columnIndex, row, column, cell, false);

      try {
         width = component.getPreferredSize().width;
      } catch (Throwable e) {
         DebugUtil.error(e);
      }

      String caption = null;
      if (cell.getUnitData() != null) {
         caption = cell.getUnitData().getCaption();
      }

      IUnitType unitType;
      if ((unitType = this.tableModel.getCellUnitType(cell, column)) != null && caption != null && !caption.isEmpty()) {
         width = unitType.getFitWidth(component, caption, cellEditable);
      }

      return width;
   }

   /**
    * Fits every column from left to right so that widths[i] always matches column i. Hidden
    * columns and the tree column record 0 and hand their needed width to the nearest visible
    * column to their left, down to the merge head. Widths are set without individual
    * notifications, and one fireResized runs at the end.
    */
   @Override
   public final void autoFitColumnWidth() {
      int columnCount = this.tableModel.getColumnCount();
      ArrayList widths = new ArrayList();
      RefParameter headColumnRef = new RefParameter();

      for(int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
         // Reset for each column so only merges ending at this column report a head.
         headColumnRef.refValue = -1;
         int width = this.calcColumnWidth(columnIndex, widths, headColumnRef);
         BillFormColumn2 column = this.tableModel.getColumnByIndex(columnIndex);
         if (!column.isVisible() || columnIndex == this.tableModel.getTreeColumn()) {
            widths.add(0);
            int headColumn;
            if ((headColumn = (Integer)headColumnRef.refValue) != -1) {
               // give the width to the nearest visible column of the merged range
               for(int previous = columnIndex - 1; previous >= headColumn; --previous) {
                  BillFormColumn2 previousColumn = this.tableModel.getColumnByIndex(previous);
                  if (previousColumn.isVisible()) {
                     int newWidth = width + (Integer)widths.get(previous);
                     this.setColumnWidth(previous, newWidth, false);
                     widths.set(previous, newWidth);
                     break;
                  }
               }
            }
         } else {
            widths.add(width);
            this.setColumnWidth(columnIndex, width, false);
         }
      }

      this.fireResized();
   }

   @Override
   public final String getClipboardText(String rowDelimiter, String columnDelimiter) {
      // Builds the text from gridImpl's contents through ClipboardUtil.
      return ClipboardUtil.getClipboardText(this.gridImpl);
   }

   @Override
   public final void setDrawShowVirtualLine(boolean show) {
      // Changes the shared cell border, so every cell painted afterwards shows or hides its light
      // grid lines.
      this.cellBorder.allVisible = show;
   }

   @Override
   public final boolean isFocusOwner() {
      return this.gridImpl.isFocusOwner();
   }

   @Override
   public final Component getEditorComponent() {
      return this.gridImpl.getEditorComponent();
   }

   @Override
   public final JComponent toFocusComponent() {
      return this.gridImpl;
   }

   @Override
   public final JComponent toHostComponent() {
      return this.gridImpl;
   }

   @Override
   public final void clearSelection() {
      this.gridImpl.clearSelection();
   }

   /**
    * Paints immediately through gridImpl's graphics instead of queuing a repaint; Swing returns
    * null graphics when the component is not displayable.
    */
   @Override
   public final void redrawImm() {
      this.gridImpl.update(this.getGraphics());
   }

   @Override
   public final void repaint() {
      this.gridImpl.repaint();
   }

   @Override
   public final Graphics getGraphics() {
      return this.gridImpl.getGraphics();
   }

   @Override
   public final int getAutoResizeMode() {
      return this.gridImpl.getAutoResizeMode();
   }

   @Override
   public final int getEditingRow() {
      return this.gridImpl.getEditingRow();
   }

   @Override
   public final int getEditingColumn() {
      return this.gridImpl.getEditingColumn();
   }

   /**
    * Copies the coordinates into editingRow and editingColumn only when gridImpl actually started
    * editing.
    */
   @Override
   public final boolean editCellAt(int rowIndex, int columnIndex) {
      boolean started;
      if (started = this.gridImpl.editCellAt(rowIndex, columnIndex)) {
         this.editingRow = rowIndex;
         this.editingColumn = columnIndex;
      }

      return started;
   }

   /**
    * Removes the editor from gridImpl first, then cancels the shared editor and marks that no cell
    * is being edited.
    */
   @Override
   protected final void resetEditingCell() {
      this.gridImpl.removeEditor();
      TableCellEditor editor;
      if ((editor = this.cellEditor) != null) {
         editor.cancelCellEditing();
         this.editingRow = -1;
         this.editingColumn = -1;
      }

   }

   /**
    * Reads the edited coordinates before resetEditingCell clears them to -1. The value is written
    * only for a valid cell outside designer mode; otherwise the grid is redrawn explicitly after
    * the editor is removed.
    */
   @Override
   public final void editingStopped() {
      int rowIndex = this.editingRow;
      int columnIndex = this.editingColumn;
      TableCellEditor editor;
      if ((editor = this.getCellEditor()) != null) {
         Object value = editor.getCellEditorValue();
         boolean valueSet = true;
         if (!this.tableModel.isValid(rowIndex, columnIndex) || this.tableModel.is4Designer()) {
            valueSet = false;
         } else {
            this.tableModel.setValueAt(value, rowIndex, columnIndex);
         }

         this.resetEditingCell();
         if (!valueSet) {
            this.redraw();
         }
      }

   }

   @Override
   public final boolean isEditing() {
      return this.gridImpl.isEditing();
   }

   @Override
   public final void setRowHeight(int rowIndex, int height) {
      this.gridImpl.setRowHeight(rowIndex, height);
   }

   @Override
   public final void addMouseListener(MouseListener listener) {
      this.gridImpl.addMouseListener(listener);
   }

   @Override
   public final void addFocusListener(FocusListener listener) {
      this.gridImpl.addFocusListener(listener);
   }

   /**
    * Focus requests go both to the panel itself and to gridImpl, which holds the actual focus;
    * transferFocus below does the same.
    */
   @Override
   public final void requestFocus() {
      super.requestFocus();
      this.gridImpl.requestFocus();
   }

   @Override
   public final void transferFocus() {
      super.transferFocus();
      this.gridImpl.transferFocus();
   }

   @Override
   public final void setAutoResizeMode(int mode) {
      this.gridImpl.setAutoResizeMode(mode);
   }

   @Override
   public final void setCursor(Cursor cursor) {
      this.gridImpl.setCursor(cursor);
   }

   @Override
   public final void setVisible(boolean visible) {
      this.gridImpl.setVisible(visible);
   }

   @Override
   public final boolean isAncestorOf(Component component) {
      return this.gridImpl.isAncestorOf(component);
   }

   // Space in the tree column toggles the node; other keys go to the grid listener.
   static void handleGridKey(BillFormGridPanel grid, KeyEvent event) {
      try {
         int selectedRow = grid.gridImpl.getSelectedRow();
         int selectedColumn = grid.gridImpl.getSelectedColumn();
         char keyChar = event.getKeyChar();
         // Enter is left to its own binding, and keys are ignored when no cell is selected.
         if (event.getKeyCode() == KeyEvent.VK_ENTER || selectedRow == -1 || selectedColumn == -1) {
            return;
         }

         // Any key other than a space in the tree column is passed to the bill form listener, if
         // there is one, with -1 as the first argument.
         if (keyChar != ' ' || grid.tableModel.getTreeColumn() == -1 || !grid.tableModel.isTreeColumn(selectedColumn)) {
            if (grid.getBillFormListener() != null) {
               grid.getBillFormListener().keyChar(-1, selectedRow, selectedColumn, keyChar);
            }

            return;
         }

         boolean changed;
         if (grid.tableModel.isRowExpand(selectedRow)) {
            changed = grid.collapseRow(selectedRow);
         } else {
            // Before expanding, listeners are told of the expansion, along with whether the row's
            // tree is undefined, and then the row is expanded.
            grid.fireRowExpand(selectedRow, selectedColumn, grid.tableModel.isUndefinedTree(selectedRow));
            changed = grid.expandRow(selectedRow);
         }

         // Redraws only when the collapse or expand reported a change.
         if (changed) {
            grid.redraw();
         }
      } catch (Throwable e) {
         // Any failure is shown in an error box instead of being thrown out of key handling.
         App.showErrorBox(e);
      }
   }
}
