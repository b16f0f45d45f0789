/*
 * Abstract holder of a string key and its interned lower-case copy, compared case-insensitively by
 * reference.
 */
package com.vellelia.myerp.common;

public abstract class KeyIgnoreCaseObject
{
  private String key;
  private String keyLowCase;
  public String description;

  public boolean equals(KeyIgnoreCaseObject obj)
  {
    if (obj == null)
      return false;
    // Identity is enough here because setKey interns the lower-cased key, so "Ab" and "aB" share
    // one string.
    return this.keyLowCase == obj.keyLowCase;
  }

  public void setKey(String key)
  {
    this.key = key;
    if (key == null)
      return;
    this.keyLowCase = key.toLowerCase().intern();
  }

  public String getKey()
  {
    return this.key;
  }

  public String getKeyLowCase() {
    return this.keyLowCase;
  }
}
