/*
 * Checks what the client makes of server replies: Gson parsing into the model classes, a
 * score-keyed JSON string read through the appraisal model, the choice of the error text shown,
 * the app-secret MD5 signature on replies and query maps, and finding a SCORM package's start page
 * from its manifest. Each test builds its input inline. The signature test appends a signature
 * field computed on a body, then expects verification to hand back that body or an error marker.
 */
package com.zalmevik.hiclass.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.zalmevik.hiclass.model.CatalogModel;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.TrainAppraiseResultModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** What the client makes of a server's reply: parsing, the error shown, signatures, SCORM pages. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest {

    @Test
    public void gsonParsesAResultAndGivesNullForABrokenBody() {
        // Nested `children` arrays parse into the same catalog entry type.
        CatalogModel result = GsonUtil.getInstance().toObject(
                "{\"resultCode\":0,\"data\":[{\"catalogId\":\"7\",\"catalogName\":\"Safety\","
                        + "\"children\":[{\"catalogName\":\"Fire\",\"level\":2}]}]}", CatalogModel.class);
        assertEquals(0, result.getResultCode());
        assertEquals("Safety", result.getData().get(0).getCatalogName());
        assertEquals("Fire", result.getData().get(0).getChildren().get(0).getCatalogName());

        // An HTML error page, an empty body and null all give null rather than an exception, so
        // callers must null-check the result.
        assertNull(GsonUtil.getInstance().toObject("<html>502 Bad Gateway</html>", CommonResult.class));
        assertNull(GsonUtil.getInstance().toObject("", CommonResult.class));
        assertNull(GsonUtil.getInstance().toObject(null, CommonResult.class));
    }

    @Test
    public void appraiseJudgmentFallsBackToTheZeroList() {
        // The `judgment` field is a JSON string holding an object keyed by score, each score
        // mapping to a list of phrases.
        TrainAppraiseResultModel model = GsonUtil.getInstance().toObject(
                "{\"data\":{\"judgment\":\"{\\\"0\\\":[\\\"ok\\\"],\\\"5\\\":[\\\"great\\\",\\\"clear\\\"]}\"}}",
                TrainAppraiseResultModel.class);
        assertEquals(Arrays.asList("great", "clear"), model.data.getJudgment(5));
        // Score 4 has no key, so the lookup falls back to the "0" list.
        assertEquals(Collections.singletonList("ok"), model.data.getJudgment(4));

        TrainAppraiseResultModel broken = GsonUtil.getInstance().toObject(
                "{\"data\":{\"judgment\":\"not json\"}}", TrainAppraiseResultModel.class);
        // When the string is not JSON, the lookup gives null instead of throwing.
        assertNull(broken.data.getJudgment(5));
    }

    @Test
    public void errorMessagePrefersTheErrorBlockThenErrorDesc() {
        CommonResult both = GsonUtil.getInstance().toObject(
                "{\"resultCode\":1,\"errorCode\":5,\"errorDesc\":\"desc\",\"error\":{\"errorCode\":9,\"errorMsg\":\"block\"}}",
                CommonResult.class);
        // The message inside the `error` block wins over `errorDesc`.
        assertEquals("block", ErrorMessageUtil.getInstance().getErrorMessage(1, both));

        CommonResult emptyBlock = GsonUtil.getInstance().toObject(
                "{\"resultCode\":1,\"errorDesc\":\"desc\",\"error\":{\"errorCode\":9,\"errorMsg\":\"\"}}",
                CommonResult.class);
        // An empty message in the block falls back to `errorDesc`.
        assertEquals("desc", ErrorMessageUtil.getInstance().getErrorMessage(0, emptyBlock));

        CommonResult none = GsonUtil.getInstance().toObject("{\"resultCode\":1}", CommonResult.class);
        // With neither text, and also for a null result, the message is an empty string.
        assertEquals("", ErrorMessageUtil.getInstance().getErrorMessage(2, none));
        assertEquals("", ErrorMessageUtil.getInstance().getErrorMessage(2, null));
    }

    @Test
    public void anAppSecretSignPassesTheRepliesCheck() {
        String body = "{\"resultCode\":0,\"data\":{\"name\":\"a b\"}}";
        // The signature is computed over the exact body text.
        String sign = EncryptUtil.encyptMapMD5ByAppSecret(body);
        // Inserts a `signatureServer` field before the closing brace, as a server reply would
        // carry it.
        String reply = body.substring(0, body.length() - 1) + ",\"signatureServer\":\"" + sign + "\"}";
        // Verification removes the field and returns the original body unchanged.
        assertEquals(body, HiCloudKey2.verifySignatureAppSecret(reply));

        String tampered = reply.replace("a b", "a c");
        // Changing one value breaks the signature, and verification returns the fixed error JSON.
        assertEquals(HiCloudKey2.signErrorJson, HiCloudKey2.verifySignatureAppSecret(tampered));
    }

    @Test
    public void querySignIgnoresOrderAndEmptyValuesAndEncodesValues() {
        Map<String, String> a = new HashMap<>();
        a.put("b", "x y");
        a.put("a", "1");
        a.put("c", "");
        // The map form sorts keys (a before b), drops the empty "c", and percent-encodes the space
        // as %20, so it signs exactly "a=1&b=x%20y". HashMap order is arbitrary, so the sorting is
        // what makes them match.
        assertEquals(EncryptUtil.encyptMapMD5ByAppSecret("a=1&b=x%20y"), EncryptUtil.encyptMapMD5ByAppSecret(a, true));
        // Encoding the space as "+" yields a different signature.
        assertNotEquals(EncryptUtil.encyptMapMD5ByAppSecret("a=1&b=x+y"), EncryptUtil.encyptMapMD5ByAppSecret(a, true));
    }

    @Test
    public void scormMainPageIsTheDefaultOrganizationsResource() {
        // Two organizations: the default ORG2 reaches resource R2 through a nested item, and ORG1
        // points directly at R1. R0 has no href.
        String manifest = "<?xml version=\"1.0\"?><manifest xmlns=\"http://www.imsproject.org/xsd/imscp_rootv1p1p2\">"
                + "<organizations default=\"ORG2\">"
                + "<organization identifier=\"ORG1\"><item identifierref=\"R1\"/></organization>"
                + "<organization identifier=\"ORG2\"><item identifier=\"I\"><item identifierref=\"R2\"/></item></organization>"
                + "</organizations><resources>"
                + "<resource identifier=\"R0\"/>"
                + "<resource identifier=\"R1\" href=\"one/index.html\"/>"
                + "<resource identifier=\"R2\" href=\"two/start.html\"/>"
                + "</resources></manifest>";
        // The default organization's first referenced resource gives its href.
        assertEquals("two/start.html", ScormUtil.getScormMainPage(manifest));
        // Without a `default` attribute, the first organization, ORG1, is used.
        assertEquals("one/index.html", ScormUtil.getScormMainPage(manifest.replace(" default=\"ORG2\"", "")));
        // A manifest whose elements carry a namespace prefix.
        assertEquals("two/start.html", ScormUtil.getScormMainPage(manifest.replace("<manifest xmlns=", "<cp:manifest xmlns:cp=")
                .replaceAll("<(/?)(organization|item|resource)", "<$1cp:$2").replace("</manifest>", "</cp:manifest>")));
        // Input that is not XML, and null, both give an empty string.
        assertEquals("", ScormUtil.getScormMainPage("not xml"));
        assertEquals("", ScormUtil.getScormMainPage(null));
    }
}
