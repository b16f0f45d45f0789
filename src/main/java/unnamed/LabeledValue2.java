/*
 * Pairs a value with a display label: toString returns the label, while equality depends only on
 * the value.
 */
package unnamed;

final class LabeledValue2
{
  Object value = null;
  private String label = "";

  LabeledValue2(TimeOutDialog dialog, Object value, String label)
  {
    this.value = value;
    this.label = label;
  }

  @Override
  public final String toString() {
    return this.label;
  }

  @Override
  public final boolean equals(Object obj)
  {
    if ((obj instanceof unnamed.LabeledValue2))
    {
      unnamed.LabeledValue2 other = (unnamed.LabeledValue2)obj;
      return other.value.equals(this.value);
    }
    // A non-LabeledValue2 argument is compared against the raw value, so a wrapper counts as equal
    // to its bare value when tested this way.
    return obj.equals(this.value);
  }
}
