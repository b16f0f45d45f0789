/*
 * Keeps one shared list of started processes so all can be destroyed together. The list is created
 * on first registration and duplicates are skipped. destroyAll destroys each process and discards
 * the list, so later registrations start a new one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProcessRegistry{
  public static ProcessRegistry instance = new ProcessRegistry();
  private ArrayList processes;
  public final void register(Process process){
    if (this.processes == null)
      this.processes = new ArrayList();
    if (!this.processes.contains(process))
      this.processes.add(process);
  }
  public final void destroyAll()
  {
    if (this.processes == null)
      return;
    Iterator iterator = this.processes.iterator();
    while (iterator.hasNext()) {
      Process process = (Process)iterator.next();
      process.destroy();
    }
    this.processes = null;
  }
}
