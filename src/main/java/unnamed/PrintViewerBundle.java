/*
 * Supplies display strings for a report viewer: toolbar actions, zoom modes, page text, error
 * messages and export file-type labels. Most values are Chinese, while the error messages are
 * English. Values holding {0} and {1} take arguments, such as the current page and page count for
 * "page", or a file name for "file.exists".
 */
package unnamed;

import java.util.ListResourceBundle;

public final  class PrintViewerBundle extends ListResourceBundle
{
  protected final Object[][] getContents()
  {
    // A String[][] is returned as Object[][] through array covariance. The key "file.desc.pdf"
    // appears twice; the lookup table is filled in order, so the later Chinese label is the one
    // returned.
    return new String[][] { { "save", "保存" }, { "print", "打印" }, 
    	{ "reload", "刷新" }, { "first.page", "第一页" }, { "previous.page", "上一页" }, 
    	{ "next.page", "下一页" }, { "last.page", "最后一页" }, { "go.to.page", "跳转到" }, 
    	{ "actual.size", "共" }, { "fit.page", "最佳高度" }, { "fit.width", "最佳宽度" }, 
    	{ "zoom.in", "放大" }, { "zoom.out", "缩小" }, { "zoom.ratio", "自适应" }, { "page", "当前 {0} 共 {1}" }, 
    	{ "no.pages", "当前报表没有数据。" }, 
    	{ "error.saving", "Error saving document. See the console for details." }, 
    	{ "error.printing", "Error printing report. See the console for details." }, 
    	{ "error.loading", "Error loading report. See the console for details." }, 
    	{ "error.hyperlink", "Error encoutered when following hyperlink. See the console for details." }, 
    	{ "error.displaying", "Error displaying report page. See the console for details." }, 
    	{ "file.exists", "文件 {0} 已存在. 是否覆盖更新?" }, 
    	{ "file.desc.xml", "XML (*.jrpxml, *.xml)" }, 
    	{ "file.desc.xml.embedded.images", "Embedded images XML (*.jrpxml, *.xml)" }, 
    	{ "file.desc.html", "HTML (*.htm, *.html)" }, 
    	{ "file.desc.xls.single.sheet", "单页Sheet Excel文件 (*.xls)" },
    	{ "file.desc.xls.multiple.sheets", "分页Sheets Excel文件 (*.xls)" }, 
    	{ "file.desc.csv", "CSV (*.csv)" }, 
    	{ "file.desc.odt", "ODT (*.odt)" }, 
    	{ "file.desc.pdf", "PDF (*.pdf)" }, 
    	{ "file.desc.rtf", "RTF (*.rtf)" }, 
    	{ "file.desc.jrprint", "JasperReports (*.jrprint)" },
    	{ "file.desc.pdf", "PDF文件 (*.pdf)" } };
  }
}
