// Stand-in for Twitter's OAuth 1.0a and REST API (/twitter/): tokens it hands out, the sign-in page where its one user allows (or with deny=1 denies) at once, and that user's tweets kept in memory.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TwitterServer {
    static final long USER_ID = 4001;
    static final String SCREEN_NAME = "tkvn_player";

    private int issued;
    /** request token -> {callback URL, verifier once the user allowed}. */
    private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
    private final List<String> accessTokens = new ArrayList<String>();
    private final List<String> tweets = new ArrayList<String>();

    /** The texts tweeted so far, oldest first. */
    public synchronized List<String> tweets() {
        return new ArrayList<String>(tweets);
    }

    /** Makes every access token handed out so far invalid (Twitter answers 401, error 89). */
    public synchronized void revokeAccessTokens() {
        accessTokens.clear();
    }

    synchronized void handle(Call c) throws IOException {
        // Only the oauth_* values of the header are read: oauth_signature, the consumer key and
        // the token secrets handed out are never checked, whereas Twitter rejects a request whose
        // HMAC-SHA1 signature does not verify.
        Map<String, String> oauth = oauthParams(c);
        String token = oauth.get("oauth_token");
        switch (c.method) {
            case "oauth/request_token": {
                String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : c.param("oauth_callback");
                token = "rt" + (++issued);
                requestTokens.put(token, new String[] {callback, null});
                c.send(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
                return;
            }
            case "oauth/authorize": {
                // what the browser shows: the stand-in user allows (or denies, with deny=1), and is sent back to the app
                String[] request = requestTokens.get(c.param("oauth_token"));
                if (request == null) {
                    c.send(404, "text/plain", "no such request token");
                    return;
                }
                if (!c.param("deny").isEmpty()) {
                    requestTokens.remove(c.param("oauth_token"));
                    c.ex.getResponseHeaders().add("Location", request[0] + "?denied=" + Call.encode(c.param("oauth_token")));
                    c.send(302, "text/plain", "");
                    return;
                }
                request[1] = "v" + (++issued);
                c.ex.getResponseHeaders().add("Location", request[0] + "?oauth_token=" + Call.encode(c.param("oauth_token"))
                        + "&oauth_verifier=" + request[1]);
                c.send(302, "text/plain", "");
                return;
            }
            case "oauth/access_token": {
                String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : c.param("oauth_verifier");
                String[] request = requestTokens.get(token);
                if (request == null || request[1] == null || !request[1].equals(verifier)) {
                    c.send(401, "text/plain", "Invalid request token or verifier");
                    return;
                }
                requestTokens.remove(token);
                token = "at" + (++issued);
                accessTokens.add(token);
                c.send(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=s" + token + "&user_id=" + USER_ID
                        + "&screen_name=" + SCREEN_NAME);
                return;
            }
            default:
                break;
        }
        if (!accessTokens.contains(token)) {
            c.send(401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            return;
        }
        String user = Call.json("id", USER_ID, "id_str", String.valueOf(USER_ID), "screen_name", SCREEN_NAME, "name", SCREEN_NAME);
        switch (c.method) {
            case "1.1/account/verify_credentials.json":
                c.send(200, "application/json", user);
                return;
            case "1.1/statuses/update.json":
                // Any status text is stored, including repeats and overlong texts, whereas Twitter
                // refuses a duplicate status (error 187) and one over its length limit; the id
                // answered is just the tweet count, not a Twitter snowflake id.
                tweets.add(c.param("status"));
                c.send(200, "application/json", Call.json("id", (long) tweets.size(), "id_str", String.valueOf(tweets.size()),
                        "text", c.param("status"), "user", new Call.Raw(user)));
                return;
            default:
                c.send(404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    /** The oauth_* parameters of the Authorization header: OAuth name="percent-encoded value", ... */
    private static Map<String, String> oauthParams(Call c) {
        Map<String, String> params = new HashMap<String, String>();
        String header = c.ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String pair : header.substring(6).split(",")) {
                String[] nv = pair.trim().split("=", 2);
                if (nv.length == 2) {
                    params.put(nv[0], Call.decode(nv[1].replace("\"", "")));
                }
            }
        }
        return params;
    }
}
