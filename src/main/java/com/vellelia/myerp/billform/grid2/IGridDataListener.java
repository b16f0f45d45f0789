/*
 * Callback receiving the row and column of a changed grid cell.
 */
package com.vellelia.myerp.billform.grid2;

/**
 * 数据单元发生改变时的监听器。
 */
public interface IGridDataListener
{
    public void fireCellDataChanged(int row, int column);
}
