package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class ProcessRegistry{
  public static ProcessRegistry instance = new ProcessRegistry();
  private ArrayList processes;
  /**
   * The list is created lazily, and adding the same process twice is ignored.
   */
  public final void register(Process paramProcess){
    if (this.processes == null)
      this.processes = new ArrayList();
    if (!this.processes.contains(paramProcess))
      this.processes.add(paramProcess);
  }
  public final void destroyAll()
  {
    if (this.processes == null)
      return;
    Iterator localIterator = this.processes.iterator();
    while (localIterator.hasNext()) {
      Process localprocess = (Process)localIterator.next();
      localprocess.destroy();
    }
    // The list is dropped after destroying everything, so a later register starts a new, empty
    // list.
    this.processes = null;
  }
}
