/*
 * Swing check box labelled with a file's path, carrying the File itself as its value; it starts
 * selected on a white background.
 */
package com.vellelia.myerp.billui.io;

import java.awt.Color;
import java.io.File;

import javax.swing.JCheckBox;

/**
 * 带选择框的文件标签
 */
class FileCheckBox extends JCheckBox
{
   private static final long serialVersionUID = 1L;
   private File value;

   FileCheckBox (File file)
   {
      super (file.getPath ());
      value = file;
      setBackground (Color.WHITE);
      setSelected (true);
   }

   public File getValue () 
   {
      return value;
   }

   public void setValue (File file)
   {
      value = file;
   }
}
