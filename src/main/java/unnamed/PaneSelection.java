/*
 * Records a text pane's selection start and end at construction time only; later changes to the
 * selection are not followed.
 */
package unnamed;

import javax.swing.JTextPane;

public class PaneSelection
{
  protected int selectionStart = -1;
  protected int selectionEnd = -1;

  public PaneSelection(JTextPane paraPane) {
    this.selectionStart = paraPane.getSelectionStart();
    this.selectionEnd = paraPane.getSelectionEnd();
  }
}
