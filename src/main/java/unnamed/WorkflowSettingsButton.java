/*
 * Design perspective pane with the single mode 1, whose design view is a WorkflowSettingsPane; it
 * has no run or description panel and nothing to reset.
 */
package unnamed;

public final class WorkflowSettingsButton extends AbstractDesignPane {
    public WorkflowSettingsButton() {
        super(1);
        this.modeOrder = new int[] { 1 };
    }

    @Override
    public final DesignPaneWrapper createDesignPanel() {
        this.designPanel = new DesignPaneWrapper(new WorkflowSettingsPane());
        return this.designPanel;
    }

    @Override
    public final BillBlurLayer createRunPanel() {
        return null;
    }

    /**
     * Saves as a side effect and reports true once save returns; the cast expects the design pane
     * made by createDesignPanel.
     */
    @Override
    public final boolean canSave() {
        ((WorkflowSettingsPane) this.getDesignPanel().getDesignPane()).save();
        return true;
    }

    @Override
    public final BaseValueItem createDescPanel() {
        return null;
    }

    @Override
    protected final void resetState() {
    }

    @Override
    public final String getCaption() {
        return "\u5de5\u4f5c\u6d41\u8bbe\u7f6e";
    }
}
