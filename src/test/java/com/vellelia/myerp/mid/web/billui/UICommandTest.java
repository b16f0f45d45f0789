package com.vellelia.myerp.mid.web.billui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.exception.BKError;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;

/** UI commands of the web client that need no open form. */
class UICommandTest {

	private static JSONObject download(File file) {
		JSONObject json = new JSONObject();
		json.put("cmd", "WebDownload");
		json.put("fileName", file.getPath());
		return json;
	}

	/** WebDownload answers with a download script for a file of the temporary folder, where exports are made, and for no other. */
	@Test
	void webDownloadSendsOnlyAFileOfTheTemporaryFolder() throws Throwable {
		List<Object> written = new ArrayList<>();
		ContextUtil.set((IContext) Proxy.newProxyInstance(IContext.class.getClassLoader(), new Class<?>[] { IContext.class },
				(proxy, method, args) -> {
					if (method.getName().equals("write"))
						written.add(args[0]);
					return method.getName().equals("getContextName") ? "/yigo" : null;
				}));
		try {
			File export = PathUtil.createTmpFile(null, "UICommandTestB", "order.xls");
			Files.write(export.toPath(), new byte[] { 1 });
			export.deleteOnExit();
			new UICommand().doUICommandJSON(null, download(export));
			assertEquals(1, written.size());

			assertThrows(BKError.class, () -> new UICommand().doUICommandJSON(null, download(new File("pom.xml").getAbsoluteFile())));
			assertEquals(1, written.size(), "no script for a file outside the temporary folder");
		} finally {
			ContextUtil.remove();
		}
	}
}
