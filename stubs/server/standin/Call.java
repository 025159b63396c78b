// Stand-in for the SDK servers' request handling: one HTTP call, its form, its 3DES data field and sign, and the JSON answer.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Call {
    static final String CLIENT_KEY = "tkvn-client-key";
    static final String CLIENT_SECRET = "tkvn-client-secret-0001";

    final HttpExchange ex;
    /** The path after the area prefix, e.g. "authorize/login" for /id/authorize/login. */
    final String method;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final String body;
    /** The decrypted data field between the client key and the IP (or the secret, for calls that send no IP). */
    String[] fields = new String[0];
    String ip = "";
    /** Set by the server for a call whose answer it holds back: send() keeps the answer for sendHeld(). */
    boolean held;
    private int heldStatus;
    private String heldType;
    private String heldText;

    Call(HttpExchange ex, String prefix) throws IOException {
        this.ex = ex;
        this.method = ex.getRequestURI().getPath().substring(prefix.length());
        body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        parseForm(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(body);
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    String field(int i) {
        return i < fields.length ? fields[i] : "";
    }

    /**
     * Decrypts the data field: the api classes URL-encode the Base64 text and the form encodes it again, so it is
     * decoded once more here. The plain text is key|fields...|ip|secret (withIp) or key|fields...|secret.
     */
    boolean decrypt(boolean withIp) {
        String[] parts;
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, desKey(CLIENT_SECRET));
            byte[] plain = c.doFinal(Base64.getDecoder().decode(data()));
            parts = new String(plain, StandardCharsets.UTF_8).split("\\|", -1);
        } catch (Exception e) {
            return false;
        }
        int tail = withIp ? 2 : 1;
        if (parts.length < 1 + tail || !parts[0].equals(CLIENT_KEY) || !parts[parts.length - 1].equals(CLIENT_SECRET)) {
            return false;
        }
        fields = Arrays.copyOfRange(parts, 1, parts.length - tail);
        ip = withIp ? parts[parts.length - 2] : "";
        return true;
    }

    /** The Base64 data as the client signed it (before its own URL encoding). */
    String data() {
        return decode(param("data"));
    }

    /**
     * Recomputes the sign from a pattern of names joined by "|": key, data, salt, ip, time, secret, f0 (the first
     * data field) or a form parameter's name. A pattern with "salt" matches if any salt handed out fits.
     */
    boolean signed(String pattern, Collection<String> salts) {
        if (!pattern.contains("salt")) {
            return md5(fill(pattern, "")).equals(param("sign"));
        }
        for (String salt : salts) {
            if (md5(fill(pattern, salt)).equals(param("sign"))) {
                return true;
            }
        }
        return false;
    }

    private String fill(String pattern, String salt) {
        List<String> out = new ArrayList<String>();
        for (String name : pattern.split("\\|")) {
            switch (name) {
                case "key": out.add(CLIENT_KEY); break;
                case "secret": out.add(CLIENT_SECRET); break;
                case "data": out.add(data()); break;
                case "salt": out.add(salt); break;
                case "ip": out.add(ip); break;
                case "time": out.add(param("request_time")); break;
                case "f0": out.add(field(0)); break;
                default: out.add(param(name));
            }
        }
        return String.join("|", out);
    }

    // ---- answers ----

    /** The SDK's envelope: {"code", "message", "data"}; data is a JSON value (see json()). */
    void reply(int code, String message, Object data) throws IOException {
        System.out.println("[stand-in]   -> " + code + " " + message);
        send(200, "application/json; charset=utf-8", json("code", code, "message", message, "data", data));
    }

    void replyList(String message, List<?> items, int total) throws IOException {
        send(200, "application/json; charset=utf-8", json("code", 0, "message", message, "data", items, "total", total));
    }

    void send(int status, String type, String text) throws IOException {
        if (held) {
            heldStatus = status;
            heldType = type;
            heldText = text;
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends the answer held back and ends the call. */
    void sendHeld() throws IOException {
        held = false;
        send(heldStatus, heldType, heldText);
        ex.close();
    }

    // ---- helpers ----

    /** A JSON text already written, put into json() as it is. */
    static final class Raw {
        final String text;
        Raw(String text) { this.text = text; }
    }

    /** Writes a JSON object from name, value pairs; values may be String, Number, Boolean, Raw, Map, List or null. */
    static String json(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return value(map);
    }

    static Map<String, Object> map(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    static String value(Object v) {
        if (v == null) return "null";
        if (v instanceof Raw) return ((Raw) v).text;
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        if (v instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.length() > 1) b.append(',');
                b.append(value(String.valueOf(e.getKey()))).append(':').append(value(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                if (b.length() > 1) b.append(',');
                b.append(value(o));
            }
            return b.append(']').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char ch : v.toString().toCharArray()) {
            switch (ch) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch)); else b.append(ch);
            }
        }
        return b.append('"').toString();
    }

    /** Reads a plain value ("name": "x" or "name": 12) out of a small JSON text. */
    static String jsonField(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("\"" + name + "\"\\s*:\\s*\"?([^\",}\\]]*)").matcher(json == null ? "" : json);
        return m.find() ? m.group(1).trim() : "";
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 24-byte DESede key: MD5 of the key text followed by the first 8 bytes of that MD5. */
    static SecretKeySpec desKey(String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] k = Arrays.copyOf(md5, 24);
        System.arraycopy(md5, 0, k, 16, 8);
        return new SecretKeySpec(k, "DESede");
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
