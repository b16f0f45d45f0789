/*
 * Keeps one shared map from session id to the last failure of the repeated license check, and
 * rethrows any failure without wrapping it. checkAndRethrow runs the registration check on every
 * call, then reruns the fuller check only for a session that already has an entry. A failure whose
 * root cause is a BKError with an empty stack trace stays recorded; any other failure, or a
 * success, removes the entry.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;
import java.util.Map;

import unnamed.LicenseChecker66;

public final class CheckDogError
{
  public static CheckDogError instance = new CheckDogError();
  private Map sessionErrors;

  private CheckDogError()
  {
  }

  public final void recordError(int sesssionId, Throwable e)
  {
    if (this.sessionErrors == null) {
      this.sessionErrors = new HashMap();
    }
    this.sessionErrors.put(Integer.valueOf(sesssionId), e);
  }

  public final void removeError(int sesssionId)
  {
    if (this.sessionErrors == null)
      return;
    this.sessionErrors.remove(Integer.valueOf(sesssionId));
  }

  public final void checkAndRethrow(MBillContext context) {
    try {
      LicenseChecker66.checkRegistration(context);
      int sessionId = context.getEnv().getSessionID();
      // A null map, which only the first recordError creates, counts as no entry, so a session
      // without one gets the registration check alone.
      if (this.sessionErrors == null ? false : this.sessionErrors.containsKey(Integer.valueOf(sessionId)))
      {
        try
        {
          LicenseChecker66.runLicenseCheck(context, true);
        }
        catch (Throwable e) {
          if (isBKErrorWithoutStack(e)) {
            recordError(sessionId, e);
          }
          else
            removeError(sessionId);
          throw e;
        }
        removeError(sessionId);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public static boolean isBKErrorWithoutStack(Throwable e)
  {
    Throwable t = e;
    while (t.getCause() != null) {
      t = t.getCause();
    }

    if ((t instanceof BKError)) {
      StackTraceElement[] stack = t.getStackTrace();
      if ((stack == null) || (stack.length != 0)) return false;
      return true;
    }
    return false;
  }

  // Rethrows a checked throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
