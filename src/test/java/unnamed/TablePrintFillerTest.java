package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.vellelia.myerp.billui.ReportDataSource;
import com.vellelia.myerp.print2.util.PrintDetailData;
import com.vellelia.myerp.print2.util.PrintInfo;
import com.vellelia.myerp.printvo.PrintTable;

class TablePrintFillerTest {

    @Test
    void detailDataFailureReachesTheCaller() {
        PrintTable table = new PrintTable();
        assertTrue(table.readXML(new File("src/main/webapp/WEB-INF/config/Module/SCM/print/saleorder.xml").getPath()));
        Exception cause = new Exception("Can't find key field for detail line.");
        TablePrintFiller filler = new TablePrintFiller(new ItemList2("SaleOrder"));
        filler.setPrintTable(table);
        ReportDataSource source = new ReportDataSource() {
            public PrintDetailData getDetailFieldValue(List defs, String formula, boolean totalLine) throws Throwable { throw cause; }
        };
        assertSame(cause, assertThrows(Throwable.class, () -> filler.initReport(null, source, null, new PrintInfo())));
    }
}
