package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveDialogListener implements ActionListener {
    private CellColorDialog dialog;

    SaveDialogListener(CellColorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        CellColorDialog dialog = this.dialog;
        PrintCellStyle style = new PrintCellStyle();
        new Formatter2();
        String backColor = Formatter2.format(dialog.backColor);
        String fontColor = Formatter2.format(dialog.fontColor);
        style.textColor = fontColor;
        style.backColor = backColor;
        // Both colors are formatted as strings and applied to the table through the command
        // invoker.
        PrintCellFormatCmd cmd = new PrintCellFormatCmd(dialog.table, style, 96);
        // The dialog closes only when the command executes; otherwise it stays open.
        if (dialog.cmdInvoker.execute(cmd)) {
            this.dialog.designPane.repaint();
            this.dialog.dispose();
        }

    }
}
