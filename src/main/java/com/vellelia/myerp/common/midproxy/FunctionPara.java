/*
 * Describes one argument of a middle-tier call: a direction byte (IN, OUT, REF), an int type code,
 * an optional value, and a flag saying whether a value is present. getBinary writes the argument
 * to a VBByteBuffer as a length-prefixed record, and setBinary reads one back, so both must keep
 * the same field order. getParamClass and getParamValue turn the type code and mode into the Java
 * class and the object passed to a dispatched method. toString renders the type and mode for debug
 * logs.
 */
package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.BKVariant;

import java.math.BigDecimal;

public class FunctionPara
{
  public static final byte IN = 0;
  public static final byte OUT = 1;
  public static final byte REF = 2;

  public static final short TYPE_UNKNOWN = -1;

  public static final short TYPE_EMPTY = 0;
  public static final short TYPE_NULL = 1;
  public static final short TYPE_INTEGER = 3;
  public static final short TYPE_LONG = 4;
  public static final short TYPE_CURRENCY = 6;
  public static final short TYPE_DATE = 7;
  public static final short TYPE_STRING = 8;
  public static final short TYPE_OBJECT = 9;
  public static final short TYPE_BOOLEAN = 11;
  public static final short TYPE_VARIANT = 12;
  public static final short TYPE_BYTE = 17;
  public static final short TYPE_USERDEFINED = 36;
  public static final short TYPE_TIMESTAMP = 999;

  /**
   * A flag added to a base code. For example 8192 + TYPE_INTEGER (3) = 8195, which the switches
   * below treat as Integer[]; any code above 8192 counts as some array.
   */
  public static final short TYPE_ARRAY = 8192;

  public static final short TYPE_BKROWSET = 19;
  public static final short TYPE_REFPARA = 20;

  private byte mode;
  private int type;
  /**
   * Separates "no value sent" from a value that may itself be null; the constructor without a
   * value leaves it false.
   */
  private boolean hasValue;
  private Object value;

  /**
   * Used only by setBinary(bbs), which fills every field from the buffer.
   */
  private FunctionPara()
  {
  }

  protected FunctionPara(byte mode, int type)
  {
    this.mode = mode;
    this.type = type;
    hasValue = false;
  }

  protected FunctionPara(byte mode, int type, Object value)
  {
    this.mode = mode;
    this.type = type;
    hasValue = true;
    this.value = value;
  }

  public static FunctionPara paraBoolean(byte mode, Boolean value) {
    return new FunctionPara(mode, TYPE_BOOLEAN,value);
  }


  public boolean isHasValue()
  {
    return hasValue;
  }

  public byte getMode()
  {
    return mode;
  }

  public int getType()
  {
    return type;
  }

  public Object getValue()
  {
    return value;
  }

  /**
   * Passing null never resets hasValue, so once it is true it stays true.
   */
  public void setValue(Object value) {
    this.value = value;
    if (value != null)
      this.hasValue = true;
  }

  public void getBinary(VBByteBuffer bbs, boolean f)
    throws Throwable
  {
	// Record start, kept so the length field can be written back once the body size is known.
	int ipos = bbs.byteBuffer.position();
    // Placeholder for the body length, overwritten below.
    bbs.putInt(0);
    bbs.putInt(this.type);
    bbs.putByte(this.mode);
    // the value is skipped for IN parameters when f is set, otherwise for OUT parameters
    if (f ? this.mode != 0 : this.mode != 1) {
      // Without a value the record ends right after the type and mode.
      if (this.hasValue) {       
        bbs.writeValue(this.value, f);
      }
    }
    // The length excludes its own 4-byte field, so a record holding only the type int and mode
    // byte has length 5. setBinary uses that number to tell whether a value follows.
    int iend = bbs.byteBuffer.position();
    bbs.setPosition(ipos);
    bbs.putInt(iend-ipos-4);
    // Moves back to the end so the next record is written after this one.
    bbs.setPosition(iend);
  }

  public static FunctionPara setBinary(VBByteBuffer bbs)
    throws Throwable
  {
    return setBinary(bbs, new FunctionPara());
  }

  public static FunctionPara setBinary(VBByteBuffer bbs, FunctionPara fp)
    throws Throwable
  {
    // Read as the body length, not a position; it only decides whether a value follows.
    int ipos = bbs.getInt();
    fp.type = bbs.getInt();
    fp.mode = (byte)bbs.getByte();
    // A length above 5 means bytes follow the type and mode. Otherwise hasValue and value keep
    // what fp already held, which is false and null for a fresh instance.
    if (ipos > 5)
    {
      fp.hasValue = true;
      fp.value = bbs.readValue(null, fp.value);
    }
    return fp;
  }

  @Override
  public String toString()
  {
    String s = "<VBClass:";
    // Array codes are the base code plus 8192, e.g. 8200 is String[]. Any other code above 8192
    // prints "Object[]_", and the rest print "Object", so TYPE_LONG (4) shows as Object.
    switch (this.type)
    {
    case 0:
      s = s + "Empty";
      break;
    case 1:
      s = s + "Null";
      break;
    case 3:
      s = s + "Integer";
      break;
    case 8:
      s = s + "String";
      break;
    case 6:
      s = s + "Currency";
      break;
    case 7:
      s = s + "Date";
      break;
    case 11:
      s = s + "Boolean";
      break;
    case 12:
      s = s + "Variant";
      break;
    case 9:
      s = s + "Object";
      break;
    case 17:
      s = s + "Byte";
      break;
    case 8195:
      s = s + "Integer[]";
      break;
    case 8200:
      s = s + "String[]";
      break;
    case 8198:
      s = s + "Currency[]";
      break;
    case 8199:
      s = s + "Date[]";
      break;
    case 8203:
      s = s + "Boolean[]";
      break;
    case 8204:
      s = s + "Variant[]";
      break;
    case 8201:
      s = s + "Object[]";
      break;
    case 8209:
      s = s + "Byte[]";
      break;
    default:
      if (this.type > 8192)
        s = s + "Object[]_";
      else {
        s = s + "Object";
      }
    }
    s = s + "/>";
    // A mode outside 0 to 2 prints as NULL.
    switch (this.mode)
    {
    case 0:
      s = s + "<Mode:IN/>";
      break;
    case 1:
      s = s + "<Mode:OUT/>";
      break;
    case 2:
      s = s + "<Mode:REF/>";
      break;
    default:
      s = s + "<Mode:NULL/>";
    }

    return s;
  }

  /**
   * For IN, the class follows the value's type. For any other mode, only Date and Variant types
   * and their arrays keep their own class; every other type, including the unknown ones, is
   * RefParameter.
   */
  public Class getParamClass() {
    if (this.mode == 0)
      switch (this.type)
      {
      case 3:
        return Integer.class;
      case 8:
        return String.class;
      case 6:
        return BigDecimal.class;
      case 7:
        return BKDate.class;
      case 11:
        return Boolean.class;
      case 12:
        return BKVariant.class;
      case 17:
        return Byte.class;
      case 8195:
        return Integer[].class;
      case 8200:
        return String[].class;
      case 8198:
        return BigDecimal[].class;
      case 8203:
        return Boolean[].class;
      case 8204:
        return BKVariant[].class;
      case 8199:
        return BKDate[].class;
      case 8209:
        return byte[].class;
      default:
        // An unlisted array code such as 8193 gives Object[]; an unlisted scalar such as TYPE_LONG
        // (4) gives Object.
        if (this.type > 8192)
          return Object[].class;
        return Object.class;
      }
    else {
      switch (this.type)
      {
      case 7:
        return BKDate.class;
      case 12:
        return BKVariant.class;
      case 8199:
        return BKDate[].class;
      case 8204:
        return BKVariant[].class;
      }
    }
    return RefParameter.class;
  }

  /**
   * IN returns the stored value as is. Other modes return the stored BKDate, BKVariant or their
   * arrays (a new empty one when null), the raw value for TYPE_REFPARA (20), or else a new
   * RefParameter wrapping the value.
   */
  public Object getParamValue() {
    if (this.mode == 0) {
      return this.value;
    }
    RefParameter rp = null;
    switch (this.type)
    {
    case 3:
      rp = new RefParameter();
      break;
    case 8:
      rp = new RefParameter();
      break;
    case 6:
      rp = new RefParameter();
      break;
    case 7:
      if (this.value == null)
        return new BKDate();
      return (BKDate)this.value;
    case 11:
      rp = new RefParameter();
      break;
    case 12:
      if (this.value == null) {
        return new BKVariant();
      }
      return (BKVariant)this.value;
    case 17:
      rp = new RefParameter();
      break;
    case 8195:
      rp = new RefParameter();
      break;
    case 8200:
      rp = new RefParameter();
      break;
    case 8198:
      rp = new RefParameter();
      break;
    case 8203:
      rp = new RefParameter();
      break;
    case 8204:
      if (this.value == null) {
        return new BKVariant[0];
      }
      return (BKVariant[])this.value;
    case 8199:
      if (this.value == null) {
        return new BKDate[0];
      }
      return (BKDate[])this.value;
    case 8209:
      rp = new RefParameter();
      break;
    case 9:
      rp = new RefParameter();
      break;
    case 8201:
      rp = new RefParameter();
      break;
    case 20:
      return this.value;
    case 19:
      rp = new RefParameter();
      break;
    default:
      if (this.type > 8192)
        rp = new RefParameter();
      else {
        rp = new RefParameter();
      }
    }
    // The callee writes into rp; LocalRequestImpl reads it back with getValue after dispatch.
    rp.refValue = this.value;
    return rp;
  }
}
