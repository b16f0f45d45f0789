/*
 * Wraps a DatabaseIntf so that every wrapper built for the same label shares the first database
 * registered under that label, and hands out connections wrapped in XAConnectionHolder.
 */
package com.vellelia.myerp.db.database;

import com.vellelia.myerp.common.DebugUtil;

import java.sql.SQLException;
import java.util.TreeMap;

import javax.sql.DataSource;

import unnamed.ConcurrencyTestThread;
import unnamed.XAConnectionHolder;

public class DatabaseWrapper {
	private DatabaseIntf database;

	/**
	 * Shared by all wrappers; maps each label to the first DatabaseIntf seen with that label.
	 */
	private static TreeMap instancesByLabel = new TreeMap();

	private DatabaseWrapper() {
	}

	public DatabaseWrapper(DatabaseIntf database) {
		// A later database with an equal label is not stored, and the wrapper then uses the stored
		// one instead of the argument.
		if (instancesByLabel.get(database.getLabel()) == null) {
			instancesByLabel.put(database.getLabel(), database);
		}
		this.database = (DatabaseIntf) instancesByLabel.get(database.getLabel());
	}

	public XAConnectionHolder getXAConnection() throws SQLException {
		return new XAConnectionHolder(this.database.getConnection());
	}

	public DataSource getDataSource() {
		return this.database.getDataSource();
	}

	public String getLabel() {
		return this.database.getLabel();
	}

	public static void main(String[] args) {
		try {
			DatabaseWrapper wrapper = new DatabaseWrapper();
			ConcurrencyTestThread thread = null;
			// Runs once, for i = 0, and starts the thread after a random pause below 1500 ms.
			for (int i = 0; i <= 0; i++) {
				thread = new ConcurrencyTestThread(wrapper, i);
				try {
					Thread.sleep(new Double(1500 * Math.random()).longValue());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				thread.start();
			}
			DebugUtil.debug("start.");
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
