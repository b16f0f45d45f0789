/*
 * A placeholder BPMItem with id -1 and a null key, whose display text is "<无>".
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.bpm.datacache.BPMItem;

final class EmptyBPMItem implements BPMItem {
  @Override
  public final int getID() {
    return -1;
  }
  
  @Override
  public final String getKey() {
    return null;
  }
  
  @Override
  public final String toString() {
    return "<无>";
  }
}
