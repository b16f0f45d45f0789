package unnamed;

/**
 * Design pane that wraps a WorkflowSettingsPane. Its modes list holds only 1.
 */
public final class WorkflowSettingsButton extends AbstractDesignPane {
    public WorkflowSettingsButton() {
        super(1);
        this.modes = new int[] { 1 };
    }

    @Override
    public final DesignPaneWrapper createWrapper() {
        this.wrapper = new DesignPaneWrapper(new WorkflowSettingsPane());
        return this.wrapper;
    }

    @Override
    public final BillBlurLayer getBlurLayer() {
        return null;
    }

    @Override
    public final boolean canSave() {
        ((WorkflowSettingsPane) this.getWrapper().getContent()).save();
        return true;
    }

    @Override
    public final BaseValueItem getValueItem() {
        return null;
    }

    @Override
    protected final void prepare() {
    }

    @Override
    public final String getCaption() {
        return "\u5de5\u4f5c\u6d41\u8bbe\u7f6e";
    }
}
