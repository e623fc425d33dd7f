/*
 * Robolectric tests of HttpManager's GET, form POST and string POST calls against a StandInServer
 * that serves files from a temporary folder. Each test starts a fresh server with one JSON file.
 * It then checks what the server recorded, such as method, query, headers and body, and how signed
 * replies pass HiCloudKey2's checks. HiCloudKey2.publicKey and the hiclass Const.APPSECRET are
 * static, so values set in one test stay set for later ones.
 */
package com.ju.lib.datacommunication.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.ju.lib.datacommunication.network.http.core.HttpException;
import com.zalmevik.hiclass.util.HiCloudKey2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own data folder, removed by the TemporaryFolder rule afterwards.
        File data = folder.newFolder("data");
        new File(data, "api").mkdirs();
        // The tests request /api/info with no ".json" and expect 200, so the server maps that path
        // to this file.
        Files.write(new File(data, "api/info.json").toPath(), "{\"resultCode\":0,\"name\":\"course\"}".getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(data).start();
    }

    @After
    public void tearDown() {
        // Stops the server after every test, even one that failed.
        server.stop();
    }

    @Test
    public void getSendsHeadersAndReturnsTheSignedReply() throws Exception {
        // The query is passed in the URL; the server records it apart from the path.
        HiResponse response = HttpManager.getHttpApi().get()
                .addHeader("X-Sign-For", "abc")
                .url(server.baseUrl() + "/api/info?id=7")
                .execute();

        assertEquals(200, response.getCode());
        StandInServer.Request request = server.requests().get(0);
        assertEquals("GET", request.method);
        assertEquals("id=7", request.query);
        assertEquals("abc", request.header("X-Sign-For"));
        // The client is given the server's public key so verifySignatureJson can check the signed
        // reply; a successful check returns the JSON body itself.
        HiCloudKey2.publicKey = server.publicKey();
        assertEquals("{\"resultCode\":0,\"name\":\"course\"}",
                HiCloudKey2.verifySignatureJson(response.getBody().string(), HiCloudKey2.getPublicKey()));
    }

    @Test
    public void formAndStringPostsCarryTheirBodies() {
        Map<String, String> params = new LinkedHashMap<>();
        // The space in "a b" must reach the server form-encoded as "a+b", and the LinkedHashMap
        // keeps "user" before "n".
        params.put("user", "a b");
        params.put("n", "1");
        HttpManager.getHttpApi().postForm().addHeader("X-Sign-For", "s").params(params)
                .url(server.baseUrl() + "/api/info").execute();
        // No file exists for /api/missing, so the server answers 404; execute returns that
        // response instead of throwing.
        HiResponse response = HttpManager.getHttpApi().postString().content("{\"k\":1}")
                .contentType("application/json").url(server.baseUrl() + "/api/missing")
                .addHeader("appKey", "key").execute();

        // requests() keeps arrival order: index 0 is the form POST and index 1 is the string POST.
        StandInServer.Request form = server.requests().get(0);
        assertEquals("POST", form.method);
        assertEquals("user=a+b&n=1", form.bodyText());
        assertTrue(form.header("Content-Type").startsWith("application/x-www-form-urlencoded"));
        StandInServer.Request string = server.requests().get(1);
        assertEquals("{\"k\":1}", string.bodyText());
        assertEquals("key", string.header("appKey"));
        assertEquals(404, response.getCode());
        assertTrue(!response.isSuccessful());
    }

    @Test
    public void appSecretRepliesPassTheAppSecretCheck() {
        server.addAppSecret("key", "secret");
        // Client and server must share the same secret, or the untampered reply would fail the
        // check too.
        com.zalmevik.hiclass.util.Const.APPSECRET = "secret";
        String reply = HttpManager.getHttpApi().get().addHeader("appKey", "key")
                .url(server.baseUrl() + "/api/info").execute().getBody().string();

        assertEquals("{\"resultCode\":0,\"name\":\"course\"}", HiCloudKey2.verifySignatureAppSecret(reply));
        // Changing one word after signing makes the check return signErrorJson instead of the
        // body.
        assertEquals(HiCloudKey2.signErrorJson, HiCloudKey2.verifySignatureAppSecret(reply.replace("course", "other")));
    }

    @Test
    public void unreachableServerThrowsHttpException() {
        String url = server.baseUrl() + "/api/info";
        // Stopping the server before the call makes the connection fail, and the exception message
        // must name the URL.
        server.stop();
        try {
            HttpManager.getHttpApi().get().url(url).execute();
            fail();
        } catch (HttpException expected) {
            assertTrue(expected.getMessage().contains(url));
        }
    }
}
