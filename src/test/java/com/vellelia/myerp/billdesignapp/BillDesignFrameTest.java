package com.vellelia.myerp.billdesignapp;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.domformat.AttrSortConfig;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.core.BillMetaLocalResolver;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The classic bill designer (BillDesignFrame's main pane, started with server.path) on a copy of the
 * solution: the main pane reads BillMeta.xml from the loaded folder, SaleOrder and its list SaleOrderView
 * load through the middle tier's metadata on server.path, and every operation the bill lists is found
 * (the operations grid lists them by the table's own lookup; the form designer itself needs a display).
 */
class BillDesignFrameTest {

	@Test
	void opensSaleOrderAndItsList(@TempDir Path tmp) throws Throwable {
		File config = tmp.resolve("WEB-INF/config").toFile();
		FileUtils.copyDirectory(new File("src/main/webapp/WEB-INF/config"), config);
		tmp.resolve("WEB-INF/classes").toFile().mkdirs();
		System.setProperty("server.path", tmp.toString());
		IDesignCallback callback = (IDesignCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IDesignCallback.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false : null);
		new BillDesignMainPane(callback, new BillMetaLocalResolver(
				new File("src/main/webapp/WEB-INF/lib").getAbsolutePath(), config.getPath(),
				new DomAttributeSortPersist(new AttrSortConfig())));

		BillMetaData metaData = BillDesignSetting.getMetaData();
		BillMetaLinkedTable bill = metaData.MetaTables.Item("SaleOrder").getLinkedTableEx(BillDesignSetting.getResourceResolver());
		BillMetaLinkedTable list = metaData.MetaTables.Item("SaleOrderView").getLinkedTableEx(BillDesignSetting.getResourceResolver());

		assertEquals("T_SALEORDERHEAD", list.TableName(1));
		assertNotNull(bill.MetaFields.Item("Customer"));
		for (String key : bill.getUIOptKeys())
			assertNotNull(bill.getUIOpt(key), key);
	}
}
