/*
 * Holds a row and column position; both are -1 until set through the three-argument constructor.
 */
package unnamed;

public final class CellPosition {

    protected int row = -1 ;

    protected int column = -1 ;

    public CellPosition() {
    }
    
    public CellPosition(final int row, final int index, final int column){
        this.row = row ;
        this.column = column ;
    }

}
