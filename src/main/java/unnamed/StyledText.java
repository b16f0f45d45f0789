/*
 * Text with visible and bold flags, rendered through one shared label.
 */
package unnamed;

/**
 * @注释 带样式文本
 */
final class StyledText {
    public String text = null;
    public boolean visible = false;
    public boolean bold = false;

    private static final IconLabel sharedLabel = new IconLabel();

    public StyledText(String text, boolean visible, boolean bold) {
        this.text = text;
        this.visible = visible;
        this.bold = bold;
    }

    /**
     * Only the text is written into a static IconLabel shared by every instance. The next
     * asComponent call on any instance replaces that text.
     */
    public final IconLabel asComponent() {
        sharedLabel.setText(this.text);
        return sharedLabel;
    }
}
