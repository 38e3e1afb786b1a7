package com.valnera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.valnera.database.entity.Eq;
import com.valnera.database.entity.ServerResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.file.Paths;

import settingsserver.SettingsServer;

/** The settings server stand-in as the app reads it: NetUtil's GET, parsed by Gson into ServerResult. */
public class SettingsServerTest {
    private HttpServer mServer;
    private String mSavedUrl;

    @Before
    public void startServer() throws Exception {
        mServer = SettingsServer.start(0, Paths.get("stubs/settingsserver/records"));
        mSavedUrl = NetUtil.getServerDataurl;
        NetUtil.getServerDataurl = SettingsServer.url(mServer.getAddress().getPort()) + "?dataKey=";
    }

    @After
    public void stopServer() {
        NetUtil.getServerDataurl = mSavedUrl;
        mServer.stop(0);
    }

    @Test
    public void heldKeyReturnsItsRecordAndUnknownKeyNothing() {
        // the key is the device id the app cuts from the scan record
        String key = DevCheckDataUtil.getDevSimpleId("AA5A44000000060001014D00");
        String body = NetUtil.sendGetRequest(NetUtil.getServerDataurl + key);
        ServerResult result = new Gson().fromJson(body, ServerResult.class);
        assertEquals(200, result.getCode());
        assertEquals(key, result.getResult().getDataKey());

        // the limits the pages clamp their controls to
        Eq eq = result.getResult().getDataDefinition().getEq();
        assertEquals(7, eq.getModel().size());
        assertTrue(Integer.valueOf(eq.getQLimit().getMin()) < Integer.valueOf(eq.getQLimit().getMax()));
        Integer.valueOf(result.getResult().getDataDefinition().getChannel().getDelayLimit().getMax());

        assertNull(NetUtil.sendGetRequest(NetUtil.getServerDataurl + "5A440000000600010199"));
        assertNull(NetUtil.sendGetRequest(NetUtil.getServerDataurl));
    }
}
