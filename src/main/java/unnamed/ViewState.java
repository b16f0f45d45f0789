package unnamed;

/**
 * Mutable holder of state flags, a row, an editor icon and an index.
 */
public final class ViewState {
   public boolean enabled = false;
   public boolean readOnly = false;
   public GridRowState row = null;
   public boolean changed = false;
   public IconInfo editor = null;
   public int index = 0;
}
