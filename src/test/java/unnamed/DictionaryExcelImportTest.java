package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetColumnProp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The dictionary Excel import (ExcelTableImporter through DictImporter.getRowSetAt) writes each cell
 * of a row of the shipped unit dictionary into its primary rowset through BillDataAgent.
 */
class DictionaryExcelImportTest {

	/** A numeric cell (read as a Double when not whole) into a character column keeps its value. */
	@Test
	void numericCellIntoCharacterColumnKeepsItsValue() throws Throwable {
		final byte[] data = Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/config/Module/SCM/Bill/Dictionary_Unit.xml"));
		IFileResolver resolver = new IFileResolver() {
			public InputStream getInputStream(String fileName, int type) { return new ByteArrayInputStream(data); }
			public boolean write(String fileName, byte[] bytes, int type) { return false; }
			public boolean delete(String fileName, int type) { return false; }
			public void setIgnoreException(boolean ignoreException) { }
			public String getMapPath(String fileName) { return fileName; }
			public String getModulePath(String fileName) { return fileName; }
		};
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		metaData.layerMetaData = LayerMetaData.newInstance(); // a dictionary's DicTree field looks its item key up there
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Dictionary_Unit.xml");

		BKRowSet rowSet = new BKRowSet(); // CP_MEASUREUNIT's Notes column, varchar
		rowSet.addRowSetColumn(new BKRowSetColumnProp[] { new BKRowSetColumnProp("Notes", Types.VARCHAR, 1) });
		BillDataAgent agent = new BillDataAgent(table, rowSet, table.getDictPrimaryTableIndex(), null, null);
		agent.insertRow();
		int notes = agent.getFieldIndex("Notes");
		for (double cell : new double[] { 2.5, -2.5 }) {
			agent.setFieldValue(notes, cell);
			assertEquals(Double.toString(cell), rowSet.bkGetString("Notes"), "cell " + cell);
		}
	}
}
