package unnamed;

/**
 * Runs after the list has handled an arrow key at the top entry, and wraps the selection round to the last entry.
 */
final class TopBoundaryTask implements Runnable {
    private FormulaHintDialog dialog;

    TopBoundaryTask(FormulaHintDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.listModel.size() == 0) {
            return;
        }
        int index = dialog.listModel.size() - 1;
        dialog.candidateList.setSelectedIndex(index);
        dialog.candidateList.ensureIndexIsVisible(index);
    }
}
