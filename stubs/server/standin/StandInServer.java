// Stand-in for the account, billing and game servers: one small HTTP server on 127.0.0.1 serving all three by path.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths: /id/ and /zenid/ (accounts), /oauth/ (NhacVN registration, reached through the http.proxyHost setting),
 * /billing/ and /billingzen/ (payments), /paygamebill (the MoMo merchant server, through the proxy setting), /twitter/
 * (Twitter, which twitter4j.properties points at) and
 * /game/ (the game server). Payments answer unpaid until a test calls setPaid(true).
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 18089;

    private interface Area {
        void handle(Call c) throws IOException;
    }

    private final int port;
    private final AccountServer accounts = new AccountServer();
    private final BillingServer billing = new BillingServer(accounts);
    private final GameServer game = new GameServer(accounts, billing);
    public final TwitterServer twitter = new TwitterServer();
    private HttpServer server;
    private String holding;
    private final List<Call> held = new ArrayList<Call>();

    public StandInServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        s.start();
        System.out.println("[stand-in] listening on http://127.0.0.1:" + s.port() + "/ (id, zenid, oauth, billing, billingzen, paygamebill, game)");
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/id/", accounts::handle);
        route("/zenid/", accounts::handle);
        route("/oauth/", accounts::handle);
        route("/billing/", billing::handle);
        route("/billingzen/", billing::handle);
        route("/paygamebill", billing::handleMomo);
        route("/game/", game::handle);
        route("/twitter/", twitter::handle);
        server.start();
    }

    /** Not under the lock the calls take: a call still being answered must finish for the stop to end. */
    public void stop() {
        HttpServer s;
        synchronized (this) {
            s = server;
            server = null;
        }
        if (s != null) {
            s.stop(0);
        }
    }

    public int port() {
        return server != null ? server.getAddress().getPort() : port;
    }

    // ---- controls for tests ----

    /** Makes payments answer paid (true) or unpaid (false, the default). */
    public synchronized void setPaid(boolean paid) {
        billing.setPaid(paid);
    }

    /** The last OTP the server would have sent by SMS or email, or "" if none. */
    public synchronized String lastOtp() {
        return accounts.lastOtp();
    }

    /** The OTP sent to this phone number or email and not used yet, or null. */
    public synchronized String otpFor(String destination) {
        return accounts.otpFor(destination);
    }

    /** Makes an account that can sign in with this name and password. */
    public synchronized void createAccount(String name, String password) {
        accounts.create(name, Call.md5(password));
    }

    /** Makes such an account with a verified email or phone number (where its OTPs go). */
    public synchronized void createAccount(String name, String password, String contact) {
        accounts.setContact(accounts.create(name, Call.md5(password)), contact, true);
    }

    /** The balance (xu) of the named account. */
    public synchronized int balanceOf(String name) {
        return billing.balance(accounts.byName(name));
    }

    /** Makes every access token handed out so far expired (-103). */
    public synchronized void expireAccessTokens() {
        accounts.expireTokens();
    }

    /** Makes the game server's session call answer HTTP 503 (maintenance). */
    public synchronized void setMaintenance(boolean maintenance) {
        game.setMaintenance(maintenance);
    }

    /** The state of the game server's transaction with this id: "open", "closed", "canceled <code>", or null. */
    public synchronized String transactionState(String id) {
        return game.transactionState(id);
    }

    /** Holds back the answers to calls of this method (e.g. "billing/getbalance"), worked out as they come, till sendHeld(). */
    public synchronized void hold(String method) {
        holding = method;
    }

    /** How many answers are held back. */
    public synchronized int held() {
        return held.size();
    }

    /** Sends the answers held back, in the order their calls came, and holds back no more. */
    public synchronized void sendHeld() throws IOException {
        holding = null;
        for (Call c : held) {
            c.sendHeld();
        }
        held.clear();
    }

    private void route(String prefix, Area area) {
        server.createContext(prefix, (HttpExchange ex) -> {
            boolean later = false;
            try {
                Call c = new Call(ex, prefix);
                System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                synchronized (StandInServer.this) {
                    c.held = c.method.equals(holding);
                    area.handle(c);
                    later = c.held && held.add(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
                byte[] msg = String.valueOf(e).getBytes("UTF-8");
                ex.sendResponseHeaders(500, msg.length);
                ex.getResponseBody().write(msg);
            } finally {
                if (!later) {
                    ex.close();
                }
            }
        });
    }
}
