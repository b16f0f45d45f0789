/*
 * Constructing it builds two empty lists and keeps neither, so instances carry no state.
 */
package unnamed;

final class UnusedListHolder
{
  UnusedListHolder()
  {
    new java.util.ArrayList();
    new java.util.ArrayList();
  }
}
