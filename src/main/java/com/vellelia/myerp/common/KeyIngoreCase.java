/*
 * Wraps a string so that equality and hash code ignore case, letting it serve as a
 * case-insensitive map key; instances come only from getKey.
 */
package com.vellelia.myerp.common;

import java.io.Serializable;

public class KeyIngoreCase
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  final String key;
  int hash;
  
  public boolean equals(Object obj)
  {
    if (this.key == null) {
      // A null key equals only another wrapper whose key is also null.
      return (obj instanceof KeyIngoreCase) && ((KeyIngoreCase)obj).key == null;
    }
    if ((obj == null) || (!(obj instanceof KeyIngoreCase)))
      return false;
    return this.key.equalsIgnoreCase(((KeyIngoreCase)obj).key);
  }
  
  public static KeyIngoreCase getKey(String key) {
    return new KeyIngoreCase(key);
  }
  
  public String getKey() {
    return this.key;
  }
  
  public int hashCode()
  {
    if (this.key == null) {
      return 0;
    }
    // Cached on first use; a key whose lower-case hash is 0 is recomputed on each call.
    if (this.hash == 0) {
      this.hash = this.key.toLowerCase().hashCode();
    }
    return this.hash;
  }
  
  private KeyIngoreCase(String key)
  {
    this.key = key;
  }
  
  public String toString()
  {
    return this.key;
  }
}
