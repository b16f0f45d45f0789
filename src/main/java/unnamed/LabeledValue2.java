package unnamed;

final class LabeledValue2
{
  Object value = null;
  private String label = "";

  LabeledValue2(TimeOutDialog paramTimeOutDialog, Object paramObject, String paramString)
  {
    this.value = paramObject;
    this.label = paramString;
  }

  @Override
  public final String toString() {
    return this.label;
  }

  /**
   * Matches another LabeledValue2 with an equal value, or the raw value itself. The label is only
   * for display.
   */
  @Override
  public final boolean equals(Object paramObject)
  {
    if ((paramObject instanceof unnamed.LabeledValue2))
    {
      unnamed.LabeledValue2 localLabeledValue = (unnamed.LabeledValue2)paramObject;
      return localLabeledValue.value.equals(this.value);
    }
    return paramObject.equals(this.value);
  }
}
