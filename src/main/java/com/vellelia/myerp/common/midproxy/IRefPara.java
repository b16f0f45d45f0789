/*
 * A parameter value that serializes itself and can back up, restore or drop its state around a
 * local call.
 */
package com.vellelia.myerp.common.midproxy;

import java.io.ObjectInputStream;

public abstract interface IRefPara
{
  public abstract byte[] toBytes();

  public abstract void parse(ObjectInputStream input);

  public abstract Object getRealObject();

  public abstract void backup();

  public abstract void restore();

  public abstract void clearBackup();
}
