package unnamed;

/**
 * Fills the hint dialog with the candidates for the word before the caret, once the dialog's own
 * event loop is running: members, functions and variables as asked.
 */
final class HintUpdateTask implements Runnable {
  private FormulaEditorPanel panel;
  private String word;
  private boolean listMembers;
  private boolean listFunctions;
  private boolean listVariables;

  HintUpdateTask(FormulaEditorPanel panel, String word, boolean listMembers, boolean listFunctions, boolean listVariables) {
    this.panel = panel;
    this.word = word;
    this.listMembers = listMembers;
    this.listFunctions = listFunctions;
    this.listVariables = listVariables;
  }

  @Override
  public final void run() {
    this.panel.hintDialog.showCandidates(this.word, this.listMembers, this.listFunctions, this.listVariables);
  }
}
