/*
 * Holds one error message and an integer error type for a bill form, starting with the
 * constructor's message and type 0. The internal-error flag is fixed: isInternalError always
 * returns false, and setInternalError discards its argument.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormErrorInfo;

public final class BillFormErrorInfo implements IBillFormErrorInfo {
   private String error = null;
   private int errorType = 0;

   public BillFormErrorInfo(String error) {
      this.error = error;
   }

   @Override
   public final String getError() {
      return this.error;
   }

   @Override
   public final void removeError() {
      // Clearing the message leaves errorType unchanged.
      this.error = null;
   }

   @Override
   public final void setError(String error) {
      this.error = error;
   }

   @Override
   public final boolean isInternalError() {
      return false;
   }

   @Override
   public final void setInternalError(boolean internalError) {
   }

   @Override
   public final int getErrorType() {
      return this.errorType;
   }

   @Override
   public final void setErrorType(int errorType) {
      this.errorType = errorType;
   }
}
