package com.vellelia.myerp.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.mid.proxy.core.MidSrvCore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/**
 * The client's file synchronisation over HTTP to a real MidSrvCore: the server's file IDs are
 * fetched, a shipped file comes down into the local cache (placed by PathUtil.PATHUTIL), an
 * unchanged file is then served from that cache, and a missing file gives nothing.
 */
class ClientFileSyncTest {

    private static final String LOGIN_UI = "/Module/SCM/LogInUI.ini";

    @TempDir
    static Path cacheDir;

    private static Server server;
    private static boolean oldStartWithApp;
    private static File shipped;

    @BeforeAll
    static void startMiddleTier() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        SharedBundle.setServerPath(new File("src/main/webapp").getCanonicalPath());
        shipped = new File("src/main/webapp/WEB-INF/config" + LOGIN_UI);
        server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("localhost");
        connector.setPort(0);
        server.addConnector(connector);
        Context context = new Context(server, "/yigo");
        context.addServlet(new ServletHolder(new MidSrvCore()), "/srv.do");
        server.start();
        // The desktop client's mode, as App.init sets it (the middle tier's start turns it off).
        oldStartWithApp = DataConstant.STARTWITHAPP;
        DataConstant.STARTWITHAPP = true;
        // The client's own Env names the server: the middle tier in this JVM resets the global one.
        App.getLocalGlobalEnv().setServer("localhost:" + connector.getLocalPort());
        App.getLocalGlobalEnv().setService("yigo");
        PathUtil.PATHUTIL = () -> cacheDir.toString();
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        PathUtil.PATHUTIL = null;
        App.getLocalGlobalEnv().setServer(null);
        App.getLocalGlobalEnv().setService(null);
        DataConstant.STARTWITHAPP = oldStartWithApp;
        server.stop();
    }

    /** The start-up ID list holds the shipped file under its size and modification time. */
    @Test
    void serverFileIdsListTheShippedFiles() throws Exception {
        HashMap ids = new HashMap();
        SerializeUtil.readObjectNotNull(ids, BKMSysBase.downloadFileIDs(App.getLocalGlobalEnv()));
        String key = ByteUtil.toSafeKey(LOGIN_UI);
        assertEquals(shipped.length() + "_" + shipped.lastModified(), ids.get(key), ids.keySet().toString());
    }

    /**
     * The first download brings the file's content and caches it with the server's ID; the second
     * one is served from that cache (its content, changed here at the same size, comes back); a
     * file the server does not have gives nothing, asked for or known missing, and leaves no cache file.
     */
    @Test
    void changedFileComesDownUnchangedFileFromCacheMissingFileGivesNothing() throws Throwable {
        byte[] expected = Files.readAllBytes(shipped.toPath());
        byte[] first = FileDownload.instance.downloadFile(LOGIN_UI, true);
        assertArrayEquals(expected, first);

        File cached = App.getCacheFile(App.getLocalGlobalEnv(), LOGIN_UI, "");
        assertTrue(cached.getCanonicalPath().startsWith(cacheDir.toFile().getCanonicalPath()), cached.getPath());
        assertArrayEquals(expected, Files.readAllBytes(cached.toPath()));
        assertEquals(shipped.length() + "_" + shipped.lastModified(), App.getCacheFileID(App.getLocalGlobalEnv(), LOGIN_UI));

        byte[] marked = expected.clone();
        marked[0] = (byte) (marked[0] == 'X' ? 'Y' : 'X');
        Files.write(cached.toPath(), marked);
        assertArrayEquals(marked, FileDownload.instance.downloadFile(LOGIN_UI, true));

        String missing = "/Module/SCM/NoSuchLogInUI.ini";
        assertNull(FileDownload.instance.downloadFile(missing));
        assertNull(FileDownload.instance.downloadFile(missing, true));
        assertEquals("", App.getCacheFileID(App.getLocalGlobalEnv(), missing));
        assertFalse(App.getCacheFile(App.getLocalGlobalEnv(), missing, "").exists());
    }

    /** An icon the client loads by name (the menu tree's search button) comes from <server>/etc/resources/images. */
    @Test
    void iconLoadedByNameComesFromTheServerImages() {
        assertEquals(16, ImageLoader.SEARCHNODE().getIconWidth());
    }
}
