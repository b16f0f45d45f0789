/*
 * A reversible edit: doCmd applies it and returns a boolean result, and undoCmd reverses it.
 */
package com.vellelia.myerp.printvo;

public interface IPrintCmd {
  public abstract boolean doCmd();

  public abstract void undoCmd();
}
