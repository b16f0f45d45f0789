/*
 * Applies border edits to the selected cells of one ReportDesignTable and repaints the table after
 * each edit. The last color given to setColor is kept in a static field and used by later border
 * calls on any instance. setOutBorder touches only the outer rows and columns of the selected
 * rectangle, while setBorder gives the chosen sides to every selected cell.
 */
package com.vellelia.myerp.billui.report;

import java.awt.Color;

public class CellBorderTool {
    private ReportDesignTable  _grid = null;

    public CellBorderTool(ReportDesignTable  grid) {
        _grid = grid;
    }
    
    /**
     * Static, so all instances share it; it starts as black.
     */
    protected static Color _borderColor = Color.BLACK;
    public void setColor(Color borderColor){
    	_borderColor = borderColor;
    	
    	TableCell cells[] = _grid.getSelectCells();
    	for (TableCell cell : cells) {
            cell.setBorderColor(borderColor);
    	}

    	_grid.repaint();
    }
    
    public void setFullBorder(int borderWidth) {
    	TableCell cells[] = _grid.getSelectCells();
        for (TableCell cell : cells) {
            // The last two calls must run in this order: setBorderFlag turns the FULL_BORDER bits
            // into flags, and the border's setColor reads those flags to choose each side's color.
            cell.ensureBorderInfo();
            cell.setBorder(CellBorder2.FULL_BORDER);
            cell.setLeftWidth(borderWidth);
            cell.setTopWidth(borderWidth);
            cell.setRightWidth(borderWidth);
            cell.setBottomWidth(borderWidth);
            cell.setBorderColor(_borderColor);
            cell.getBorderInfo().setBorderFlag();
            cell.getBorderInfo().setColor();
        }
        _grid.repaint();
    }

    public void setNoBorder(int borderWidth) {
        TableCell cells[] = _grid.getSelectCells();
        for (TableCell cell : cells) {
            // Each selected cell's border info is set to null rather than having its bits cleared.
            cell.setBorderInfo(null);
        }
        _grid.repaint();
    }

    public void setOutBorder(boolean setLeft,
                             boolean setTop,
                             boolean setRight,
                             boolean setBottom,
                             int borderWidth) {

    	// The selection is handled as a rectangle of rows by columns; cells[0] must exist, so an
    	// empty selection throws here.
    	TableCell cells[][] = _grid.getSelectCellss();
        int rowCount = cells.length;
        int colCount = cells[0].length;
        TableCell cell;
        CellBorder2 border;
        if (setLeft) {
        	for (int i = 0; i < rowCount; i++){
        		// The left edge is column 0 of every selected row. For a 3x4 selection, the right
        		// pass below uses column 3 and the bottom pass uses row 2.
        		cell = cells[i][0];
        		border = cell.ensureBorderInfo();
        		cell.setLeftWidth(borderWidth);
        		// Bits are OR-ed in, so sides set earlier stay set; setBorderFlag then copies the
        		// new bit into the flag that paintBorder and generateXML read.
        		border.border |= CellBorder2.LEFT_BORDER_BIT;
        		border.leftColor = _borderColor;
        		cell.getBorderInfo().setBorderFlag();                
        	}
        }

        if (setTop) {
        	for (int i = 0; i < colCount; i++){
        		cell = cells[0][i];
        		border = cell.ensureBorderInfo();
        		cell.setTopWidth(borderWidth);
        		border.border |= CellBorder2.TOP_BORDER_BIT;
        		border.topColor =  _borderColor;
        		cell.getBorderInfo().setBorderFlag();                
        	}
        }

        if (setRight) {
        	for (int i = 0; i < rowCount; i++){
        		cell = cells[i][colCount - 1];
        		border = cell.ensureBorderInfo();
        		cell.setRightWidth(borderWidth);
        		border.border |= CellBorder2.RIGHT_BORDER_BIT;
        		border.rightColor =  _borderColor;
        		cell.getBorderInfo().setBorderFlag();                
        	}
        }

        if (setBottom) {
        	for (int i = 0; i < colCount ; i++){
        		cell = cells[rowCount - 1][i];
        		border = cell.ensureBorderInfo();
        		cell.setBottomWidth(borderWidth);
        		border.border |= CellBorder2.BOTTOM_BORDER_BIT;
        		border.bottomColor =  _borderColor;
        		cell.getBorderInfo().setBorderFlag();                
        	}
        }
        _grid.repaint();
    }

    /**
     * Unlike setOutBorder, every selected cell gets each chosen side, so the inner edges between
     * selected cells get borders too.
     */
    public void setBorder(boolean setLeft,
    					boolean setTop,
    					boolean setRight,
    					boolean setBottom, 
    					int borderWidth
    ) {
    	TableCell cells[][] = _grid.getSelectCellss();
        int rowCount = cells.length;
        int colCount = cells[0].length;
        for (int i = 0; i < rowCount; i++){
        	for (int j = 0; j< colCount; j++) {
        		TableCell cell = cells[i][j];
        		CellBorder2 border = cell.ensureBorderInfo();
        		if (setLeft) {
        			cell.setLeftWidth(borderWidth);
        			border.border |= CellBorder2.LEFT_BORDER_BIT;
        			border.leftColor = _borderColor;
        		}
        		if (setTop){
        			cell.setTopWidth(borderWidth);
        			border.border |= CellBorder2.TOP_BORDER_BIT;
        			border.topColor =  _borderColor;            	
        		}
        		cell.getBorderInfo().setBorderFlag();
        		if (setRight) {
        			cell.setRightWidth(borderWidth);
        			border.border |= CellBorder2.RIGHT_BORDER_BIT;
        			border.rightColor =  _borderColor;
        		}
        		if (setBottom){
        			cell.setBottomWidth(borderWidth);
        			border.border |= CellBorder2.BOTTOM_BORDER_BIT;
        			border.bottomColor =  _borderColor;  
        		}
        		cell.getBorderInfo().setBorderFlag();                
        	}
        }
        _grid.repaint();
    }

}
