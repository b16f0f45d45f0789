/*
 * Swing action that calls the report design form's runAction on every trigger and ignores the
 * event.
 */
package unnamed;

import com.vellelia.myerp.report.ReportDesignForm;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ReportDesignAction extends AbstractAction {
   private ReportDesignForm form;

   public ReportDesignAction(ReportDesignForm form) {
      super();
      this.form = form;
   }

   public final void actionPerformed(ActionEvent event) {
      this.form.runAction();
   }
}
