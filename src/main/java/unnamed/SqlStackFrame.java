/*
 * Debugger trace node for one SQL statement, holding the SQL text and a context object.
 * suspendOnBreakPoint suspends the debug thread when the thread is stepping or when an enabled SQL
 * breakpoint's text occurs in this SQL, ignoring case. Resume and the step actions run the base
 * behaviour and then notify the debug thread of an update. Selecting the node opens the variable
 * viewer and shows both values.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class SqlStackFrame extends DebugTraceNode {
   private String sql;
   private Object context;

   public SqlStackFrame(DebugThread debugThread, String sql, Object context, StackTraceElement[] stackTrace) {
      super(debugThread, stackTrace);
      this.sql = sql;
      this.context = context;
   }

   public final void suspendOnBreakPoint() {
      BreakPoints breakPoints = BreakPoints.getInstance();
      String currentSql = this.sql;
      boolean matched = false;
      // skipAll turns off breakpoint matching, but stepping can still suspend below.
      if (!breakPoints.skipAll) {
         for (AbstractConfigItem item : (ArrayList<AbstractConfigItem>) breakPoints.breakPoints) {
            if (item instanceof SqlFormula && item.enabled) {
               SqlFormula formula = (SqlFormula) item;
               // Case-insensitive substring test, so a breakpoint "select * from t" matches
               // "SELECT * FROM T1 WHERE ...".
               if (currentSql.toUpperCase().indexOf(formula.sql.toUpperCase()) >= 0) {
                  matched = true;
                  break;
               }
            }
         }
      }

      // While stepping, every SQL frame suspends, matched or not.
      if (matched || this.debugThread.debugState.isStepping()) {
         this.debugThread.suspendThread();
      }

   }

   @Override
   public final void resume() {
      super.resume();
      this.debugThread.notifyUpdate();
   }

   @Override
   public final void stepOver() {
      super.stepOver();
      this.debugThread.notifyUpdate();
   }

   @Override
   public final void stepInto() {
      super.stepInto();
      this.debugThread.notifyUpdate();
   }

   @Override
   public final void stepOut() {
      super.stepOut();
      this.debugThread.notifyUpdate();
   }

   @Override
   public final boolean canResume() {
      return true;
   }

   @Override
   public final boolean canStepOver() {
      return true;
   }

   @Override
   public final boolean canStepInto() {
      return true;
   }

   @Override
   public final boolean canStepOut() {
      return true;
   }

   @Override
   public final boolean canDrop2Frame() {
      return false;
   }

   @Override
   public final String getText() {
      // toString returns the same text, so lists show the "SQL:" prefix.
      return "SQL:" + this.sql;
   }

   @Override
   public final String toString() {
      return this.getText();
   }

   @Override
   public final void select() {
      try {
         // The viewer document is loaded before it is filled. Any Throwable is printed and
         // swallowed.
         DesignerUtil.loadDocumentOrFormat("VariableViewer", true, true);
         VariablePanel.getInstance().showVariables(this);
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void unSelect() {
   }

   @Override
   public final HashMap getVariablesValues() {
      // LinkedHashMap keeps the order Context, then SQL.
      LinkedHashMap values = new LinkedHashMap();
      values.put("Context", this.context);
      values.put("SQL", this.sql);
      return values;
   }
}
