package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunLActionListener implements ActionListener {

  private TableRelationDesignPanel editor;

  RunLActionListener(TableRelationDesignPanel panel) {
    this.editor = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    try {
      editor.editLinkAttributes(editor.selectedElement);
    } catch (Throwable e) {
      e.printStackTrace();
      App.showErrorBox(e);
    }
  }
}
