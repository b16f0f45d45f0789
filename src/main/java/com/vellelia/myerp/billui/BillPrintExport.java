/*
 * Turns a bill form's layout into rows of a PrintTable. It adds an optional caption row, then
 * walks the main panel tree recursively, splitting split panels and tab or wrapper panels. Each
 * leaf panel's non-grid controls become text, formula or field cells placed through row and column
 * index maps. The grids gathered from the whole form are written once, as header rows, a body
 * template row and a tail row, right after the first leaf panel that holds an exportable grid.
 * Panel passes reuse the usedRows, usedColumns and index-map fields, so each pass must fill the
 * sets before building the maps and the width row.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.printvo.PrintCell;
import com.vellelia.myerp.printvo.PrintData;
import com.vellelia.myerp.printvo.PrintFont;
import com.vellelia.myerp.printvo.PrintFormat;
import com.vellelia.myerp.printvo.PrintMergedCell;
import com.vellelia.myerp.printvo.PrintMergedlist;
import com.vellelia.myerp.printvo.PrintRow;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import unnamed.Formatter2;
import unnamed.BillFormPanelWrapper;
import unnamed.PrintExportOptions;

/**
 * Holds the export state for one viewer and target table; a single export call drives the whole
 * conversion.
 */
public class BillPrintExport {

  private BillForm billForm = null;

  private PrintTable printTable = null;

  private BillViewer viewer = null;

  private BillMetaLinkedTable metaTable = null;

  private int rowCount = 0;

  /**
   * Grid keys the caller asked for; left null when no list is given, which lets every non-tree
   * grid through isGridExported.
   */
  private HashSet gridKeyFilter = null;

  /**
   * Grids from every panel of the form, gathered by collectGrids before any panel is written.
   */
  private ArrayList gridControls = new ArrayList();

  /**
   * Set once the grids have been written, so a second panel holding an exportable grid does not
   * write them again.
   */
  private boolean gridsExported = false;

  // 设置可见行列与表格行列的映射
  private HashMap rowIndexMap = new HashMap();

  /**
   * Maps each panel column to an options object carrying its print column number; rebuilt by
   * buildIndexMaps for each leaf panel.
   */
  private HashMap columnIndexMap = new HashMap();

  /**
   * Panel rows and columns covered by at least one non-grid control of the current leaf panel;
   * cleared at the start of each leaf panel.
   */
  private HashSet usedRows = new HashSet();

  private HashSet usedColumns = new HashSet();

  /**
   * When true, columns whose layout width is 1 or less are dropped from the width row and the
   * column map; rows with height 1 or less are always dropped.
   */
  private boolean excludeZeroWidth = true;

  /**
   * Counts grids already written, so only the first grid's opening row gets the table-head region
   * and later ones get the separator region.
   */
  private int gridCount = 0;

  /**
   * Reads the form and meta table from the viewer right away, so the viewer must already hold both
   * when this is built.
   */
  public BillPrintExport( BillViewer pViewer, PrintTable pPrintTable ) {
    viewer = pViewer;
    billForm = viewer.getBillForm();
    printTable = pPrintTable;
    metaTable = viewer.getMetaTable();
  }

  /**
   * Gives every cell of the row one merged-list entry pointing at its own row and column. Every
   * call in this class comes right after addRow, so the row index it reads is the row's place in
   * the table.
   */
  private static void initMergedCells( PrintRow row ) {
    PrintCell cell;
    PrintMergedCell mergedCell;
    PrintMergedlist mergedlist;
    for( int cellIndex = 0; cellIndex < row.getCellCount(); cellIndex++ ) {
      cell = row.getCell( cellIndex );
      mergedCell = new PrintMergedCell();
      mergedCell.setCellindex( cellIndex );
      mergedCell.setRowindex( row.getRowIndex() );
      mergedlist = cell.getMergedlist();
      mergedlist.addCell( mergedCell );
    }
  }

  /**
   * Sets the table origin, parses the optional grid filter, adds the title row, then collects
   * grids before exporting panels. exportPanel relies on gridControls already being filled when it
   * reaches the first grid.
   */
  public void export( boolean outTitle, String gridKeyList ) {
    PrintRow titleRow;
    PrintCell titleCell;
    PrintData titleData;
    PrintFormat titleFormat;
    PrintFont titleFont;
    IBillFormPanel mainPanel;
    PanelContainer panelContainer;
    String[] keys;
    int keyValue;

    printTable.setTabletop( 100 );// 左上角默认为100
    printTable.setTableleft( 100 );

    // Each comma-separated item must parse as an int; for "3,5" the filter holds 3 and 5, and an
    // item such as " 5" makes parseInt throw a NumberFormatException out of export.
    if( ( gridKeyList != null ) && !gridKeyList.isEmpty() ) {
      keys = gridKeyList.split( "," );
      gridKeyFilter = new HashSet();
      for( int i = 0; i < keys.length; i++ ) {
        keyValue = Integer.parseInt( keys[i] );
        gridKeyFilter.add( keyValue );
      }
    }

    gridCount = 0;

    // The title is a single 1800-wide cell holding the form caption, with no borders, bold
    // 14-point font and alignment codes of 1.
    if( outTitle ) {
      // 输出标题行
      titleRow = new PrintRow();
      titleRow.setRowheight( 100 );
      titleCell = new PrintCell();
      titleData = titleCell.getData();
      titleData.setCelltype( 0 );// 文本
      titleData.setCellname( viewer.getBillUIForm().getCaption() );
      titleFormat = titleCell.getFormat();
      titleFont = titleFormat.getFont();
      titleFormat.setHalign( 1 );
      titleFormat.setValign( 1 );
      titleFormat.setBorder( "0,0,0,0" );
      titleFont.setName( "宋体" );
      titleFont.setSize( 14.0 );
      titleFont.setBold( 1 );
      titleCell.setCellwidth( 1800 );
      titleRow.addCell( titleCell );
      titleRow.setRegiontype( PrintRow.eTITLE_HEAD_V2 );
      printTable.addRow( titleRow );
      initMergedCells( titleRow );
    }

    panelContainer = billForm.getPanelContainer();
    mainPanel = panelContainer.getMainPanel();

    // Grids from all panels are gathered first, because the grid rows are written during the pass
    // over the first qualifying leaf panel, not where each grid sits.
    collectGrids( mainPanel, gridControls );

    exportPanel( mainPanel );
  }

  /**
   * Walks the panel tree in the same order as exportPanel and appends every grid control found. A
   * null panel ends that branch, panel types other than 0, 1 and 3 are ignored, and an exception
   * inside a leaf is printed and skipped.
   */
  private void collectGrids( IBillFormPanel panel, ArrayList grids ) {
    if( panel == null ) {
      return;
    }

    LinkedList controls = null;
    IBillFormControl control;
    int tabCount;
    BillFormPanelWrapper panelWrapper;
    BillFormPanel billFormPanel;
    switch( panel.getPanelType() ) {
      case 0: // 普通面板
        billFormPanel = (BillFormPanel)panel;
        if( billFormPanel.isSplitted() ) {
          // 递归处理子面板
          collectGrids( panel.first(), grids );
          collectGrids( panel.second(), grids );
        } else {
          try {
            controls = new LinkedList();
            billFormPanel.getControlsByLocation( controls, true, false );
            for( Iterator iter = controls.iterator(); iter.hasNext(); ) {
              control = (IBillFormControl)iter.next();
              if( control.isGrid() ) {
                grids.add( control );
              }
            }
          } catch( Throwable ex ) {
            ex.printStackTrace();
          }
        }
        break;
      case 3: // 页签面板
        BillFormTabPanel tabPanel = (BillFormTabPanel)panel;
        tabCount = tabPanel.getTabCount();
        for( int i = 0; i < tabCount; i++ ) {
          collectGrids( tabPanel.getPanelAt( i ), grids );
        }
        break;
      case 1: // 包装面板
        panelWrapper = (BillFormPanelWrapper)panel;
        collectGrids( panelWrapper.panel(), grids );
        break;
      default:
        break;
    }

  }

  /**
   * Writes one panel, recursing into split halves, tab pages and wrapped panels in order. For a
   * leaf panel it marks used rows and columns, builds the index maps, appends one width-row clone
   * per used row, then fills those rows from the controls. Any exception in a leaf is printed and
   * the rest of that leaf is skipped.
   */
  private void exportPanel( IBillFormPanel panel ) {
    if( panel == null ) {
      return;
    }

    BillFormPanel billFormPanel;
    BillFormTabPanel tabPanel;
    BillFormPanelWrapper panelWrapper;

    LinkedList controls;
    IBillFormControl control;
    BillMetaField metaField;

    int maxLabelRow;
    int panelRowCnt;
    int panelColCnt;
    String key;
    int rowIndex = 0;
    int colIndex = 0;
    int rowSpan;
    int colSpan;

    int tabCount;

    int exportBaseRow = 0;
    PrintRow widthRow;

    boolean outputData = false;

    int realRowIndex;
    int realColIndex;

    switch( panel.getPanelType() ) {
      case 0: // 普通面板
        billFormPanel = (BillFormPanel)panel;
        if( billFormPanel.isSplitted() ) {
          // 递归输出子面板
          exportPanel( panel.first() );
          exportPanel( panel.second() );
        } else {
          try {
            // The sets carry over from the previous leaf panel, so they must be emptied before
            // this panel's controls are counted.
            usedRows.clear();
            usedColumns.clear();

            controls = new LinkedList();
            billFormPanel.getControlsByLocation( controls, true, false );

            // The first pass only measures; grid controls add nothing to the used rows or columns,
            // but an exportable grid flags that the grids may be written after this panel.
            maxLabelRow = 0;
            for( Iterator iter = controls.iterator(); iter.hasNext(); ) {
              control = (IBillFormControl)iter.next();
              rowIndex = control.getTop();
              colIndex = control.getLeft();
              rowSpan = control.getRowSpan();
              colSpan = control.getColumnSpan();
              if( control.isGrid() ) {
                if( isGridExported( control ) ) {
                  outputData = true;
                }
                continue;
              }
              if( rowIndex > maxLabelRow ) {
                maxLabelRow = rowIndex;
              }
              for( int row = 0; row < rowSpan; row++ ) {
                usedRows.add( rowIndex + row );
              }
              for( int col = 0; col < colSpan; col++ ) {
                usedColumns.add( colIndex + col );
              }
            }

            // Must run after the used sets are filled and before the width row, since both read
            // the same sets.
            buildIndexMaps( billFormPanel );

            // The table's current row count is the index just past the rows written so far.
            exportBaseRow = printTable.getRowCount();

            // 输出列宽行
            widthRow = createWidthRow( billFormPanel );

            // 每个占用行输出一行
            for( Iterator rowIter = usedRows.iterator(); rowIter.hasNext(); ) {
              // The value is not needed: one clone of the width row is appended per used panel
              // row, so this panel gets as many print rows as usedRows has entries.
              rowIter.next();
              PrintRow row = widthRow.clone();
              printTable.addRow( row );
              initMergedCells( row );
            }

            // Starts at -1 and keeps the last mapped value if a lookup throws, so a failed lookup
            // reuses the previous control's position.
            int rowCnt = -1;
            int colCnt = -1;
            String str;
            PrintRow printRow;
            PrintCell printCell;

            for( Iterator iter = controls.iterator(); iter.hasNext(); ) {
              control = (IBillFormControl)iter.next();
              if( control.isGrid() ) { // 跳过表格控件
                continue;
              }
              // Controls with no key have no caption or field to print, though they still counted
              // toward the used rows and columns.
              key = control.getKey();
              if( ( key == null ) || key.isEmpty() ) {// 跳过空白control
                continue;
              }
              // 控件导出
              ControlUnit control0 = (ControlUnit)control;
              rowIndex = control.getTop();
              colIndex = control.getLeft();
              panelRowCnt = billFormPanel.getRowCount();
              panelColCnt = billFormPanel.getColumnCount();
              // Positions past the panel's last row or column are pulled back to the last one, so
              // the index-map lookups hit an existing entry.
              if( rowIndex >= panelRowCnt ) {
                rowIndex = panelRowCnt - 1;
              }
              if( colIndex >= panelColCnt ) {
                colIndex = panelColCnt - 1;
              }
              if( rowIndex <= maxLabelRow ) {
                // row或col可能出现为空值的情况
                try {
                  rowCnt = ( (PrintExportOptions)rowIndexMap.get( rowIndex ) ).scaleSize;
                } catch( Exception e ) {
                  e.printStackTrace();
                }
                try {
                  colCnt = ( (PrintExportOptions)columnIndexMap.get( colIndex ) ).scaleSize;
                } catch( Throwable e ) {
                  DebugUtil.error( e );
                }
                // The map gives a row number within this panel; adding the table size taken before
                // the panel's rows were added turns it into an absolute table row. With
                // exportBaseRow 5 and mapped row 2, the cell goes to row 7.
                rowCnt += exportBaseRow;
                realRowIndex = rowCnt;
                realColIndex = colCnt;
                printRow = printTable.getRow( realRowIndex );
                printRow.setRegiontype( PrintRow.eBILL_HEAD_V2 );
                printCell = printRow.getCell( realColIndex );
                printCell.getData().setOverText( 1 );
                // Records the placed cell in the table's merge information with both span
                // arguments set to 0.
                printTable.mergeCells( realRowIndex, realColIndex, 0, 0 ); // 设置单元格合并信息

                PrintFormat printFormat = printCell.getFormat();
                printFormat.setValign( 1 );

                Font font = control0.getFont();
                PrintFont printFont = printFormat.getFont();
                if( font != null ) {
                  printFont.setName( font.getName() );
                  // Form font sizes are multiplied by 0.75 and truncated: size 12 gives 9 and size
                  // 13 gives 9.75, which is stored as 9.
                  printFont.setSize( new Double( font.getSize() * 0.75 ).intValue() );// 字号缩放0.75
                  printFont.setItalic( font.isItalic() ? 1 : 0 );
                  printFont.setBold( font.isBold() ? 1 : 0 );
                } else {
                  // 缺省值
                  printFont.setName( "宋体" );
                  printFont.setSize( 9.0 );
                  printFont.setItalic( 0 );
                  printFont.setBold( 0 );

                }

                PrintData printData = printCell.getData();
                str = null;
                // A label gets a formula cell when its meta field is a label type with a non-empty
                // default formula. Otherwise, or when no meta field matches the key, it prints the
                // control caption as text.
                if( control.isLabel() ) {
                  metaField = metaTable.MetaFields.Item( key );
                  if( metaField != null ) {
                    if( metaField.ControlType == EControlType.etLABEL ) {
                      str = metaField.DefaultFormulaValue;
                      if( ( str != null ) && !str.isEmpty() ) {
                        // Formula cell type
                        printData.setCelltype( 3 );
                        printData.setFormulakey( metaField.DefaultFormulaValue );
                      } else {
                        // Text cell type
                        printData.setCellname( control.getCaption() );
                      }
                    } else {
                      printData.setCellname( control.getCaption() );
                    }
                  } else {
                    printData.setCellname( control.getCaption() );
                  }
                } else {
                  // A non-label control prints through cell type 2 bound to its meta field key;
                  // with no matching meta field the cell is left as the width row set it.
                  metaField = metaTable.MetaFields.Item( key );
                  if( metaField != null ) {
                    printData.setCelltype( 2 );
                    printData.setFieldkey( metaField.Key );
                  }
                }
              }
            }

            // 导出表格数据
            if( outputData && !gridsExported ) {
              // The list holds grids from the whole form, so they all land after this panel's head
              // rows and before any later panel's rows.
              exportGrids( gridControls );
              gridsExported = true;
            }
            rowCount = printTable.getRowCount(); // 当前行数
          } catch( Throwable ex ) {
            ex.printStackTrace();
          }
        }
        break;
      case 3: // 页签面板
        tabPanel = (BillFormTabPanel)panel;
        tabCount = tabPanel.getTabCount();
        for( int i = 0; i < tabCount; i++ ) {
          exportPanel( tabPanel.getPanelAt( i ) );
        }
        break;
      case 1: // 包装面板
        panelWrapper = (BillFormPanelWrapper)panel;
        exportPanel( panelWrapper.panel() );
        break;
      default:
        break;

    }

  }

  /**
   * Gives included rows and columns consecutive print numbers. A row is included only when it is
   * used, visible and taller than 1; a column only when it is used, visible and wider than 1, or
   * when excludeZeroWidth is off. Each map entry carries the running count and a flag saying
   * whether it was included.
   */
  private void buildIndexMaps( BillFormPanel billFormPanel ) {
    int panelRowCnt = billFormPanel.getRowCount();
    int panelColCnt = billFormPanel.getColumnCount();
    rowIndexMap.clear();
    columnIndexMap.clear();

    // 可见的占用行列映射为连续的打印行列号
    int rowCnt = 0;
    // With used rows {0,2} and rows 0 to 2 all visible and tall, row 0 gets 0 included, row 1 gets
    // 1 excluded, and row 2 also gets 1 included. An excluded row shares the number of the next
    // included row.
    for( int row = 0; row < panelRowCnt; row++ ) {
      if( usedRows.contains( row ) && billFormPanel.isRowVisible( row ) && ( billFormPanel.getRowLayoutHeight( row ) > 1 ) ) {
        rowIndexMap.put( row, new PrintExportOptions( this, rowCnt, true ) );
        rowCnt++;
      } else {
        rowIndexMap.put( row, new PrintExportOptions( this, rowCnt, false ) );
      }
    }
    int colCnt = 0;
    for( int col = 0; col < panelColCnt; col++ ) {
      // Columns follow the same rule as the width row, so print column numbers line up with the
      // width-row cells.
      if( usedColumns.contains( col ) && billFormPanel.isColumnVisible( col ) && ( ( billFormPanel.getColumnLayoutWidth( col ) > 1 ) || !excludeZeroWidth ) ) {
        columnIndexMap.put( col, new PrintExportOptions( this, colCnt, true ) );
        colCnt++;
      } else {
        columnIndexMap.put( col, new PrintExportOptions( this, colCnt, false ) );
      }
    }
  }

  /**
   * Affects the width row and the column mapping, so it has to be set before export runs.
   */
  public void setExcludeZeroWidth( boolean exclude ) {
    excludeZeroWidth = exclude;
  }

  /**
   * Builds a 60-high template row with one borderless, padded text cell per included column. Its
   * width comes from the column's layout width through Formatter2.toPrintWidth. The panel's print
   * rows are clones of it.
   */
  private PrintRow createWidthRow( BillFormPanel billFormPanel ) {
    PrintRow row = new PrintRow();
    row.setRowheight( 60 );
    // 输出列宽行
    PrintCell cell;
    PrintData cellData;
    PrintFormat cellFmt;
    int pageWidth;
    int colCnt = billFormPanel.getColumnCount();
    double dColWidth;
    for( int col = 0; col < colCnt; col++ ) {
      dColWidth = billFormPanel.getColumnLayoutWidth( col );
      // These skips and the width test below must stay in step with buildIndexMaps, or mapped
      // column numbers would point at the wrong cells.
      if( !usedColumns.contains( col ) ) {
        continue;
      }
      if( !billFormPanel.isColumnVisible( col ) ) {
        continue;
      }
      if( ( dColWidth > 1 ) || !excludeZeroWidth ) {
        cell = new PrintCell();
        cellData = cell.getData();
        cellFmt = cell.getFormat();
        cellFmt.setBorder( "0,0,0,0" );
        cellFmt.setPadding( "1,1,1,1" );
        cellData.setCelltype( 0 );
        pageWidth = Formatter2.toPrintWidth( dColWidth );
        cell.setCellwidth( pageWidth );
        row.addCell( cell );
      }
    }
    return row;
  }

  /**
   * Decides whether a grid control should be printed: it must pass the key filter, if one is set,
   * and must not be a tree grid.
   */
  private boolean isGridExported( IBillFormControl control ) {
    int key;
    BillFormGrid2 billFormGrid2;
    if( control instanceof ControlGrid2 ) {
      billFormGrid2 = ( (ControlGrid2)control ).getGrid();
    } else {
      billFormGrid2 = BillFormGrid2.getBillFormGrid( control.toComponent() );
    }

    String keyStr = billFormGrid2.getKey();
    boolean exportFlag = true;
    // The grid key is read as the integer made by the characters after its first four; a key too
    // short or not numeric there throws.
    key = Integer.parseInt( keyStr.substring( 4 ) );
    if( gridKeyFilter != null ) {
      exportFlag = gridKeyFilter.contains( key );
    }
    // Tree grids are never exported, even when their key is in the filter.
    if( exportFlag && billFormGrid2.isTreeGrid() ) {
      exportFlag = false;
    }
    return exportFlag;
  }

  /**
   * Counts visible model rows among rowCount rows starting at startRow, used to shrink a merge's
   * row span to the rows that were printed.
   */
  private static int countVisibleRows( BillFormTableModel2 formModel, int startRow, int rowCount ) {
    BillFormRow2 row;
    int visibleRowCount = 0;
    for( int rowIndex = 0; rowIndex < rowCount; rowIndex++ ) {
      row = formModel.getRowByIndex( rowIndex + startRow );
      if( row.isVisible() ) {
        visibleRowCount++;
      }
    }
    return visibleRowCount;
  }

  /**
   * Counts, among columnCount columns starting at startColumn, those in visibleColumnSet, so it
   * only gives correct spans after the current grid's columns are collected.
   */
  private int countVisibleColumns( int startColumn, int columnCount ) {
    int visibleColumnCount = 0;
    for( int colIndex = 0; colIndex < columnCount; colIndex++ ) {
      if( visibleColumnSet.contains( colIndex + startColumn ) ) {
        visibleColumnCount++;
      }
    }
    return visibleColumnCount;
  }

  /**
   * Model column indexes of the current grid, in print order; a column's position in this list is
   * its print column.
   */
  private ArrayList visibleColumns = new ArrayList();

  /**
   * Same indexes as visibleColumns, kept as a set for the membership tests in countVisibleColumns.
   */
  private HashSet visibleColumnSet = new HashSet();

  /**
   * Writes each exportable grid as a block: an opening row, one caption row per visible model row
   * before the first data row, a field-bound template row, and a tail row. A grid with no
   * printable columns writes nothing and does not advance gridCount.
   */
  private void exportGrids( ArrayList controlList ) throws Throwable {

    BillFormGrid2 billFGrid;
    BillFormTableModel2 formModel = null;
    BillFormColumn2 column;
    BillFormCell2 cell = null;
    BillMetaField metaField;

    int key;
    String keyStr;

    int columnCount;

    PrintRow templateRow;
    BillFormRow2 row;
    PrintRow printRow;
    HashSet exportedCells;
    int rowIdx;
    int lastRow;
    int topRow;
    int dataRowCount;
    int treeColumnIndex;
    int colIdx;
    BillFormColumn2 cellObj;
    Object metaObj;
    Font font;
    PrintFont printFont;
    PrintCell printCell;
    PrintFormat printFormat;
    PrintData printData;
    IUnitType cellUnitType;

    for( Iterator iter1 = controlList.iterator(); iter1.hasNext(); ) {
      // -- export single grid --
      rowCount = printTable.getRowCount(); // 当前行数

      IBillFormControl control = (IBillFormControl)iter1.next();

      billFGrid = BillFormGrid2.getBillFormGrid( control.toComponent() );
      keyStr = billFGrid.getKey();
      // The key parsed here is the one passed to viewer.getFirstDataRow below.
      key = Integer.parseInt( keyStr.substring( 4 ) );

      // Checked again per grid, because the caller only needed one exportable grid to trigger this
      // loop.
      if( !isGridExported( control ) ) {
        continue;
      }
      formModel = billFGrid.getModel();
      // Model rows before this index are printed as fixed captions, and the row at this index is
      // not printed as captions.
      topRow = viewer.getFirstDataRow( key );

      columnCount = formModel.getColumnCount();
      visibleColumns.clear();
      visibleColumnSet.clear();
      int cols = 0;
      treeColumnIndex = -1;

      // 收集可见的数据列
      for( colIdx = 0; colIdx < columnCount; colIdx++ ) {
        // Only columns with an internal type and meta data qualify, type values 2 and 3 are
        // skipped, and the column must be visible and wider than 1.
        column = formModel.getColumnByIndex( colIdx );

        IUnitType cellType = column.getInternalType();
        cellObj = column;
        metaObj = cellObj.metaData;
        if( cellType == null ) {
          continue;
        }
        if( metaObj == null ) {
          continue;
        }

        metaField = (BillMetaField)metaObj;

        int typeEnumValue = cellType.getTypeEnumValue();
        if( ( typeEnumValue != 2 ) && ( typeEnumValue != 3 ) ) {
          if( column.isVisible() ) {
            if( column.getWidth() > 1 ) {
              visibleColumns.add( colIdx );
              visibleColumnSet.add( colIdx );
              cols++;

              if( formModel.getTreeColumn() == colIdx ) {
                treeColumnIndex = colIdx;
              }

              // The expand column itself is kept, but no later column is considered.
              if( metaField.Expand ) {
                // 外插列之后的列不再输出
                break;
              }
            }
          }
        }
      }

      // 只有树型列时不输出
      if( ( treeColumnIndex != -1 ) && ( cols == 1 ) ) {
        // A grid whose only printable column is the tree column prints nothing.
        cols = 0;
      }

      printRow = new PrintRow();
      printRow.setRowheight( 60 );

      int index = 0;

      if( cols > 0 ) {
        for( Iterator iter0 = visibleColumns.iterator(); iter0.hasNext(); ) {
          colIdx = ( (Integer)iter0.next() ).intValue();
          column = formModel.getColumnByIndex( colIdx );
          cellObj = column;
          metaObj = cellObj.metaData;
          metaField = (BillMetaField)metaObj;
          printCell = new PrintCell();
          printData = printCell.getData();

          // set format
          printFormat = printCell.getFormat();

          printFormat.setBorder( "0,0,0,0" );
          printFormat.setPadding( "1,1,1,1" );
          printFormat.setValign( 1 );// 垂直居中

          printData.setCelltype( 0 );

          // The 1900 total is shared equally with integer division: 3 columns give 633 each and 4
          // give 475.
          printCell.setCellwidth( ( 1900 ) / cols );
          // An expand column is marked with cell type 6 and carries both its source field key and
          // its own key.
          if( metaField.Expand ) { // 外插列
            printData.setCelltype( 6 );
            printData.setSrcfieldkey( metaField.getExpandSource() );
            printData.setTgtfieldkey( metaField.getKey() );
          }

          printRow.addCell( printCell );
        }
      }

      // A null template means none of the block's rows are added for this grid.
      templateRow = cols == 0 ? null : printRow;// 没得数据就不插入

      // 模型转模板
      if( templateRow != null ) {
        PrintRow newRow;

        // The opening row is a 10-high spacer with only a bottom border; the first grid marks it
        // as table head, later grids as separator.
        newRow = templateRow.clone();
        newRow.setRowheight( 10 );
        setBorders( newRow, 0, 0, 0, 1 );// 底部

        if( gridCount > 0 ) {
          newRow.setRegiontype( PrintRow.eTABLE_SEPERATOR_V2 );
        } else {
          newRow.setRegiontype( PrintRow.eTABLE_HEAD_V2 );
        }

        printTable.addRow( newRow );
        initMergedCells( newRow );

        exportedCells = new HashSet();

        // 表格控件表头开始行
        lastRow = printTable.getRowCount() - 1;
        // The previous grid's last cell must not leak into this grid, since cell is read again
        // after the caption loop.
        cell = null;

        // With 10 model rows and topRow 4 the caption rows are 1 to 3; with topRow 12 the bound
        // becomes 9, giving rows 1 to 8.
        dataRowCount = topRow >= formModel.getRowCount() ? formModel.getRowCount() - 1 : topRow;

        // Model row 0 is never printed.
        rowIdx = 1;

        for( ; rowIdx < dataRowCount; rowIdx++ ) {
          row = formModel.getRowByIndex( rowIdx );
          // Hidden rows add no print row, so the merge pass below must skip them the same way to
          // stay aligned.
          if( !row.isVisible() ) {
            continue;
          }
          exportedCells.add( rowIdx );
          newRow = templateRow.clone();
          index = 0;
          for( Iterator iterator = visibleColumns.iterator(); iterator.hasNext(); ) {
            colIdx = ( (Integer)iterator.next() ).intValue();
            column = formModel.getColumnByIndex( colIdx );
            cellUnitType = formModel.getCellUnitType( rowIdx, colIdx );
            cell = formModel.getCell( rowIdx, colIdx );
            printCell = newRow.getCell( index );
            printData = printCell.getData(); // 导出数据设置

            printData.setOverText( 1 );

            PrintFormat printFmt = printCell.getFormat();// 样式设置
            printFmt.setBorder( "1,1,1,1" );

            // Only center and right-or-bottom alignment set a code, 1 and 2; other alignments keep
            // the template's default.
            if( cellUnitType.getEnumHorizontalAlignment() == EnumAlignment.eaCENTER ) {
              printFmt.setHalign( 1 );
            } else if( cellUnitType.getEnumHorizontalAlignment() == EnumAlignment.eaRIGHTORBOTTOM ) {
              printFmt.setHalign( 2 );
            }

            font = billFGrid.getCellFont( column, cell );
            printFont = printFmt.getFont();
            if( font != null ) {
              printFont.setName( font.getName() );
              printFont.setSize( new Double( font.getSize() * 0.75 ).intValue() );// 字号缩放0.75
              printFont.setItalic( font.isItalic() ? 1 : 0 );
              printFont.setBold( font.isBold() ? 1 : 0 );
            } else {
              // 缺省值
              printFont.setName( "宋体" );
              printFont.setSize( 9.0 );
              printFont.setItalic( 0 );
              printFont.setBold( 0 );
            }

            // Each caption row's text is the cell caption as shown in the grid.
            printData.setCellname( formModel.getCaptionAt( rowIdx, colIdx ) );
            index++;
          }

          newRow.setRegiontype( PrintRow.eTABLE_HEAD_V2 );
          printTable.addRow( newRow );
          initMergedCells( newRow );
        }

        // 添加合并信息到PrintTable
        int startRow = lastRow;// 表头行
        // Counts visible rows in the same order as the caption loop, so startRow plus this count
        // is the table row written for the current model row.
        int exportedRowCnt = 0;
        // A merge head reached from several covered cells must be merged only once.
        HashSet exportedMergedHeadCells = new HashSet();

        /** 表格控件数据合并开始行 */
        rowIdx = 1; // 不包含表头

        for( ; rowIdx < dataRowCount; rowIdx++ ) {// 不处理表头
          row = formModel.getRowByIndex( rowIdx );
          if( !row.isVisible() ) {
            continue;
          }
          exportedRowCnt++; // 已导出的可见行数
          index = 0;

          // index is advanced in the loop header, so it stays the print column even for cells that
          // are not merge heads.
          for( Iterator iterator = visibleColumns.iterator(); iterator.hasNext(); index++ ) {
            colIdx = ( (Integer)iterator.next() ).intValue();
            CellID mergedHeadCellID = new CellID( -1, -1 );// 合并头的ID
            // The call fills mergedHeadCellID, and its rowIndex and columnIndex are then read as
            // the head cell's position for the span counts.
            cell = formModel.getMergeHeadCell( rowIdx, colIdx, mergedHeadCellID ); // 取出合并头单元格
            if( !exportedMergedHeadCells.contains( cell ) ) {
              if( cell.isMergedHead() ) {
                exportedMergedHeadCells.add( cell );

                BillFormMergeInfo mergedInfo = cell.getMergeInfo();

                if( mergedInfo != null ) { // 合并头
                  // The model spans count hidden rows and columns too, so both are recounted over
                  // printed ones. If counting throws, the raw spans are kept.
                  int rowSpanCount = mergedInfo.getMergedRowFlag();
                  int columnSpanCount = mergedInfo.getMergedColumnFlag();
                  try {
                    rowSpanCount = countVisibleRows( formModel, mergedHeadCellID.rowIndex, rowSpanCount );
                    columnSpanCount = countVisibleColumns( mergedHeadCellID.columnIndex, columnSpanCount );

                  } catch( Throwable ex ) {
                    DebugUtil.error( ex );
                  }

                  try {
                    // A failed merge is logged, and the rest of the grid still exports.
                    printTable.mergeCells( startRow + exportedRowCnt, index, rowSpanCount, columnSpanCount ); // 设置单元格合并信息
                  } catch( Throwable ex ) {
                    DebugUtil.error( ex );
                  }

                }
              }
            }
          }
        }

        newRow = templateRow.clone();// 将最后一个模板附加到尾部,模板无数据
        printTable.addRow( newRow );

        initMergedCells( newRow );

        setBorders( newRow, 1, 1, 1, 1 );

        // The body row is the one bound to data: each cell becomes cell type 2 with its column's
        // field key, using full borders and the column's alignment and font.
        newRow.setRegiontype( PrintRow.eTABLE_BODY_V2 );

        index = 0;
        for( Iterator iterator = visibleColumns.iterator(); iterator.hasNext(); ) {
          colIdx = ( (Integer)iterator.next() ).intValue();
          column = formModel.getColumnByIndex( colIdx );
          cellObj = column;
          metaObj = cellObj.metaData;
          metaField = (BillMetaField)metaObj;
          printCell = newRow.getCell( index );
          cellUnitType = column.getInternalType();
          if( cellUnitType != null ) {

            printFormat = printCell.getFormat();// 样式设置
            printFormat.setBorder( "1,1,1,1" );

            if( cellUnitType.getEnumHorizontalAlignment() == EnumAlignment.eaCENTER ) {
              printFormat.setHalign( 1 );
            } else if( cellUnitType.getEnumHorizontalAlignment() == EnumAlignment.eaRIGHTORBOTTOM ) {
              printFormat.setHalign( 2 );
            }

            font = billFGrid.getCellFont( column, cell );
            printFont = printFormat.getFont();

            if( font != null ) {
              printFont.setName( font.getName() );
              printFont.setSize( new Double( font.getSize() * 0.75 ).intValue() );// 字号缩放0.75
              printFont.setItalic( font.isItalic() ? 1 : 0 );
              printFont.setBold( font.isBold() ? 1 : 0 );
            } else {
              // 缺省值
              printFont.setName( "宋体" );
              printFont.setSize( 9.0 );
              printFont.setItalic( 0 );
              printFont.setBold( 0 );
            }
          }

          printData = printCell.getData();// 导出数据设置
          printData.setCelltype( 2 );
          printData.setFieldkey( metaField.Key );

          index++;
        }

        // 插入表尾行
        newRow = templateRow.clone();
        // The tail is a 10-high spacer with only a top border, closing the grid block.
        setBorders( newRow, 0, 1, 0, 0 );
        newRow.setRowheight( 10 ); // 空白行
        newRow.setRegiontype( PrintRow.eTABLE_TAIL_V2 );
        printTable.addRow( newRow );
        initMergedCells( newRow );

        // Incremented only after a full block is written, so a skipped grid does not turn the next
        // grid's opening row into a separator.
        gridCount++;

      }

    }

  }

  /**
   * Writes the four values as "left,top,right,bottom" onto every cell of the row; (0,0,0,1) gives
   * "0,0,0,1".
   */
  private static void setBorders( PrintRow row, int pLeft, int pTop, int pRight, int pBottom ) {
    PrintFormat cellFmt;
    PrintCell cellObj;
    int cellCount = row.getCellCount();
    for( int i = 0; i < cellCount; i++ ) {
      cellObj = row.getCell( i );
      cellFmt = cellObj.getFormat();
      cellFmt.setBorder( "" + pLeft + "," + pTop + "," + pRight + "," + pBottom );
    }
  }

}
