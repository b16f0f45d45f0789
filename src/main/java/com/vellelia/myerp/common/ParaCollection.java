/*
 * Insertion-ordered map from string keys to values that can be flattened to one string and rebuilt
 * from it, with get returning each value's toString.
 */
package com.vellelia.myerp.common;

import java.util.LinkedHashMap;

public class ParaCollection extends LinkedHashMap<String, Object>
{
  private static final long serialVersionUID = 1L;
  private static final String STR_SEPERATOR = DataConstant.STR_SEPARATOR3;
  
  public static String saveToString(ParaCollection col) {
    String s = "";
    if (col != null) {
      for (String key : col.keySet()) {
        // Each entry adds key, separator, value and separator; the final character is then dropped
        // and "end" appended, and loadFromString strips that again.
        s = s + key + STR_SEPERATOR + col.get(key) + STR_SEPERATOR;
      }
    }
    if (s.length() > 0)
      s = StringUtil.left(s, s.length() - 1) + "end";
    return s;
  }
  
  public static ParaCollection loadFromString(String s) {
    ParaCollection paras = new ParaCollection();
    if ((s == null) || (s.length() == 0))
      return paras;
    s = StringUtil.left(s, s.length() - 3);
    // split treats the separator as a regular expression, and limit -1 keeps empty values; an
    // unpaired last item is ignored. Values come back as strings, so a null value returns as the
    // text null.
    String[] astr = s.split(STR_SEPERATOR, -1);
    for (int i = 0; i < astr.length - 1; i += 2) {
      paras.put(astr[i], astr[(i + 1)]);
    }
    return paras;
  }
  
  public void putBooleanPara(String key, boolean value) {
    put(key, value ? "true" : "false");
  }
  
  public boolean getBooleanPara(String key) {
    // A missing key gives null, hence false.
    return "true".equalsIgnoreCase(get(key));
  }

  public boolean exists(String key) {
    return containsKey(key);
  }
  
  @Override
  public String get(Object key) {
    Object obj = super.get(key);
    return obj == null ? null : super.get(key).toString();
  }

  public Object getObject(Object key)
  {
    return super.get(key);
  }
  
  public Object put(String key, String val) {
    return super.put(key, val);
  }
  
  public Object set(String key,Object value){
      return this.put(key, value);
  }

}
