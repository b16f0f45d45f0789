/*
 * Defines the four row regions of a grid as shared instances with int codes 0 to 3, and converts
 * between codes, Chinese labels and instances. toString and parse use the same four labels, so
 * parse(r.toString()) returns r for each region.
 */
package com.vellelia.myerp.common;

/**
 * 行类型(区域)
 * 
 */
public class ERowType extends AbstractEnum {

  private static final long serialVersionUID = 1L;

  // 固定区域
  public static final int etConstFixRow = 0;
  public static final ERowType etFIXROW = new ERowType(etConstFixRow);

  // 数据区域
  public static final int etConstDataRow = 1;
  public static final ERowType etDATAROW = new ERowType(etConstDataRow);

  // 合计区域
  public static final int etConstSubTotalRow = 2;
  public static final ERowType etSUBTOTALROW = new ERowType(etConstSubTotalRow);

  // 扩展区域
  public static final int etConstExtendRow = 3;
  public static final ERowType etEXTENDROW = new ERowType(etConstExtendRow);

  // 区域数组(0:固定区域；1:数据变长区域；2:合计区域；3:扩展区域)
  public static final ERowType RowTypes[] = { etFIXROW, etDATAROW, etSUBTOTALROW, etEXTENDROW };

  private ERowType() {

  }

  private ERowType(int v) {
    set(v);
  }

  public String toString() {
    if (this == etFIXROW)
      return "固定行";
    else if (this == etDATAROW)
      return "数据行";
    else if (this == etSUBTOTALROW)
      return "汇总行";
    else if (this == etEXTENDROW)
      return "扩展行";
    else
      throw new RuntimeException("未知行类型:" + this.value);
  }

  public static ERowType parse(String str) {
    // The call is made on str, so a null argument raises NullPointerException instead of the
    // RuntimeException below.
    if (str.equalsIgnoreCase("固定行"))
      return etFIXROW;
    else if (str.equalsIgnoreCase("数据行"))
      return etDATAROW;
    else if (str.equalsIgnoreCase("汇总行"))
      return etSUBTOTALROW;
    else if (str.equalsIgnoreCase("扩展行"))
      return etEXTENDROW;
    else
      throw new RuntimeException("未知行类型" + str);
  }

  /**
   * 根据常量,获得枚举对象
   * 
   * @param ertype
   * @return
   */
  public static ERowType getObject(int ertype) {
    // Gives the same result as RowTypes[ertype] for 0 to 3; any other code throws this
    // RuntimeException instead of the index error the array would raise.
    switch (ertype) {

    case etConstFixRow:
      return etFIXROW;
    case etConstDataRow:
      return etDATAROW;
    case etConstSubTotalRow:
      return etSUBTOTALROW;
    case etConstExtendRow:
      return etEXTENDROW;
    default:
      throw new RuntimeException("未知控件类型" + ertype);
    }

  }

}
