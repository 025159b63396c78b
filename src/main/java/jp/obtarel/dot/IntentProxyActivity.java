/*
 * Turns an incoming launch or deep-link intent into an intent for the Dot activity and then closes
 * itself. On each resume it reads the current intent's data URI. When that URI starts with the
 * Twitter callback URL, it copies the OAuth verifier across. It then flattens the URI's query
 * parameters and the intent extras into one JSON object string, passed as the "getquery" extra. If
 * the intent has no data URI, Dot is started without any of these extras.
 */
package jp.obtarel.dot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Set;

import jp.obtarel.platform.PlatformTrackingReceiver;

public class IntentProxyActivity extends Activity {
    private static final String TAG = "Dot";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformTrackingReceiver.onCreate(this);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Without this, getIntent in onResume would keep returning the intent that first created
        // the activity.
        this.setIntent(newIntent);
    }

    @Override
    public void onResume() {
        DotCrittercism.Log.i(TAG, "IntentProxyActivity.onResume called");
        super.onResume();
        Intent intent = new Intent(this, Dot.class);

        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String twitterCb = TwitterBridge.twitterCallbackURL;
            if (twitterCb != null && getIntent().getData().toString().startsWith(twitterCb))
            {
                // bootIntentにTwitterからリダイレクトされた場合は　"twitter_oauth_verifier" に
                // verifier をセットする
                String oauth_verifier = getIntent().getData().getQueryParameter("oauth_verifier");
                intent.putExtra("twitter_oauth_verifier", oauth_verifier);
            }
            StringBuilder json = new StringBuilder();

            // Check queries
            ArrayList<String> queryNames = getQueryParameterNameList(uri);
            // For the query "a=1&b=x%20y" this builds {"a":"1","b":"x y"}, because
            // getQueryParameter decodes the values.
            if (queryNames != null && queryNames.size() > 0) {
                json.append("{");
                // foreach query
                for (String name : queryNames) {
                    json.append(String.format("\"%s\":\"%s\",", escapeJson(name), escapeJson(uri.getQueryParameter(name))));
                } // end foreach
                json.deleteCharAt(json.length()-1);
                json.append("}");
            }

            // Check extras
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Set<String> extraNames = extras.keySet();
                if (json.length() > 0) {
                    // When query parameters were written, the closing brace is turned back into a
                    // comma so the extras continue the same object, e.g. {"a":"1","k":"v"}.
                    json.setCharAt(json.length()-1, ',');
                } else {
                    json.append("{");
                }
                // foreach extra
                for (String name : extraNames) {
                    // Extras that are not strings come back from getString as null and are written
                    // as "null".
                    json.append(String.format("\"%s\":\"%s\",", escapeJson(name), escapeJson(extras.getString(name))));
                }
                json.deleteCharAt(json.length()-1);
                json.append("}");
            }

            if (json.length() > 0) {
                intent.putExtra("getquery", new String(json));
            }

        }
        startActivity(intent);
        // Finishing right after the launch removes this proxy, leaving only Dot.
        if (!isFinishing()) {
            finish();
        }
    }

    // Escapes backslashes and quotes so the value stays inside its JSON string
    static String escapeJson(String value) {
        // A null value becomes the text "null" through String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private ArrayList<String> getQueryParameterNameList(Uri uri)
    {
        ArrayList<String> tmpQueryList = null;
        // Works on the raw query, so names are split on '&' and '=' before decoding. A segment
        // contributes its name only if an '=' falls inside it: "a=1&flag&b=2" gives [a, b], since
        // for "flag" the next '=' found lies past the following '&'. The result is null when the
        // URI has no query at all.
        String query = uri.getEncodedQuery();
        if (query != null)
        {
            tmpQueryList = new ArrayList<String>();

            int start = 0;
            do
            {
                int next = query.indexOf('&', start);
                if (next == -1)
                {
                    next = query.length();
                }

                int separator = query.indexOf('=', start);
                if ((separator <= next) && (separator != -1))
                {
                    String name = query.substring(start, separator);
                    tmpQueryList.add(Uri.decode(name));
                }

                start = next + 1;
            } while (start < query.length());
        }

        return tmpQueryList;
    }
}
