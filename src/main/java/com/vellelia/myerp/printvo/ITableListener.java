/*
 * A single callback announcing that a table's size has changed, with no details passed.
 */
package com.vellelia.myerp.printvo;

public interface ITableListener {
    public abstract void tableSizeChanged();
}
