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
    // Only the selected text runs as SQL. A blank or missing selection does nothing.
    String str = owner.textArea.getSelectedText();
    try {
      if (!StringUtil.isBlankOrNull(str)) {
        BKRowSet obj = BillMidLib.MBillContext_DBQuery(str, DebugConsolePanel.getCurrentBillViewer().getEnv());
        String str1 = obj == null ? "NULL" : obj.toString();
        // A 12000-character result keeps its first 9999 characters plus "......".
        if (str1.length() > 10000) {
          str1 = str1.substring(0, 9999) + "......";
        }
        owner.appendText(str1);
        DebugConsolePanel.resetDebugger();
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }
}
