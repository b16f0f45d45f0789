/*
 * Abstract base for items that hold a string value, with a save check that allows saving by
 * default and an empty hook that runs after loading.
 */
package unnamed;

import java.sql.SQLException;

public abstract class BaseValueItem extends ConfigChangeNotifier
{
  public abstract String getValue();

  public abstract void setValue(String s);

  protected boolean canSave(boolean showDialog)
    throws SQLException
  {
    return true;
  }

  protected void afterLoad()
  {
  }
}
