/*
 * File chooser filter picked by a numeric type: 0 shows .xls, 1 .doc and 2 .xml files, while any
 * other value accepts every file. Directories are always accepted so the user can still navigate.
 */
package com.vellelia.myerp.billui.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 文件过滤类
 */
class FileTypeFilter
    extends FileFilter
{
    private String sFileType = "";

    public FileTypeFilter (int fileType)
    {
        switch (fileType)
        {
            case 0: sFileType = "xls"; break;
            case 1: sFileType = "doc"; break;
            case 2: sFileType = "xml"; break;
            default: break;
        }
    }

    @Override
    public boolean accept (File f)
    {
        if (f.isDirectory())
            return true;

        if (sFileType.length () == 0)
            return true;

        // The suffix match is case-sensitive, so A.XLS is rejected for type 0.
        return f.getName ().endsWith ("." + sFileType);
    }

    @Override
    public String getDescription()
    {
        if (sFileType.length () == 0)
            return "*.*";
        return "." + sFileType;
    }
}
