/*
 * Turns ReportBean data strings into one JSON array and POSTs it. The body is either plain JSON
 * text or bytes passed through a transform chain chosen from the strategy's compress and encrypt
 * flags; with both flags, the data is compressed first and then encrypted. Failures reach the
 * caller as IOException, which ReportExecutor turns into UPLOAD_DONE with arg1 0.
 */
package com.ju.lib.datareport;

import android.text.TextUtils;

import com.ju.lib.utils.log.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportPoster {

    private static final String TAG = ReportPoster.class.getSimpleName();
    private final TransChain mChain;
    private static final String AES_KEY_HEX = "AES_KEY_16_BYTES";
    private static final String AES_IV_HEX = "0000000000000005";

    public ReportPoster(Strategy strategy) {
        // Four combinations. With both flags, ZipChain wraps SecretChain, so ZipChain's step runs
        // first and its output is passed on to SecretChain.
        if (strategy.isCompress()) {
            if (strategy.isEncrypt()) {
                mChain = new ZipChain(new SecretChain());
            } else {
                mChain = new ZipChain();
            }
        } else {
            if (strategy.isEncrypt()) {
                mChain = new SecretChain();
            } else {
                mChain = new TransChain();
            }
        }
    }

    /**
     * The same as the three-argument form, always using the transformed binary body.
     */
    public void post(String url, Collection<ReportBean> collection) throws IOException {
        post(url, collection, false);
    }
    /**
     * 上报到服务器.
     * @param collection 需要上报的日志
     * @param isCycleAndUsePlainText 是否使用普通文本上传
     */
    public void post(String url, Collection<ReportBean> collection, boolean isCycleAndUsePlainText) throws IOException {
        JSONArray jsonArray = new JSONArray();
        for (ReportBean reportDesc : collection) {
            try {
                // A row whose data is not valid JSON is left out without notice. A batch where
                // every row is invalid is sent as "[]".
                JSONObject jsonObject = new JSONObject(reportDesc.getData());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
            }
        }
        if (isCycleAndUsePlainText){
            uploadPlainText(url,jsonArray.toString());
        }else {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = jsonArray.toString().getBytes();
            byte[] uploadData = mChain.trans(bytes);
            upload(url,uploadData);
        }
    }

    private void upload(String url, byte[] uploadData) throws IOException {
        LogUtil.d(TAG,"upload: " + url + ", length = "+uploadData.length);
        // An empty transform result returns without a request, and the caller treats this as
        // success.
        if (uploadData.length==0){
            LogUtil.d(TAG, "upload data length is 0");
            return;
        }
        HttpURLConnection httpConn = null;
        DataOutputStream outStream = null;
        try {
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            // Six-second connect and read timeouts. A read timeout surfaces as
            // SocketTimeoutException, which ReportExecutor handles on its own.
            httpConn.setConnectTimeout(6000);
            httpConn.setReadTimeout(6000);
            httpConn.setRequestProperty("Content-Type", "application/octet-stream");
            httpConn.connect();
            outStream = new DataOutputStream(httpConn.getOutputStream());
            outStream.write(uploadData);
            outStream.flush();
            int responseCode = httpConn.getResponseCode();
            LogUtil.d(TAG, url + " RESPONSE " + responseCode);
            // Any code other than 200 counts as failure, including other 2xx codes.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Response code: " + responseCode);
            }
        } finally {
            // This runs on success and on failure, so the stream is closed and the connection
            // released either way.
            Util.close(outStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * 以文本的形式上传数据到指定url
     */
    private void uploadPlainText(String url, String data) throws IOException {
        LogUtil.d(TAG, "upload: " + url + ", " + "data = " + data);
        HttpURLConnection httpConn = null;
        DataOutputStream outStream = null;
        // When called from post, the text is at least "[]", so this check does not stop it there.
        if (TextUtils.isEmpty(data)){ //内容体为空不上报
            LogUtil.e(TAG, "uploadPlainText put data is null");
            return;
        }
        try {
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setConnectTimeout(6000);
            httpConn.setReadTimeout(6000);
            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.connect();
            outStream = new DataOutputStream(httpConn.getOutputStream());
            outStream.write(data.getBytes("UTF-8"));
            outStream.flush();
            int responseCode = httpConn.getResponseCode();
            LogUtil.d(TAG, url + " RESPONSE " + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Response code: " + responseCode);
            }
        } finally {
            Util.close(outStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * Encrypts bytes with an AES instance built from the class constants. Placed inside ZipChain,
     * it receives the compressed data.
     */
    private static class SecretChain extends TransChain {
        AES mSectet = new AES(AES_KEY_HEX, AES_IV_HEX);

        public SecretChain() {
        }

        public SecretChain(TransChain chain) {
            super(chain);
        }

        @Override
        protected byte[] doTrans(byte[] bytes) {
            return mSectet.encrypt(bytes);
        }
    }

    private static class ZipChain extends TransChain {
        Zip mZip = new Zip();

        public ZipChain() {
        }

        public ZipChain(TransChain chain) {
            super(chain);
        }

        @Override
        protected byte[] doTrans(byte[] bytes) {
            return mZip.compress(bytes);
        }
    }

    /**
     * The base node passes bytes through unchanged. Each node applies its own doTrans and then
     * hands the result to the next node, so a chain of Zip and then Secret compresses and then
     * encrypts.
     */
    private static class TransChain {
        private TransChain mNext;

        public TransChain() {
        }

        public TransChain(TransChain chain) {
            mNext = chain;
        }

        /**
         * 不能在子类重写，否则下一级不能起作用
         */
        public final byte[] trans(byte[] bytes) {
            byte[] result = doTrans(bytes);
            // The last node returns its own result, and earlier nodes return whatever the rest of
            // the chain produces.
            return mNext == null ? result : mNext.trans(result);
        }

        protected byte[] doTrans(byte[] bytes) {
            return bytes;
        }
    }
}
