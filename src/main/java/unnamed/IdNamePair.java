/*
 * Pairs an integer code with display text. toString shows the text, and equality compares only the
 * code, so pairs with code 3 and different texts are equal.
 */
package unnamed;

final class IdNamePair {
  int code = -1;
  private String text = null;
  
  public IdNamePair(int code, String text)
  {
    this.code = code;
    this.text = text;
  }
  
  @Override
  public final String toString()
  {
    return this.text;
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (((other instanceof IdNamePair)) && (((IdNamePair)other).code == this.code)) {
      return true;
    }
    return false;
  }
}
