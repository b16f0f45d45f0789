package unnamed;

/**
 * Runs after the list has handled an arrow key at the last entry, and wraps the selection round to the first entry.
 */
final class BottomBoundaryTask implements Runnable {
    private FormulaHintDialog dialog;

    BottomBoundaryTask(FormulaHintDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.listModel.size() == 0) {
            return;
        }
        int index = 0;
        dialog.candidateList.setSelectedIndex(index);
        dialog.candidateList.ensureIndexIsVisible(index);
    }
}
