/*
 * Declares what a print design surface offers its mouse-state objects. It holds and switches the
 * current IOptState among a fixed set of named states, and remembers where a press or drag began.
 * It gives access to the table, pane, selection, graphics and client size, and has hooks for
 * redraw, cursor changes, adding an AppendInfo and enabling table creation or saving. Mode numbers
 * are kept as plain ints beside the state objects.
 */
package com.vellelia.myerp.printvo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import unnamed.IntPair2;
import unnamed.CellSelection;

public interface IOptContext {
  /**
   * Mode codes 0 to 4 for setOptState and getOptState; these are plain ints, so the signatures
   * accept any other int as well.
   */
  public static final int SELECT_CELL = 0;
  
  public static final int CREATE_TABLE = 1;
  
  public static final int DRAW_CELL = 2;
  
  public static final int DRAW_TEXT = 3;

  public static final int DRAW_PIC = 4;
  
  /**
   * PIC_PIC and PIC_CHART reuse 0 and 1, the same values as SELECT_CELL and CREATE_TABLE, so they
   * form a separate code set and a bare int cannot tell the two sets apart.
   */
  public static final int PIC_PIC = 0;
 
  public static final int PIC_CHART = 1;

  /**
   * Pairs with getCurrentState; the get...State methods below supply the state objects to pass in
   * here.
   */
  public abstract void setCurrentState(IOptState state);
  
  public abstract IOptState getCurrentState();

  public abstract IOptState getNormalState();

  public abstract IOptState getSelectState();

  public abstract IOptState getColumnResizing();

  public abstract IOptState getRowResizing();

  public abstract IOptState getStateSelectCell();

  public abstract IOptState getStateCreateTable();

  public abstract IOptState getStateDrawCell();

  public abstract IOptState getStateDrawText();

  public abstract IOptState getStateDrawPic();

  public abstract IOptState getStateMoveAppend();

  public abstract IOptState getStateSizingSNAppend();

  public abstract IOptState getStateSizingWEAppend();

  /**
   * The cell and point accessors here and below let one call record a starting position that a
   * later call, or another state, reads back.
   */
  public abstract IntPair2 getStartCellID();

  public abstract void setStartCellID(IntPair2 cellPosition);
  
  public abstract PrintTable getTable();

  public abstract Point getPressedPoint();

  public abstract void setPressedPoint(Point point);

  public abstract PrintDesignPane getDesignPane();

  public abstract CellSelection getselectedPrintCell();

  public abstract Dimension getClientSize();

  public abstract AppendInfo getSelectedAppend();

  public abstract void redraw();

  public abstract Graphics getGraphics();

  public abstract Color getBackground();

  /**
   * getOptState and getOptExtState return int codes kept beside the IOptState object; nothing in
   * this interface ties the int mode to getCurrentState.
   */
  public abstract int getOptState();

  public abstract void setCursor(Cursor cursor);

  public abstract void resetCursor();

  public abstract void addAppend(AppendInfo appendInfo);

  public abstract void setOptState(int optState);

  public abstract int getOptExtState();

  public abstract void setCreateTableEnable(boolean enabled);

  public abstract void setCanSave(boolean canSave);
}
