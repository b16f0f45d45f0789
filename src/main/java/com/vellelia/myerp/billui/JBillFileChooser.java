/*
 * Extends the Swing file chooser with its own dialog loop: showDialog builds a dialog and blocks
 * in show() until approveSelection or cancelSelection hides it, then disposes the dialog and
 * returns returnValue. approveSelection first appends the active filter's suffix when that filter
 * is a JBillFileFilter with a single suffix. It then asks before overwriting in a save dialog, or
 * refuses a missing file otherwise, and hides the dialog only when the file is accepted. Each
 * getSelectedFile call stores the file's path in the static lastDirectoryPath, which the String
 * constructor hands to the superclass as the start path.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.ui.SkinManagerFacade;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * 文件选择对话框: 按过滤器自动补全文件后缀, 保存时覆盖已有文件前提示确认,<br>
 * 打开时提示文件不存在.
 */
@SuppressWarnings("all")
public class JBillFileChooser extends JFileChooser {

  private static final long serialVersionUID = 1L;

  /**
   * 用户最后选择的路径.
   */
  public static String lastDirectoryPath = null;

  private JDialog dialog;

  private File file;

  /**
   * Stays -1 until approval, cancel or a window close sets APPROVE_OPTION or CANCEL_OPTION.
   */
  private int returnValue = -1;

  /**
   * Held here; setDialogTitle copies it onto the dialog while one is open.
   */
  private String dialogTitle = null;

  /**
   * 默认构造函数.
   */
  public JBillFileChooser() {
    super();
  }

  /**
   * 用前面打开文件框的路径创建一个JFileChooser.
   * 
   * @param currentDirectoryPath
   *            当前选择的路径
   */
  public JBillFileChooser(String currentDirectoryPath) {
    // The chooser opens at the last selected file's path. For a file path the superclass uses its
    // parent folder, and null on first use gives the default directory.
    super(lastDirectoryPath);
  }

  /**
   * 响应OK按钮检验选择数据的合法性, 然后关闭对话框.
   */
  public void approveSelection() {
    // Set before validation; if a warning keeps the dialog open, a later cancel or window close
    // overwrites it.
    returnValue = APPROVE_OPTION;
    String strName;
    file = getSelectedFile();
    // Example with filter suffix "txt": "report" has no dot and becomes "report.txt", and
    // "report.csv" becomes "report.csv.txt". With two suffixes such as "xls|xlsx" nothing is
    // appended.
    if (this.getFileSelectionMode() != JFileChooser.DIRECTORIES_ONLY
        && getFileFilter() instanceof JBillFileFilter) {
      strName = file.getName();
      boolean bSuffix = haveSuffix(strName);
      // Only reached when the current filter is a JBillFileFilter, so this cast is safe.
      String suffix = ((JBillFileFilter) getFileFilter()).getSuffix();
      String suffixname = "";
      if (bSuffix)
        suffixname = getSuffix(file);
      if (!bSuffix || !suffixname.equalsIgnoreCase(suffix)) {
        if (((JBillFileFilter) getFileFilter()).getSuffixCount() == 1) {
          file = new File(file.getPath() + "." + suffix);
          setSelectedFile(file);
        }
      }
    }
    // Save: an existing file needs a Yes, and No keeps the dialog open for another name. Open and
    // custom dialogs require the file to exist.
    if (getDialogType() == JFileChooser.SAVE_DIALOG) {
      if (file.exists()) {
        if (JOptionPane.showConfirmDialog(dialog, "文件已存在\n想覆盖文件吗？", "文件已存在",
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
          dialog.setVisible(false);
        }
      } else {
        dialog.setVisible(false);
      }
    } else {
      if (!file.exists()) {
        JOptionPane.showMessageDialog(dialog, "文件不存在", "文件不存在", JOptionPane.ERROR_MESSAGE);
      } else {
        dialog.setVisible(false);
      }
    }

  }

  /**
   * 判断文件是否有后缀
   * 
   * @param filename
   * @return
   */
  private boolean haveSuffix(String filename) {
    // A dot anywhere counts, so ".profile" or "a.b" both pass even when getSuffix would return "".
    for (int i = 0; i < filename.length(); i++) {
      if (filename.charAt(i) == '.')
        return true;
    }
    return false;
  }

  /**
   * 得到后缀的.
   * 
   * @param f
   *            文件
   * @return 返回后缀字符串
   */
  public String getSuffix(File f) {
    String ext = "";
    String s = f.getName();
    int i = s.lastIndexOf(".");
    // Examples: "a.TXT" gives "txt", ".profile" gives "" (dot at index 0), "name." gives "" (dot
    // at the end).
    if (i > 0 && i < s.length() - 1) {
      ext = s.substring(i + 1).toLowerCase();
    }
    return ext;
  }

  /**
   * 判断文件名是否合法
   * 
   * @return
   */
  public boolean validateFileName(String filename) {
    // Rejects a name that contains any of \ / : * ? " < > |.
    if (filename.indexOf('\\') == -1 && filename.indexOf('/') == -1 && filename.indexOf(':') == -1
        && filename.indexOf('*') == -1 && filename.indexOf('?') == -1 && filename.indexOf('\"') == -1
        && filename.indexOf('<') == -1 && filename.indexOf('>') == -1 && filename.indexOf('|') == -1) {
      return true;
    }
    return false;
  }

  /**
   * 设置对话框的标题.
   * 
   * @see #getDialogTitle
   */
  public void setDialogTitle(String s) {
    String o = dialogTitle;
    dialogTitle = s;
    if (dialog != null) {
      dialog.setTitle(s);
    }
    // This property name is the one JFileChooser uses for title changes, so existing listeners
    // still see it.
    firePropertyChange("DialogTitleChangedProperty", o, s);
  }

  /**
   * 返回当前对话框的标题.
   * 
   * @see #setDialogTitle
   */
  public String getDialogTitle() {
    return dialogTitle;
  }

  /**
   * 返回用户选择的文件, 并记录其路径. 没有选择文件时返回 <code>null</code>.
   * 
   * @return the selected file or <code>null</code> if nothing is selected
   */
  public File getSelectedFile() {
    File theFile = super.getSelectedFile();
    if (theFile != null)
      lastDirectoryPath = theFile.getPath();
    return theFile;
  }

  /**
   * 执行取消按钮的操作.
   */
  public void cancelSelection() {
    returnValue = CANCEL_OPTION;
    if (dialog != null)
      dialog.setVisible(false);
    fireActionPerformed(CANCEL_SELECTION);
  }

  /**
   * 根据<code>parent</code>和 <code>approveButtonText</code> 来显示一个对话框.
   */
  public int showDialog(Component parent, String approveButtonText) throws HeadlessException {

    // A non-null button text switches to CUSTOM_DIALOG, which approveSelection treats like an open
    // dialog: the file must exist.
    if (approveButtonText != null) {
      setApproveButtonText(approveButtonText);
      setDialogType(CUSTOM_DIALOG);
    }
    dialog = createDialog(parent);
    // Closing the window counts as cancel.
    dialog.addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent event) {
        returnValue = CANCEL_OPTION;
      }
    });

    // Reset so a result left from an earlier showing is not returned.
    returnValue = -1;
    rescanCurrentDirectory();
    dialog.show();
    // After the modal dialog closes, the dialog is torn down and cleared, so setDialogTitle and
    // cancelSelection stop touching it.
    firePropertyChange("JFileChooserDialogIsClosingProperty", dialog, null);
    dialog.removeAll();
    dialog.dispose();
    dialog = null;
    return returnValue;
  }

  /**
   * 得到文件的图标, 优先使用系统图标.
   */
  public Icon getIcon(File f) {
    if (f != null) {
      // Prefers the platform icon from the file system view and falls back to the look-and-feel
      // icon when that is null.
      Icon icon = getFileSystemView().getSystemIcon(f);
      if (icon == null)
        return super.getIcon(f);
      return icon;
    } else {
      return null;
    }
  }

  public static void main(String[] args) {
    SkinManagerFacade.initWithProfile();
    JBillFileChooser chooser = new JBillFileChooser();

    chooser.setFileSelectionMode(JBillFileChooser.FILES_AND_DIRECTORIES);
    chooser.setDialogType(JBillFileChooser.SAVE_DIALOG);
    chooser.setSelectedFile(new File("C:\\Documents and Settings\\user\\桌面\\新建 文本文档 (3).txt"));
    chooser.showSaveDialog(null);
    System.out.print("aa");
  }
}
