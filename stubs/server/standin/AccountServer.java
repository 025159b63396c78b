// Stand-in for the SDK's account server (/id/, /zenid/ and NhacVN's /oauth/): accounts in memory (with the devices they logged in from), salts, tokens, OTPs printed to the log.
package standin;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class AccountServer {
    static final int TOKEN_INVALID = -102;
    static final int TOKEN_EXPIRED = -103;
    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private static final String SIGN_WITHOUT_SALT = "key|data|time|ip|secret";
    private static final String SIGN_WITH_SALT = "key|data|salt|ip|time|secret";
    /** Sign order of each call, as the api class's getSign builds it. */
    private static final Map<String, String> SIGNS = new HashMap<String, String>();
    static {
        SIGNS.put("authorize/salt", "key|f0|time|ip|secret");
        for (String m : new String[] {"authorize/login", "register", "otpregister", "verifyotpregister", "quickregister", "quicklogin"}) {
            SIGNS.put(m, SIGN_WITH_SALT);
        }
        SIGNS.put("authorizeOpenid", "key|data|login_type|time|ip|secret");
        SIGNS.put("authorize/sendotp", "key|data|time|type|ip|secret");
        SIGNS.put("authorize/verifyotp", "key|data|time|verify_type|type|isRemove|ip|secret");
        SIGNS.put("VerifyChangeName", "key|data|verify_type|time|ip|secret");
        SIGNS.put("regwithmobile", "key|data|time|secret");
        SIGNS.put("changeavatar", "key|data|time|client_ip|secret");
        SIGNS.put("getlistdevice", "key|data|ip|time|secret");
        for (String m : new String[] {"getprofile", "authorize/refreshtoken", "logout", "changepwd", "forgotpwd", "pwd_reset",
                "changenickname", "changeusername", "changemobile", "changeemail", "verifymobile", "verifyemail", "changeaccount",
                "changeuserinfo", "addcard", "getinfoconnectsocial", "checkconnectsocial", "cancelconnectsocial", "VerifyConnectSocial"}) {
            SIGNS.put(m, SIGN_WITHOUT_SALT);
        }
    }
    /** Calls made by a signed-in user (access_token). */
    private static final List<String> WITH_TOKEN = Arrays.asList("getprofile", "logout", "changepwd", "changenickname",
            "changeusername", "VerifyChangeName", "changemobile", "changeemail", "verifymobile", "verifyemail", "changeaccount",
            "changeuserinfo", "addcard", "changeavatar", "getinfoconnectsocial", "checkconnectsocial", "cancelconnectsocial",
            "VerifyConnectSocial", "getlistdevice");

    static final class Account {
        int id;
        String name = "", passMd5 = "", nickname = "", fullname = "", birthday = "", email = "", mobile = "", address = "",
                avatar = "", identityCard = "", identityCardDate = "", identityCardLoc = "", deviceId = "", created = "", changed = "";
        int sex, verifyEmail, verifyMobile;
        String accessToken = "", refreshToken = "";
        long tokenIssued;
        final List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();
        /** The devices the account logged in from, newest first: the device id the login sent and its time. */
        final List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
        byte[] avatarJpeg;

        /** The account as VegaIDAccountObject / AccountPassObject read it. */
        Map<String, Object> json() {
            return Call.map("accountid", String.valueOf(id), "access_token", accessToken, "refresh_token", refreshToken,
                    "nickname", nickname, "name", name, "fullname", fullname, "sex", sex, "bird_day", birthday, "email", email,
                    "mobile", mobile, "address", address, "avatar", avatar, "verifyemailstatus", verifyEmail,
                    "verifymobilestatus", verifyMobile, "linkaccount", "", "totalpay", 0, "totalcoin", 0, "createdate", created,
                    "lastchange", changed, "isverify", verifyEmail == 1 || verifyMobile == 1 ? 1 : 0,
                    "identity_card", identityCard, "identity_card_date", identityCardDate, "identity_card_loc", identityCardLoc,
                    "originalId", id);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<Account>();
    private final LinkedHashSet<String> salts = new LinkedHashSet<String>();
    private final Map<String, String> otps = new HashMap<String, String>();
    private String lastOtp = "";

    // ---- used by the other areas and by tests ----

    /** The account holding this access token, or null. */
    Account byToken(String token) {
        for (Account a : accounts) {
            if (!token.isEmpty() && token.equals(a.accessToken)) {
                return a;
            }
        }
        return null;
    }

    /** 0, TOKEN_INVALID or TOKEN_EXPIRED. */
    int tokenState(String token) {
        Account a = byToken(token);
        if (a == null) {
            return TOKEN_INVALID;
        }
        return System.currentTimeMillis() - a.tokenIssued > TOKEN_LIFETIME_MS ? TOKEN_EXPIRED : 0;
    }

    Account byName(String name) {
        for (Account a : accounts) {
            if (!name.isEmpty() && (name.equalsIgnoreCase(a.name) || name.equalsIgnoreCase(a.email) || name.equals(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    Account create(String name, String passMd5) {
        Account a = new Account();
        a.id = 100000 + accounts.size() + 1;
        a.name = name;
        a.passMd5 = passMd5;
        a.created = a.changed = now();
        accounts.add(a);
        return a;
    }

    void expireTokens() {
        for (Account a : accounts) {
            a.tokenIssued = 0;
        }
    }

    String lastOtp() {
        return lastOtp;
    }

    String otpFor(String destination) {
        return otps.get(destination);
    }

    java.util.Collection<String> salts() {
        return salts;
    }

    // ---- the calls ----

    void handle(Call c) throws IOException {
        String sign = SIGNS.get(c.method);
        if (sign != null) {
            boolean encrypted = !c.method.equals("changeavatar");
            if (encrypted && !c.decrypt(!c.method.equals("regwithmobile")) || !c.signed(sign, salts)) {
                c.reply(-2, "Dữ liệu hoặc chữ ký không hợp lệ", "");
                return;
            }
        }
        Account user = null;
        if (WITH_TOKEN.contains(c.method)) {
            int state = tokenState(c.param("access_token"));
            if (state != 0) {
                c.reply(state, state == TOKEN_EXPIRED ? "Phiên làm việc đã hết hạn" : "Access token không hợp lệ", "");
                return;
            }
            user = byToken(c.param("access_token"));
        }
        switch (c.method) {
            case "authorize/salt": {
                String salt = hex(8);
                salts.add(salt);
                c.reply(0, "", salt);
                return;
            }
            case "authorize/login": {
                Account a = byName(c.field(0));
                if (a == null || !a.passMd5.equalsIgnoreCase(c.field(1))) {
                    c.reply(-3, "Tên đăng nhập hoặc mật khẩu không đúng", "");
                    return;
                }
                signIn(c, a, "Đăng nhập thành công");
                return;
            }
            case "register": {
                if (byName(c.field(0)) != null || byName(c.field(2)) != null) {
                    c.reply(-4, "Tài khoản đã tồn tại", "");
                    return;
                }
                Account a = create(c.field(0), c.field(1));
                setContact(a, c.field(2), false);
                if (!c.field(2).isEmpty()) {
                    sendOtp(c.field(2));
                }
                signIn(c, a, "Đăng ký thành công");
                return;
            }
            case "otpregister":
                if (byName(c.field(0)) != null) {
                    c.reply(-4, c.field(0) + " đã được sử dụng", "");
                    return;
                }
                sendOtp(c.field(0));
                c.reply(0, "Mã OTP đã được gửi tới " + c.field(0), "");
                return;
            case "verifyotpregister": {
                if (!useOtp(c.field(0), c.field(1))) {
                    c.reply(-5, "Mã OTP không đúng", "");
                    return;
                }
                if (byName(c.field(0)) != null) {
                    c.reply(-4, c.field(0) + " đã được sử dụng", "");
                    return;
                }
                Account a = create(c.field(0), Call.md5(hex(8)));
                setContact(a, c.field(0), true);
                signIn(c, a, "Đăng ký thành công");
                return;
            }
            case "quickregister": {
                if (byDevice(c.field(0)) != null) {
                    c.reply(-4, "Thiết bị đã được đăng ký", "");
                    return;
                }
                String password = hex(4);
                Account a = create("", Call.md5(password));
                a.name = "player" + a.id + "_device";
                a.deviceId = c.field(0);
                issueTokens(a);
                loggedInFrom(a, c.field(0));
                Map<String, Object> data = a.json();
                data.put("password_md5", a.passMd5);
                c.reply(0, "Đăng ký thành công", data);
                return;
            }
            case "quicklogin": {
                Account a = byDevice(c.field(0));
                if (a == null) {
                    c.reply(-6, "Thiết bị chưa được đăng ký", "");
                    return;
                }
                signIn(c, a, "Đăng nhập thành công");
                return;
            }
            case "authorizeOpenid": {
                String type = c.param("login_type");
                Account a = bySocial(type, c.field(0));
                if (a == null) {
                    a = create("", "");
                    a.name = ("4".equals(type) ? "fb" : "gg") + a.id;
                    a.links.add(link(c.field(0), type));
                }
                signIn(c, a, "Đăng nhập thành công");
                return;
            }
            case "getprofile":
                c.reply(0, "", user.json());
                return;
            case "authorize/refreshtoken": {
                Account a = null;
                for (Account x : accounts) {
                    if (!c.param("refresh_token").isEmpty() && c.param("refresh_token").equals(x.refreshToken)) {
                        a = x;
                    }
                }
                if (a == null) {
                    c.reply(-214, "Refresh token không hợp lệ", "");
                    return;
                }
                signIn(c, a, "");
                return;
            }
            case "logout":
                user.accessToken = "";
                c.reply(0, "Đăng xuất thành công", "");
                return;
            case "changepwd":
                if (!user.passMd5.equalsIgnoreCase(c.field(0))) {
                    c.reply(-3, "Mật khẩu cũ không đúng", "");
                    return;
                }
                user.passMd5 = c.field(1);
                changed(c, user, "Đổi mật khẩu thành công", "");
                return;
            case "forgotpwd": {
                Account a = byName(c.field(0));
                if (a == null) {
                    c.reply(-6, "Tài khoản không tồn tại", "");
                    return;
                }
                String contact = !a.email.isEmpty() ? a.email : a.mobile;
                if (contact.isEmpty()) {
                    c.reply(-7, "Tài khoản chưa có email hoặc số điện thoại", "");
                    return;
                }
                sendOtp(contact);
                c.reply(0, "Mã OTP đã được gửi", contact);
                return;
            }
            case "pwd_reset": {
                Account a = byName(c.field(2));
                if (a == null || !useOtp(c.field(2), c.field(1))) {
                    c.reply(-5, "Mã OTP không đúng", "");
                    return;
                }
                a.passMd5 = c.field(0);
                changed(c, a, "Đặt lại mật khẩu thành công", "");
                return;
            }
            case "changenickname":
                for (Account a : accounts) {
                    if (a != user && a.nickname.equalsIgnoreCase(c.field(0))) {
                        c.reply(-4, "Nickname đã tồn tại", "");
                        return;
                    }
                }
                user.nickname = c.field(0);
                changed(c, user, "Cập nhật nickname thành công", user.json());
                return;
            case "changeusername":
                if (!cardMatches(user, c.field(0)) || byName(c.field(1)) != null) {
                    c.reply(-4, "Không thể đổi tên đăng nhập", "");
                    return;
                }
                user.name = c.field(1);
                changed(c, user, "Đổi tên đăng nhập thành công", "");
                return;
            case "VerifyChangeName":
                if (!useOtp(user.mobile, c.field(0)) && !useOtp(user.email, c.field(0))) {
                    c.reply(-5, "Mã OTP không đúng", "");
                    return;
                }
                changed(c, user, "Xác thực thành công", user.json());
                return;
            case "changemobile":
            case "changeemail": {
                boolean mobile = c.method.equals("changemobile");
                if (!cardMatches(user, c.field(1))) {
                    c.reply(-8, "Số CMND không đúng", "");
                    return;
                }
                Account owner = byName(c.field(0));
                if (owner != null && owner != user) {
                    c.reply(-4, c.field(0) + " đã được sử dụng", "");
                    return;
                }
                sendOtp(c.field(0));
                String old = mobile ? user.mobile : user.email;
                if ((mobile ? user.verifyMobile : user.verifyEmail) == 1 && !old.isEmpty()) {
                    sendOtp(old);
                }
                c.reply(0, "Mã OTP đã được gửi tới " + c.field(0), c.field(0));
                return;
            }
            case "verifymobile":
            case "verifyemail": {
                boolean mobile = c.method.equals("verifymobile");
                String old = mobile ? user.mobile : user.email;
                boolean oldVerified = (mobile ? user.verifyMobile : user.verifyEmail) == 1 && !old.isEmpty();
                if (!cardMatches(user, c.field(3))) {
                    c.reply(-8, "Số CMND không đúng", "");
                    return;
                }
                if (!otpIs(c.field(0), c.field(1)) || oldVerified && !otpIs(old, c.field(2))) {
                    c.reply(-5, "Mã OTP không đúng", "");
                    return;
                }
                otps.remove(c.field(0));
                otps.remove(old);
                setContact(user, c.field(0), true);
                changed(c, user, "Xác thực thành công", user.json());
                return;
            }
            case "changeaccount":
                if (!user.name.contains("_device")) {
                    c.reply(-4, "Tài khoản không phải tài khoản chơi nhanh", "");
                    return;
                }
                if (byName(c.field(0)) != null) {
                    c.reply(-4, "Tài khoản đã tồn tại", "");
                    return;
                }
                user.name = c.field(0);
                user.passMd5 = c.field(1);
                user.deviceId = "";
                changed(c, user, "Chuyển đổi tài khoản thành công", user.json());
                return;
            case "changeuserinfo":
                user.fullname = c.field(0);
                user.address = c.field(1);
                user.birthday = c.field(2);
                try {
                    user.sex = Integer.parseInt(c.field(3));
                } catch (NumberFormatException e) {
                    c.reply(-2, "Giới tính không hợp lệ", "");
                    return;
                }
                changed(c, user, "Cập nhật thông tin thành công", user.json());
                return;
            case "addcard":
                user.identityCard = c.field(0);
                user.identityCardDate = c.field(1);
                user.identityCardLoc = c.field(2);
                changed(c, user, "Cập nhật CMND thành công", "");
                return;
            case "changeavatar":
                try {
                    user.avatarJpeg = java.util.Base64.getMimeDecoder().decode(c.data());
                } catch (IllegalArgumentException e) {
                    c.reply(-2, "Ảnh không hợp lệ", "");
                    return;
                }
                user.avatar = base(c) + "avatar/" + user.id + ".jpg";
                changed(c, user, "Đổi ảnh đại diện thành công", user.avatar);
                return;
            case "getlistdevice": {
                int from = Math.min(Integer.parseInt(c.param("offset")), user.devices.size());
                int to = Math.min(user.devices.size(), from + Integer.parseInt(c.param("limit")));
                c.replyList("", user.devices.subList(from, to), user.devices.size());
                return;
            }
            case "getinfoconnectsocial":
                c.reply(0, "", user.links);
                return;
            case "checkconnectsocial":
                if (bySocial(c.field(1), c.field(0)) != null || hasLinkType(user, c.field(1))) {
                    c.reply(-4, "Tài khoản mạng xã hội đã được liên kết", "");
                    return;
                }
                c.reply(0, "", "");
                return;
            case "VerifyConnectSocial":
                if (bySocial(c.field(1), c.field(0)) != null || hasLinkType(user, c.field(1))) {
                    c.reply(-4, "Tài khoản mạng xã hội đã được liên kết", "");
                    return;
                }
                user.links.add(link(c.field(0), c.field(1)));
                c.reply(0, "Liên kết tài khoản thành công", "");
                return;
            case "cancelconnectsocial":
                for (Iterator<Map<String, Object>> it = user.links.iterator(); it.hasNext(); ) {
                    Map<String, Object> l = it.next();
                    if (l.get("connect_type").equals(c.field(1)) && l.get("social_id").equals(c.field(2))) {
                        it.remove();
                        c.reply(0, "Hủy liên kết thành công", "");
                        return;
                    }
                }
                c.reply(-6, "Tài khoản chưa liên kết", "");
                return;
            case "authorize/sendotp":
                sendOtp(c.field(0));
                c.reply(0, "Mã OTP đã được gửi tới " + c.field(0), "");
                return;
            case "authorize/verifyotp": {
                Account a = byName(c.field(0));
                if (a == null || !useOtp(c.field(0), c.field(1))) {
                    c.reply(-5, "Mã OTP không đúng", "");
                    return;
                }
                setContact(a, c.field(0), true);
                c.reply(0, "Xác thực thành công", "");
                return;
            }
            case "regwithmobile": {
                if (byName(c.field(0)) != null) {
                    c.reply(-4, c.field(0) + " đã được sử dụng", "");
                    return;
                }
                String password = hex(4);
                Account a = create(c.field(0), Call.md5(password));
                setContact(a, c.field(0), true);
                System.out.println("[stand-in] SMS to " + c.field(0) + ": password " + password);
                c.reply(0, "Đăng ký thành công", Call.map("acount_user", a.name, "password", password,
                        "message", "Mật khẩu đã được gửi tới " + c.field(0)));
                return;
            }
            case "getconfig/getservicewithout": {
                List<Object> apps = new ArrayList<Object>();
                for (String name : new String[] {"Clip", "NhacVN", "Waka"}) {
                    if (!name.equalsIgnoreCase(c.param("name"))) {
                        apps.add(Call.map("Name", name, "PathIcon", "", "URL", base(c) + "apps/" + name));
                    }
                }
                c.reply(0, "", apps);
                return;
            }
            case "getconfig":
                if (!c.param("key").equals("hotline")) {
                    c.reply(-6, "Không có cấu hình " + c.param("key"), "");
                    return;
                }
                c.reply(0, "", "19001234");
                return;
            default:
                if (c.method.startsWith("avatar/")) {
                    for (Account a : accounts) {
                        if (c.method.equals("avatar/" + a.id + ".jpg") && a.avatarJpeg != null) {
                            c.ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                            c.ex.sendResponseHeaders(200, a.avatarJpeg.length);
                            c.ex.getResponseBody().write(a.avatarJpeg);
                            c.ex.close();
                            return;
                        }
                    }
                } else if (c.method.startsWith("apps/")) {
                    c.send(200, "text/html; charset=utf-8", "<html><body><h1>" + c.method.substring(5) + "</h1></body></html>");
                    return;
                }
                c.send(404, "text/plain", "not found: " + c.method);
        }
    }

    // ---- helpers ----

    private void signIn(Call c, Account a, String message) throws IOException {
        issueTokens(a);
        loggedInFrom(a, c.param("DeviceId"));
        c.reply(0, message, a.json());
    }

    /** Puts the device a login came from first in the account's list (once per device), with the time. */
    private void loggedInFrom(Account a, String deviceId) {
        if (deviceId.isEmpty()) {
            return;
        }
        a.devices.removeIf(d -> d.get("Description").equals(deviceId));
        a.devices.add(0, Call.map("Description", deviceId, "CreatedTime", now()));
    }

    private void issueTokens(Account a) {
        a.accessToken = "at" + hex(16);
        a.refreshToken = "rt" + hex(16);
        a.tokenIssued = System.currentTimeMillis();
    }

    private void changed(Call c, Account a, String message, Object data) throws IOException {
        a.changed = now();
        c.reply(0, message, data);
    }

    void setContact(Account a, String contact, boolean verified) {
        if (contact.contains("@")) {
            a.email = contact;
            a.verifyEmail = verified ? 1 : 0;
        } else if (!contact.isEmpty()) {
            a.mobile = contact;
            a.verifyMobile = verified ? 1 : 0;
        }
    }

    private boolean cardMatches(Account a, String card) {
        return a.identityCard.isEmpty() || a.identityCard.equals(card);
    }

    private Account byDevice(String deviceId) {
        for (Account a : accounts) {
            if (!deviceId.isEmpty() && deviceId.equals(a.deviceId)) {
                return a;
            }
        }
        return null;
    }

    private Account bySocial(String type, String socialId) {
        for (Account a : accounts) {
            for (Map<String, Object> l : a.links) {
                if (l.get("connect_type").equals(type) && l.get("social_id").equals(socialId)) {
                    return a;
                }
            }
        }
        return null;
    }

    private boolean hasLinkType(Account a, String type) {
        for (Map<String, Object> l : a.links) {
            if (l.get("connect_type").equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** A social link; the social token stands for the social account's id. */
    private static Map<String, Object> link(String socialId, String type) {
        return Call.map("social_id", socialId, "connect_type", type,
                "social_name", ("4".equals(type) ? "Facebook" : "Google") + " user", "social_email", "");
    }

    /** Stands in for the SMS or email: the code goes to the log, and tests read it with lastOtp(). */
    private void sendOtp(String destination) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        otps.put(destination, code);
        lastOtp = code;
        System.out.println("[stand-in] OTP for " + destination + ": " + code);
    }

    private boolean otpIs(String destination, String code) {
        return !code.isEmpty() && code.equals(otps.get(destination));
    }

    private boolean useOtp(String destination, String code) {
        if (!otpIs(destination, code)) {
            return false;
        }
        otps.remove(destination);
        return true;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static String base(Call c) {
        String path = c.ex.getRequestURI().getPath();
        return "http://" + c.ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.length() - c.method.length());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
