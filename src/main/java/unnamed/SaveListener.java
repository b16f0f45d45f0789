/*
 * Builds a cell style from the font chooser's current choices and applies it to the print table as
 * a command through the dialog's invoker. It repaints the design pane and closes the dialog only
 * when the command reports success.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveListener implements ActionListener {
  private FontChooserDialog4 dialog = null;

  SaveListener(FontChooserDialog4 dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    FontChooserDialog4 dialog = this.dialog;

    // 根据对话框中的设置生成单元格样式并执行格式命令
    PrintCellStyle style = new PrintCellStyle();
    style.bold = dialog.boldFlag;
    style.italic = dialog.italicFlag;
    style.fontName = dialog.fontName;
    // Any fractional part of the chosen size is dropped before it becomes a Double.
    style.fontSize = new Double(dialog.fontSize.intValue());
    style.textColor = Formatter2.colorToString(dialog.fontColor);
    style.underline = dialog.underlineFlag;

    PrintCellFormatCmd cmd = new PrintCellFormatCmd(dialog.printTable, style, 63);
    // On failure the dialog stays open with its settings intact.
    if (dialog.cmdInvoker.execute(cmd)) {
      this.dialog.designPane.repaint();
      this.dialog.dispose();
    }
  }
}
