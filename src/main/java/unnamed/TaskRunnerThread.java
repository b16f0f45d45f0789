/*
 * Runs a license heartbeat task on the checker's shared executor and blocks until it ends. If it
 * fails or the wait is interrupted, the executor is shut down, and in either case the checker is
 * marked as started.
 */
package unnamed;

import java.util.concurrent.Future;

final class TaskRunnerThread extends Thread
{
  private MapLicenseChecker owner;

  TaskRunnerThread(MapLicenseChecker paramMapLicenseChecker)
  {
    this.owner = paramMapLicenseChecker;
  }

  @Override
  public final void run() {
    try {
      Future localFuture = MapLicenseChecker.executor
        .submit(new LicenseHeartbeatTask(this.owner));
      localFuture.get();
    }
    catch (Exception localException)
    {
      MapLicenseChecker.executor.shutdown();
    }
    finally
    {
      MapLicenseChecker.started = true;
    }
  }
}
