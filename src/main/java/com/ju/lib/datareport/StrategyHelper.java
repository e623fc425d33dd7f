/*
 * Fetches a reporting strategy for one app key and device from a server, and falls back to the
 * copy stored in ReportDatabase when the request fails. getStrategy reads the stored StrategyBean,
 * and requestServer sends a blocking GET that carries its policy sequence. parse then unwraps the
 * response: the hex text in policyContent is turned into bytes, AES-decrypted, read as Base64
 * text, decoded and uncompressed into an inner XML document. parseContent turns that inner XML
 * into a Strategy. On success parse stores the uncompressed bytes, so the fallback path can
 * re-parse them without the network or decryption.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.ju.lib.utils.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 从服务器获取上报策略，获取失败时使用本地缓存的策略
 */
class StrategyHelper {
    private static final String TAG = StrategyHelper.class.getSimpleName();
    /**
     * Appended to a caller-supplied base URL; the default STRATEGY_URL already contains this path.
     */
    private static final String STRATEGY_PATH = "/log/get_dotexception_strategy";
    private static final String STRATEGY_PROTOCOL_HTTPS = "https://";
    private static final String STRATEGY_PROTOCOL_HTTP = "http://";
    private static final String STRATEGY_URL = "https://api.strategy.example/log/get_dotexception_strategy";
    /**
     * Key and IV are handed to AES in the constructor, and that one pair decrypts every
     * policyContent.
     */
    private static final String AES_KEY_HEX = "AES_KEY_16_BYTES";
    private static final String AES_IV_HEX = "AES_IV__16_BYTES";

    /**
     * Resolved once in the constructor and used for every request.
     */
    private final String mStrategyUrl;
    private String mAppKey;
    private String mDeviceId;
    private String mVersion;
    private AES aes;
    private Zip zip;
    private Context mContext;

    public StrategyHelper(final Context context, final String appKey, final String deviceId, final String version, final String strategyUrl) {
        aes = new AES(AES_KEY_HEX, AES_IV_HEX);
        zip = new Zip();

        LogUtil.d(TAG, "getStrategy: " + deviceId + ", " + appKey);
        mContext = context;
        mAppKey = appKey;
        mDeviceId = deviceId;
        mVersion = version;
        if (TextUtils.isEmpty(strategyUrl)) {
            LogUtil.d(TAG, "strategyUrl is empty set default url;");
            mStrategyUrl = STRATEGY_URL;
        } else {
            StringBuilder sb = new StringBuilder();
            if (!strategyUrl.startsWith(STRATEGY_PROTOCOL_HTTPS) && !strategyUrl.startsWith(STRATEGY_PROTOCOL_HTTP)) {
                sb.append(STRATEGY_PROTOCOL_HTTPS);
            }
            sb.append(strategyUrl).append(STRATEGY_PATH);
            mStrategyUrl = sb.toString();
        }
    }

    /**
     * Blocks while the request runs. Returns the server strategy when parsing succeeds, otherwise
     * the stored one, otherwise null.
     */
    public Strategy getStrategy() {
        final StrategyBean last = ReportDatabase.getInstance(mContext).getStrategyBean(mAppKey);

        final Strategy remote = requestServer(last);
        if (remote != null) {
            return remote;
        }

        if (last == null) {
            return null;
        }

        Strategy stored = null;
        try {
            // Stored content is already the uncompressed inner XML, so it goes straight to
            // parseContent; a parse failure here also yields null.
            stored = parseContent(new ByteArrayInputStream(last.getContent()));
        } catch (Exception e) {
        }
        return stored;
    }

    /**
     * Returns null for any status other than 200 and for any exception, and getStrategy takes null
     * to mean use the stored copy.
     */
    private Strategy requestServer(final StrategyBean last) {
        LogUtil.d(TAG, "last = " + last);

        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            Uri uri = Uri.parse(mStrategyUrl).buildUpon()
                    .appendQueryParameter("version", "7.3")
                    .appendQueryParameter("policySeq", last == null ? "0" : String.valueOf(last.getPolicy()))
                    .appendQueryParameter("deviceId", mDeviceId)
                    .appendQueryParameter("appKey", mAppKey)
                    .appendQueryParameter("reportTag", "1")
                    .appendQueryParameter("receiveTag", "0")
                    .appendQueryParameter("appVersion", mVersion)
                    .build();

            final String spec = uri.toString();
            LogUtil.d(TAG, "request strategy: " + spec);
            URL url = new URL(spec);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // The connect wait and each read wait are capped at 6000 ms.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(6000);
            conn.connect();
            final int responseCode = conn.getResponseCode();
            LogUtil.d(TAG, "request strategy responseCode = " + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            is = conn.getInputStream();
            return parse(is);
        } catch (Exception e) {
            LogUtil.e(TAG, e, "requestServer strategy error! ");
        } finally {
            // Runs on every exit, including the early return for a status other than 200.
            Util.close(is);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    /**
     * Unwraps the server envelope; a failure anywhere in the chain is logged and returns null,
     * which leaves the stored strategy untouched.
     */
    private Strategy parse(InputStream is) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止 DOCTYPE，防止外部实体注入
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(is);
            Element docEle = document.getDocumentElement();
            final int resultCode = getNodeValueInteger(docEle, "resultCode");
            LogUtil.i(TAG, "resultCode = " + resultCode);
            // A missing or non-numeric resultCode reads as 0 through getNodeValueInteger, so it
            // passes this check.
            if (resultCode != 0) {
                return null;
            }

            final String policyContent = getNodeValue(docEle, "policyContent");
            LogUtil.v(TAG, "policyContent = " + policyContent);
            // 十六进制字符串转换为 byte
            final byte[] encrypted = hexStringToByteArray(policyContent);
            // 解密
            final byte[] decrypted = aes.decrypt(encrypted);

            // The decrypted bytes are Base64 text, so they are read as UTF-8 and Base64-decoded
            // before uncompress; the layers must be undone in this order.
            final byte[] zipped = Base64.decode(new String(decrypted, "UTF-8"), Base64.DEFAULT);
            final byte[] uncompressed = zip.uncompress(zipped);
            final Strategy bean = parseContent(new ByteArrayInputStream(uncompressed));
            // The database is written only when the inner XML parses with resultCode 0, so a bad
            // payload never replaces the last good one.
            if (bean != null) {
                LogUtil.v(TAG, "content: " + new String(uncompressed));
                // Stores the uncompressed bytes under the app key, together with the parsed
                // policySeq that the next request sends.
                ReportDatabase.getInstance(mContext).putStrategyBean(new StrategyBean(mAppKey, uncompressed, bean.getPolicySeq()));
            }

            return bean;
        } catch (Exception e) {
            LogUtil.e(TAG, e, "");
        }
        return null;
    }

    /**
     * Builds a Strategy from the inner XML, both for fresh server data and for stored bytes.
     * Returns null on a non-zero resultCode or any parse error; a missing field becomes 0, false
     * or null rather than an error.
     */
    private Strategy parseContent(InputStream is) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // 禁止 DOCTYPE，防止外部实体注入
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(is);
            Element docEle = document.getDocumentElement();

            Strategy bean = new Strategy();
            final int resultCode = getNodeValueInteger(docEle, "resultCode");
            LogUtil.i(TAG, "resultCode = " + resultCode);
            if (resultCode != 0) {
                return null;
            }

            bean.setResultCode(resultCode);
            bean.setNetType(getNodeValueInteger(docEle, "netType"));
            bean.setPolicySeq(getNodeValueInteger(docEle, "policySeq"));
            bean.setEncrypt(getNodeValueBoolean(docEle, "encrypt"));
            bean.setCompress(getNodeValueBoolean(docEle, "compress"));

            // Each of the four per-type strategies is built in its own try, so an exception from
            // one sets CloseTypeStrategy.INSTANCE for that type only and keeps the others.
            try {
                bean.setBusinessStrategy(new Strategy.TypeStrategy(getNodeValueBoolean(docEle, "serStatus"),
                        getNodeValue(docEle, "serAddress"),
                        getNodeValueLong(docEle, "serduration"),
                        getNodeValueInteger(docEle, "serfileSize")));
            } catch (Exception e) {
                bean.setBusinessStrategy(Strategy.CloseTypeStrategy.INSTANCE);
            }

            try {
                bean.setDebugStrategy(new Strategy.TypeStrategy(getNodeValueBoolean(docEle, "dotStatus"),
                        getNodeValue(docEle, "dotAddress"),
                        getNodeValueLong(docEle, "dotduration"),
                        getNodeValueInteger(docEle, "dotfileSize")));
            } catch (Exception e) {
                bean.setDebugStrategy(Strategy.CloseTypeStrategy.INSTANCE);
            }

            try {
                bean.setExceptionStrategy(new Strategy.TypeStrategy(getNodeValueBoolean(docEle, "excStatus"),
                        getNodeValue(docEle, "excAddress"),
                        getNodeValueLong(docEle, "excduration"),
                        getNodeValueInteger(docEle, "excfileSize")));
            } catch (Exception e) {
                bean.setExceptionStrategy(Strategy.CloseTypeStrategy.INSTANCE);
            }

            try {
                // Only the cycle type takes a fifth value, the healsEncrypt flag.
                bean.setCycleStrategy(new Strategy.TypeStrategy(getNodeValueBoolean(docEle, "heaStatus"),
                        getNodeValue(docEle, "heaAddress"),
                        getNodeValueLong(docEle, "headuration"),
                        getNodeValueInteger(docEle, "heafileSize"),
                        getNodeValueBoolean(docEle, "healsEncrypt")));
            } catch (Exception e) {
                bean.setCycleStrategy(Strategy.CloseTypeStrategy.INSTANCE);
            }

            // Tags come from the children of the first dotExcTagList element; with no such element
            // the loop runs zero times and the set stays empty.
            final NodeList tagList = getNodeList(docEle, "dotExcTagList");
            final Set<String> tags = new HashSet<>(tagList != null ? tagList.getLength() : 0);
            LogUtil.d(TAG, "count = " + (tagList != null ? tagList.getLength() : "null"));
            for (int i = 0, count = tagList != null ? tagList.getLength() : 0; i < count; i++) {
                // Whitespace and other non-element children are skipped before getItem casts them.
                if (tagList.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element e = getItem(tagList, i);
                // Only items whose eventStatus is non-zero add their eventCode, and duplicate
                // codes collapse in the set.
                if (getNodeValueBoolean(e, "eventStatus")) {
                    tags.add(getNodeValue(e, "eventCode"));
                }
            }

            bean.setTags(tags);

            // Each element child of paramsTagList maps its tag name to its first child's value, or
            // "" when it has no children: <a>1</a><b/> gives {a=1, b=}. A repeated tag name keeps
            // its last value; without paramsTagList the map is empty.
            final Element extList = getNode(docEle, "paramsTagList");
            if (extList != null) {
                final NodeList items = extList.getChildNodes();
                final int length = items.getLength();
                Map<String, String> ext = new HashMap<>(length);
                for (int i = 0; i < length; ++i) {
                    if (items.item(i).getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    final Element item = getItem(items, i);
                    if (item.getChildNodes().getLength() == 0) {
                        ext.put(item.getNodeName(), "");
                    } else {
                        ext.put(item.getNodeName(), item.getChildNodes().item(0).getNodeValue());
                    }
                }
                bean.setExt(ext);
            } else {
                bean.setExt(Collections.<String, String>emptyMap());
            }
            LogUtil.d(TAG, "BEAN: " + bean);
            return bean;
        } catch (Exception e) {
            LogUtil.e(TAG, e, "parseContent error! ");
        }
        return null;
    }

    /**
     * An absent element (null text) and unparseable text both give 0, so callers cannot tell them
     * apart from a real "0".
     */
    private int getNodeValueInteger(final Element docEle, String node) {
        int value = 0;
        try {
            value = Integer.parseInt(getNodeValue(docEle, node));
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    private long getNodeValueLong(final Element docEle, String node) {
        long value = 0;
        try {
            value = Long.parseLong(getNodeValue(docEle, node));
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Any non-zero integer is true: "1" and "2" give true, while "0", "true" and a missing element
     * give false.
     */
    private boolean getNodeValueBoolean(final Element docEle, String node) {
        return 0 != getNodeValueInteger(docEle, node);
    }

    /**
     * Returns null when the element is absent, "" when it has no children, and otherwise the value
     * of its first child.
     */
    private String getNodeValue(final Element parent, String name) {
        final Element node  = getNode(parent, name);
        if (node == null) {
            LogUtil.d(TAG, "unless: " + name);
            return null;
        }
        final Node first = node.getFirstChild();
        return first == null ? "" : first.getNodeValue();
    }

    /**
     * getElementsByTagName searches all descendants in document order, so the first match may sit
     * deeper than a direct child of parent.
     */
    private Element getNode(final Element parent, final String name) {
        final Node node = parent.getElementsByTagName(name).item(0);
        if (node == null) {
            LogUtil.d(TAG, "unless: " + name);
            return null;
        }
        return (Element)node;
    }

    private Element getItem(final NodeList list, int index) {
        return (Element) list.item(index);
    }

    /**
     * The returned list holds every child node, text nodes included, so callers must check node
     * types.
     */
    private NodeList getNodeList(final Element parent, String name) {
        final Node node = parent.getElementsByTagName(name).item(0);
        if (node == null) {
            LogUtil.d(TAG, "unless: " + name);
            return null;
        }
        return node.getChildNodes();
    }

    // 十六进制 String 转 byte
    private byte[] hexStringToByteArray(String hexString) {
        // The length is halved with rounding down, so an odd trailing character is not read.
        char[] chars = hexString.toCharArray();
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(chars[i * 2], 16) << 4) | Character.digit(chars[i * 2 + 1], 16));
        }
        return bytes;
    }
}
