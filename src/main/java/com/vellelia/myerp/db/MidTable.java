/*
 * Builds in-memory metadata for a one-table BillMetaLinkedTable whose key also serves as the table
 * name. Field definitions collect in MetaFields in the order the add methods are called. Each add
 * method creates a BillMetaFieldDef or TimeStampField, sets AlllowNull and appends it; overloads
 * without the flag make the field non-null. newIntField only creates a field and leaves adding it
 * to the caller.
 */
package com.vellelia.myerp.db;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

import unnamed.TimeStampField;
import unnamed.BillMetaFieldDef;

/*
 * 辅助生成中间表元数据的类
 */
public class MidTable extends BillMetaLinkedTable {

  public MidTable(String key) {
    this.Key = key;
    // One table slot is set before item 1 is read, so the key becomes that table's name;
    // MetaFields starts empty.
    this.SetTableCount(1);
    this.getTablePropItem(1).TableName = key;
    this.MetaFields = new BillMetaFieldCollection();
  }

  // 增加一个整型字段的元数据
  public void addIntField(String _fldname, boolean _nullable) {
    BillMetaFieldDef fld = new BillMetaFieldDef(_fldname);
    fld.AlllowNull = _nullable;
    this.MetaFields.Add(fld);
  }

  public void addIntField(String _fldname) {
    this.addIntField(_fldname, false);
  }

  // 创建一个整型字段
  public static BillMetaField newIntField(String _fldname) {
    return new BillMetaFieldDef(_fldname);
  }

  // 增加一个时间戳型字段的元数据
  public void addTimestampField(String _fldname, boolean _nullable) {
    TimeStampField fld = new TimeStampField(_fldname);
    fld.AlllowNull = _nullable;
    this.MetaFields.Add(fld);
  }

  public void addTimestampField(String _fldname) {
    this.addTimestampField(_fldname, false);
  }

  // 增加一个字符串型字段的元数据
  public void addVarcharField(String _fldname, int fldlen, boolean _nullable) {
    // fldlen goes to the two-argument constructor, unlike the name-only one used for integer
    // fields.
    BillMetaFieldDef fld = new BillMetaFieldDef(_fldname, fldlen);
    fld.AlllowNull = _nullable;
    this.MetaFields.Add(fld);
  }

  public void addVarcharField(String _fldname, int fldlen) {
    this.addVarcharField(_fldname, fldlen, false);
  }

  // 增加一个小数型字段的元数据
  public void addDeciamlField(String _fldname, int fldlen, int fldpre, boolean _nullable) {
    // fldlen and fldpre go to the three-argument constructor in that order.
    BillMetaFieldDef fld = new BillMetaFieldDef(_fldname, fldlen, fldpre);
    fld.AlllowNull = _nullable;
    this.MetaFields.Add(fld);
  }

  public void addDeciamlField(String _fldname, int fldlen, int fldpre) {
    this.addDeciamlField(_fldname, fldlen, fldpre, false);
  }

}
