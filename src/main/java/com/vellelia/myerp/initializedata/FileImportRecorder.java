/*
 * Tracks which initialisation files were already imported, keyed by config name plus file name, in
 * the GS_InitDataImportedFile table. The whole table is cached in rst on first check and dropped
 * after each fileImported call, so the next check reloads it. A file counts as imported if either
 * its identity (length and modification time) or the hex digest of its UTF-8 content matches the
 * stored row.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.File;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;

/**
 * 记录已经导入过的文件，避免重复导入
 */
class FileImportRecorder {
	private static final String TableName = "GS_InitDataImportedFile";
	
	MBillContext context;
	/**
	 * Cached copy of the whole table; null until the first check and again after every
	 * fileImported.
	 */
	BKRowSet rst;
	
	FileImportRecorder(MBillContext context) throws Throwable {
		this.context = context;
	}
	
	public boolean isFileImported(InitializeFile file) throws Throwable {
		if (rst == null) {
			DBManager dbm = context.getDBM();
			try {
				rst = dbm.getResultSetNoBuildDB("select ConfigName, FileName, FileIdentity, FileContentMD5 from " + TableName);
			} catch (SQLException e) {
				// On a missing table, column or view, any existing table of that name is dropped
				// and recreated with the four varchar columns, then the query is rerun; other SQL
				// errors propagate.
				if (dbm.isNotExistTableOrFieldOrView(e)) {
					if (dbm.isExistTable(TableName)) {
						dbm.executeUpdate("drop table " + TableName);
					}
					MidTable table = new MidTable(TableName);
					table.addVarcharField("ConfigName", 10);
					table.addVarcharField("FileName", 100);
					table.addVarcharField("FileIdentity", 100);
					table.addVarcharField("FileContentMD5", 100);
					dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, table, 1));
					rst = dbm.getResultSetNoBuildDB("select ConfigName, FileName, FileIdentity, FileContentMD5 from " + TableName);
				} else {
					throw e;
				}
			} 
		}
		
		String fileName = file.getFileName();
		String configName = file.getConfigName();
		// Only the first row matching both ConfigName and FileName is compared.
		BKBookmark[] bkmks = rst.fastFilter(new IndexFilter[] { new IndexFilter("ConfigName", configName), new IndexFilter("FileName", fileName) }, null);
		if (bkmks != null && bkmks.length > 0) {
			// 文件名和ConfigName都相同时，FileIdentity或文件内容MD5相同即视为已导入
			String oldFileID = (String) rst.bkGetObject(bkmks[0], "FileIdentity");
			String fileID = getFileIdentity(file.file);
			// The cheap identity check runs first, and the file is read only when it fails, so a
			// file whose timestamp changed but whose content did not still counts as imported.
			if (fileID.equals(oldFileID)) {
				return true;
			}
			String oldFileContentMD5 = (String) rst.bkGetObject(bkmks[0], "FileContentMD5");
			String fileContentMD5 = ByteUtil.security2HexString(FileUtils.readFileToString(file.file, "utf-8"));
			return oldFileContentMD5.equals(fileContentMD5);
		} else {
			return false;
		}
	}

	public void fileImported(InitializeFile file) throws Throwable {
		String fileID = getFileIdentity(file.file);
		String configName = file.getConfigName();
		String fileName = file.getFileName();
		String contentMD5 = ByteUtil.security2HexString(FileUtils.readFileToString(file.file, "utf-8"));
		
		// Delete before insert keeps at most one row per config and file name pair.
		context.getDBM().executePrepareUpdate("delete from " + TableName + " where ConfigName=? and FileName=?", new Object[] { configName, fileName });
		context.getDBM().executePrepareUpdate("insert into " + TableName + " (ConfigName, FileName, FileIdentity, FileContentMD5) values (?, ?, ?, ?)", new Object[] { configName, fileName, fileID, contentMD5 });
		// Clearing the cache forces the next isFileImported call to reload the table and see the
		// new row.
		rst = null;
	}
	
	private String getFileIdentity(File file) {
		// For example, a 2048-byte file last modified at 1234567 gives "2048_1234567".
		return file.length() + "_" + file.lastModified();
	}
}
