/*
 * Fills JasperReports print pages on demand and limits how many filled pages stay in memory.
 * registerPage records each page in order and stores its item list by id. fireNeedElements renders
 * a page's table from that list. Once more than six pages are filled, it clears older ready pages
 * to bring the count back toward three.
 */
package unnamed;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBasePrintPage;
import net.sf.jasperreports.engine.base.JRBasePrintPageCallback;

public final class ReportPageCallback implements JRBasePrintPageCallback {
    private Env env = null;
    private IReportDataSource dataSource = null;
    private CacheableRecordList reportSettings = null;
    private PrintTable printTable = null;
    private JasperPrint jasperPrint = null;
    private boolean flag = false;
    private HashMap pageElementsByIndex = new HashMap();
    private ArrayList pages = new ArrayList();
    private int inMemoryPageCount = 0;
    /**
     * Eviction starts when the count goes above highWaterMark and stops once the count is down to
     * lowWaterMark.
     */
    private static int lowWaterMark = 3;
    private static int highWaterMark = 6;

    public ReportPageCallback(IReportDataSource dataSource, Env env, JasperPrint jasperPrint, CacheableRecordList reportSettings, PrintTable printTable, boolean flag) {
        this.env = env;
        this.dataSource = dataSource;
        this.reportSettings = reportSettings;
        this.jasperPrint = jasperPrint;
        this.printTable = printTable;
        this.flag = flag;
    }

    public final void increaseInMemoryPageCount(JRPrintPage page) {
    }

    public final void fireNeedElements(JRPrintPage printPage) {
        JRBasePrintPage page = (JRBasePrintPage) printPage;
        int index = page.getPageIndex();
        // The lookup key is the page's index, so registerPage must be given that index as pageId;
        // an unknown index gives a null element.
        PrintItemList element = (PrintItemList) this.pageElementsByIndex.get(index);
        TablePrintPageBuilder printPageBuilder = new TablePrintPageBuilder(this.dataSource);
        printPageBuilder.jasperPrint = this.jasperPrint;

        try {
            printPageBuilder.renderTable(this.env, page, element, this.printTable, this.flag, this.reportSettings, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The page is marked not ready during eviction so that the loop never clears the page just
        // filled.
        page.setPageReady(false);
        ++this.inMemoryPageCount;
        int size;
        // Too many filled pages in memory: release ready pages until the low-water mark is reached
        if (this.inMemoryPageCount > highWaterMark) {
            size = this.pages.size();

            // For example, the seventh filled page makes the count 7, so ready pages are cleared
            // from the oldest on until the count is 3 or the list runs out.
            for (int i = 0; i < size; ++i) {
                JRBasePrintPage prevPage = (JRBasePrintPage) this.pages.get(i);
                if (prevPage.isPageReady()) {
                    prevPage.clear();
                    --this.inMemoryPageCount;
                    if (this.inMemoryPageCount <= lowWaterMark) {
                        break;
                    }
                }
            }
        }

        page.setPageReady(true);
    }

    public final void registerPage(int pageId, PrintItemList element, JRPrintPage page) {
        this.pages.add(page);
        this.pageElementsByIndex.put(pageId, element);
    }
}
