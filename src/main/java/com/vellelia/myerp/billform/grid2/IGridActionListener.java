/*
 * Callbacks the grid raises for focus moves, span selection, row actions, data edits, formula
 * drags, button clicks and replacement of an embedded object.
 */
package com.vellelia.myerp.billform.grid2;

public interface IGridActionListener
{
    void cellChanged( int row, int column,int oldRow,int oldColumn );
    
    void cellSpanChanged( int topRow, int leftColumn, int bottomRow, int rightColumn );
    
    void rowChanged(int row, int action);
    
    void cellDataChanged(int row,int column );
    
    void formulaCellDraged( int row, int collumn, int rowEnd, int columnEnd, boolean copyFormula );
    
    void fireButtonClick( int row, int column );
    
    void fireTextButtonClick( int row, int column );
    
    void fireEmbeddableChanged(IGridEmbeddable old,IGridEmbeddable newEmbeddable );
}
