/*
 * Runs the text selected in the debug console's text area as a query under the current bill
 * viewer's Env and appends the result's string form. A blank or missing selection does nothing,
 * and any failure is only printed.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SqlQueryListener implements ActionListener {
  private DebugConsolePanel owner;

  SqlQueryListener(DebugConsolePanel debugConsolePanel) {
    this.owner = debugConsolePanel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    String sql = owner.textArea.getSelectedText();
    try {
      if (!StringUtil.isBlankOrNull(sql)) {
        BKRowSet rowSet = BillMidLib.MBillContext_DBQuery(sql, DebugConsolePanel.getCurrentBillViewer().getEnv());
        String text = rowSet == null ? "NULL" : rowSet.toString();
        // Results longer than 10000 characters keep the first 9999 plus "......", so 15000
        // characters become 10005.
        if (text.length() > 10000) {
          text = text.substring(0, 9999) + "......";
        }
        owner.appendText(text);
        DebugConsolePanel.resetDebugger();
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }
}
