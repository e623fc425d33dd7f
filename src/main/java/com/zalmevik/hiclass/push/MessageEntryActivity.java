/*
 * Entry point for push messages that open the app through a URI. When the URI host is "details",
 * it reads the routing query parameters and, for some message types, rebuilds jumpUrl from the raw
 * URI. It then passes everything to UtilTools.jumpPageFromHome and closes itself whether or not
 * the URI was handled.
 */
package com.zalmevik.hiclass.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalmevik.hiclass.util.UtilTools;

/**
 * Description: 阿里push EntryActivity
 */
public class MessageEntryActivity extends Activity {
    private static final String TAG = "MessageEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An empty Intent stands in when none is given, so getData returns null and the activity
        // just finishes.
        if (intent == null) {
            intent = new Intent();
        }

        Uri uri = intent.getData();
        Bundle extras = intent.getExtras();

        if (uri != null) {
            String actionToTest = uri.getHost();

            if ("details".equals(actionToTest)) {
                Intent realJumpIntent = new Intent();
                if (extras != null) {
                    realJumpIntent.putExtras(extras);
                }
                String type = uri.getQueryParameter("type");
                String childType = uri.getQueryParameter("childType");
                String pageId = uri.getQueryParameter("pageId");
                String jumpUrl = uri.getQueryParameter("jumpUrl");
                String msgId = uri.getQueryParameter("msgId");
                String workId = uri.getQueryParameter("workId");

                // jumpUrl 自身可能带参数，直接从原始 uri 中截取
                String[] strings = uri.toString().split("jumpUrl=");

                // A missing or non-numeric type makes Integer.parseInt throw and leaves -1. That
                // value falls to the default branch, which keeps the decoded jumpUrl query value.
                int typeValue = -1;
                try {
                    typeValue = Integer.parseInt(type);
                } catch (NumberFormatException e) {
                    // type 缺失或非数字时按默认处理
                }
                // getQueryParameter cuts jumpUrl at the next '&', so types 31 and 33 take the raw
                // text after "jumpUrl=" and keep the URL's own parameters. Type 32 cuts that raw
                // text at its first '&'. Example: for a URI ending "type=31&jumpUrl=p?a=1&b=2",
                // the value becomes "p?a=1&b=2"; with type 32 it is "p?a=1".
                switch (typeValue) {
                    case 31:
                    case 33:
                        if(strings.length > 1){
                            jumpUrl = strings[1];
                        }
                        break;
                    case 32:
                        if(strings.length > 1){
                            String[] stringsUrls = strings[1].split("&");
                            if(stringsUrls.length > 0){
                                jumpUrl = stringsUrls[0];
                            }
                        }
                        break;
                    default:
                        break;
                }

                UtilTools.jumpPageFromHome(this, type, childType, pageId,
                        jumpUrl, msgId, null, null, workId, -1);

            }
        }
        // Runs whether or not the URI was handled, so the activity never stays on screen.
        finish();

    }
}
