package standin;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnorex.cleanrobot.BridgeService;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The cloud service behind the stand-in of libNetworkJni: accounts, verification codes, sessions, each account's
 * robots, AP-mode provisioning, and the queue of replies and pushes that one stand-in thread delivers to
 * BridgeService when the driver calls deliverNext().
 */
public final class Cloud {
    static final long REPLY_MS = 50, AP_STEP_MS = 1000;
    static final int AP = -1; // kind of a queued ApModeCallback; 0 JSON, 1 binary as in MessageJniCallback

    private static final class Msg {
        long due, seq;
        int type, kind;
        String text;
        byte[] bytes;
        Runnable task; // the stand-in's own timed work (a robot's progress), run instead of a callback
    }

    private static final PriorityQueue<Msg> queue = new PriorityQueue<>(
            (x, y) -> x.due != y.due ? Long.compare(x.due, y.due) : Long.compare(x.seq, y.seq));
    private static final LinkedBlockingQueue<Runnable> work = new LinkedBlockingQueue<>();
    private static Thread thread;
    private static long seq;

    /** One account: log-in name (phone number or e-mail), password, session, bound e-mail, default robot. */
    static final class Account {
        int uid, defaultDid;
        String account, password, session, email, mobile;
    }

    private static final Random random = new Random();
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>(); // "account#purpose" -> code
    private static String lastCode;
    static List<Robot> robots = new ArrayList<>();
    static final Map<String, String> wifi = new HashMap<>(); // home Wi-Fi: SSID -> password
    static Robot selected;
    private static int nextUid, nextDevid;
    // what the app told the module: NetworkInit, SetNetStatus; SetUserInfo
    static volatile boolean inited;
    static volatile int netType;
    // the newest app version in the store and whether it is forced (2027)
    private static String appVersion;
    private static int appForce;
    static int uid;
    static String session = "";

    static {
        reset();
    }

    private Cloud() {
    }

    /**
     * Empties the service (accounts, codes, robots, queue) and stops the thread. What the app process configured
     * once (NetworkInit, SetNetStatus) stays, as the app's own static state does between tests.
     */
    static synchronized void reset() {
        if (thread != null) thread.interrupt();
        thread = null;
        work.clear();
        queue.clear();
        accounts.clear();
        codes.clear();
        lastCode = null;
        selected = null;
        uid = 0;
        session = "";
        nextUid = 10000;
        nextDevid = 100;
        Properties p = Robot.settings();
        robots = Robot.load(p);
        appVersion = p == null ? "" : p.getProperty("app.version", "");
        appForce = p == null ? 0 : Integer.parseInt(p.getProperty("app.force", "0"));
        wifi.clear();
        for (int i = 1; p != null && p.getProperty("wifi." + i + ".ssid") != null; i++)
            wifi.put(p.getProperty("wifi." + i + ".ssid"), p.getProperty("wifi." + i + ".password", ""));
    }

    // ---- driver API (test code) ----

    /** Due time (SystemClock.uptimeMillis) of the earliest queued message, or Long.MAX_VALUE. */
    public static synchronized long nextDue() {
        Msg m = queue.peek();
        return m == null ? Long.MAX_VALUE : m.due;
    }

    /** Delivers the earliest message that is due on the stand-in thread and waits for the app's callback. */
    public static boolean deliverNext() {
        Msg m;
        synchronized (Cloud.class) {
            m = queue.peek();
            if (m == null || m.due > SystemClock.uptimeMillis()) return false;
            queue.poll();
            if (thread == null || !thread.isAlive()) {
                thread = new Thread(() -> {
                    try {
                        while (true) work.take().run();
                    } catch (InterruptedException e) {
                        // reset() ends the thread
                    }
                }, "NetworkJni");
                thread.setDaemon(true);
                thread.start();
            }
        }
        CountDownLatch done = new CountDownLatch(1);
        work.add(() -> {
            try {
                if (m.task != null) {
                    synchronized (Cloud.class) {
                        m.task.run();
                    }
                } else if (m.kind == AP) BridgeService.ApModeCallback(m.type, m.text);
                else BridgeService.MessageJniCallback(m.type, m.kind, m.text, m.bytes, m.bytes == null ? 0 : m.bytes.length);
            } finally {
                done.countDown(); // an exception of the app's still ends this thread, as on a phone
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /**
     * An account made earlier (on another phone), with the robots at these hotspots added to it then; for a test
     * that starts from a user who already has an account and robots.
     */
    public static synchronized void signUp(String account, String password, String... hotspots) {
        register(account, password, "");
        queue.clear();
        for (String h : hotspots) {
            for (Robot r : robots) {
                if (r.hotspot.equals(h)) {
                    r.owner = find(account).uid;
                    r.devid = ++nextDevid;
                }
            }
        }
    }

    /** The maker publishes this app version in the store, forced or not (2027 then answers it). */
    public static synchronized void publishApp(String version, boolean force) {
        appVersion = version;
        appForce = force ? 1 : 0;
    }

    /** The verification code issued last (it is also printed to the log), or null. */
    public static synchronized String lastCode() {
        return lastCode;
    }

    // ---- sending ----

    static void log(String s) {
        System.out.println("NetworkJni: " + s);
    }

    /** Queues a message: kind 0 JSON text, 1 binary bytes, AP an ApModeCallback with text. */
    static synchronized Msg post(long delayMs, int type, int kind, String text, byte[] bytes) {
        Msg m = new Msg();
        m.due = SystemClock.uptimeMillis() + delayMs;
        m.seq = seq++;
        m.type = type;
        m.kind = kind;
        m.text = text;
        m.bytes = bytes;
        queue.add(m);
        return m;
    }

    /** Runs task on the stand-in thread, under the Cloud lock, once delayMs of the phone's time have passed. */
    static synchronized void later(long delayMs, Runnable task) {
        post(delayMs, 0, 0, null, null).task = task;
    }

    /** Queues the JSON answer {"result","errstr","info"} to request type; info null sends {}. */
    static void reply(int type, int result, JsonObject info) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("errstr", errstr(result));
        o.add("info", info == null ? new JsonObject() : info);
        post(REPLY_MS, type, 0, o.toString(), null);
    }

    static String errstr(int result) {
        switch (result) {
            case 0: return "success";
            case 10003: return "wrong password";
            case 10004: return "user already exists";
            case 10007: return "session expired, log in again";
            case 10008: return "user does not exist";
            case 10011: return "verification code does not match";
            case 10012: return "no verification code was requested";
            default: return "invalid request parameter";
        }
    }

    // ---- network status ----

    static boolean connected() {
        return inited && netType != 0;
    }

    static synchronized boolean online() {
        return uid != 0;
    }

    static synchronized void setUser(int userId, String sessionId) {
        uid = userId;
        session = sessionId == null ? "" : sessionId;
    }

    // ---- accounts ----

    /** The account whose session the app gave last in SetUserInfo, or null. */
    static Account user() {
        for (Account a : accounts)
            if (a.uid == uid && session.equals(a.session)) return a;
        return null;
    }

    static Account find(String acc) {
        for (Account a : accounts)
            if (acc.equals(a.account) || acc.equals(a.email)) return a;
        return null;
    }

    /** Checks a code for (account, purpose) and uses it up when it matches; 0, 10012 none, 10011 mismatch. */
    static int useCode(String acc, int purpose, String code) {
        String c = codes.get(acc + "#" + purpose);
        if (c == null) return 10012;
        if (!c.equals(code)) return 10011;
        codes.remove(acc + "#" + purpose);
        return 0;
    }

    /**
     * UserGetAuthcode: validMethod 1/2 register (reply 2010), 3/4 log in, 5/6 reset password, 7 bind e-mail
     * (reply 2003); odd = phone, even = e-mail. The code goes to the log, as a text message would bring it.
     */
    static synchronized void authCode(String acc, int validMethod) {
        int purpose = (validMethod + 1) / 2, type = purpose == 1 ? 2010 : 2003;
        Account a = find(acc);
        int r = purpose == 1 ? (a != null ? 10004 : 0)
                : purpose == 4 ? (user() == null ? 10007 : a != null && a != user() ? 10004 : 0)
                : a == null ? 10008 : 0;
        if (r == 0) {
            lastCode = String.format("%06d", random.nextInt(1000000));
            codes.put(acc + "#" + purpose, lastCode);
            log("verification code " + lastCode + " for " + acc + " (validMethod " + validMethod + ")");
        }
        reply(type, r, null);
    }

    /** UserRegister (2011); an empty code is the version without codes (the app sends "" there). */
    static synchronized void register(String acc, String pwd, String code) {
        int r = find(acc) != null ? 10004 : code.isEmpty() ? 0 : useCode(acc, 1, code);
        if (r == 0) {
            Account a = new Account();
            a.uid = ++nextUid;
            a.account = acc;
            a.password = pwd;
            a.email = acc.contains("@") ? acc : "";
            a.mobile = acc.contains("@") ? "" : acc;
            accounts.add(a);
        }
        reply(2011, r, null);
    }

    /** UserLogin (2001): by password (10008 unknown account, 10003 wrong password) or by a log-in code. */
    static synchronized void login(String acc, String pwd, boolean byPassword) {
        Account a = find(acc);
        int r = byPassword ? (a == null ? 10008 : pwd.equals(a.password) ? 0 : 10003) : useCode(acc, 2, pwd);
        if (r == 0 && a == null) r = 10008;
        if (r != 0) {
            reply(2001, r, null);
            return;
        }
        a.session = Long.toHexString(random.nextLong());
        JsonObject info = new JsonObject();
        info.addProperty("uid", a.uid);
        info.addProperty("sessionid", a.session);
        info.addProperty("email", a.email);
        info.addProperty("mobile", a.mobile);
        reply(2001, 0, info);
    }

    /** UserResetPassword (2006) with a reset code; the old password fails afterwards. */
    static synchronized void resetPassword(String acc, String pwd, String code) {
        Account a = find(acc);
        int r = a == null ? 10008 : useCode(acc, 3, code);
        if (r == 0) a.password = pwd;
        reply(2006, r, null);
    }

    static synchronized void changePassword(String old, String pwd) {
        Account a = user();
        int r = a == null ? 10007 : old.equals(a.password) ? 0 : 10003;
        if (r == 0) a.password = pwd;
        reply(2005, r, null);
    }

    static synchronized void bindEmail(String email, String code) {
        Account a = user(), b = find(email);
        int r = a == null ? 10007 : b != null && b != a ? 10004 : useCode(email, 4, code);
        if (r == 0) a.email = email;
        reply(2015, r, null);
    }

    static synchronized void unbindEmail() {
        Account a = user();
        if (a != null) a.email = "";
        reply(2017, a == null ? 10007 : 0, null);
    }

    static synchronized void propertyInfo() {
        Account a = user();
        JsonObject info = new JsonObject();
        if (a != null) {
            info.addProperty("uid", a.uid);
            info.addProperty("email", a.email);
            info.addProperty("mobile", a.mobile);
        }
        reply(2008, a == null ? 10007 : 0, info);
    }

    static synchronized void logout() {
        Account a = user();
        if (a != null) a.session = null;
        reply(2004, a == null ? 10007 : 0, null);
    }

    // ---- devices ----

    /** The robot with this device id that belongs to the current account, or null. */
    static Robot owned(int did) {
        Account a = user();
        for (Robot r : robots)
            if (a != null && r.owner == a.uid && r.devid == did) return r;
        return null;
    }

    /** UserGetDeviceLists (2012): the account's robots of that device type (0 all); no devlist when none. */
    static synchronized void deviceList(int type) {
        Account a = user();
        if (a == null) {
            reply(2012, 10007, null);
            return;
        }
        JsonArray list = new JsonArray();
        for (Robot r : robots)
            if (r.owner == a.uid && (type == 0 || r.deviceType == type)) list.add(r.json(a.defaultDid));
        JsonObject info = new JsonObject();
        if (list.size() > 0) info.add("devlist", list);
        reply(2012, 0, info);
    }

    static synchronized void deleteDevice(int did) {
        Robot r = owned(did);
        if (r != null) {
            r.owner = r.devid = 0;
            r.alias = "";
            if (selected == r) selected = null;
        }
        reply(2014, r == null ? 13002 : 0, null);
    }

    static synchronized void rename(int did, String name) {
        Robot r = owned(did);
        if (r != null) r.alias = name;
        reply(2023, r == null ? 13002 : 0, null);
    }

    static synchronized void setDefault(int did) {
        Robot r = owned(did);
        if (r != null) user().defaultDid = did;
        reply(2024, r == null ? 13002 : 0, null);
    }

    /** SelectedDeviceId: the robot answers 3015 when the app takes it; 0 releases it (3016). */
    static synchronized void select(int did) {
        if (did == 0) {
            selected = null;
            reply(3016, 0, null);
            return;
        }
        Robot r = owned(did);
        if (r != null) selected = r;
        reply(3015, user() == null ? 10007 : r == null ? 13002 : 0, null);
    }

    /** A per-device native: handed to the selected robot. */
    static synchronized void toRobot(String name, Object... args) {
        if (selected != null) selected.command(name, args);
        else log(name + Arrays.deepToString(args) + " with no robot selected");
    }

    static synchronized void appVersion() {
        JsonObject info = new JsonObject();
        info.addProperty("app_version", appVersion);
        info.addProperty("is_force", appForce);
        reply(2027, 0, info);
    }

    // ---- AP mode (ActivityConfigingAP3.ApConfigMessage) ----

    /**
     * ApModeConnect: the robot whose hotspot the phone is on takes the home Wi-Fi and joins the account given
     * last in SetUserInfo. Answers: 1 progress percent, 2 success with the serial, 3 failure with the reason.
     */
    static synchronized void apConnect(String host, String ssid, int secureType, String password) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        String hotspot = wm.getConnectionInfo() == null ? "" : String.valueOf(wm.getConnectionInfo().getSSID()).replace("\"", "");
        Robot robot = null;
        for (Robot r : robots)
            if (r.hotspot.equals(hotspot)) robot = r;
        String want = wifi.get(ssid), fail = robot == null ? "no robot answers at " + host + " (phone on " + hotspot + ")"
                : want == null ? "the robot cannot find the network " + ssid
                : !want.equals(secureType == 0 ? "" : password) ? "wrong password for " + ssid
                : uid == 0 ? "no account to join" : null;
        post(AP_STEP_MS, 1, AP, "10", null);
        if (fail != null) {
            post(2 * AP_STEP_MS, 3, AP, fail, null);
            return;
        }
        robot.owner = uid;
        robot.devid = ++nextDevid;
        robot.alias = "";
        post(2 * AP_STEP_MS, 1, AP, "40", null);
        post(3 * AP_STEP_MS, 1, AP, "70", null);
        post(4 * AP_STEP_MS, 1, AP, "100", null);
        post(4 * AP_STEP_MS, 2, AP, robot.devsn, null);
    }

    /** ApModeExit: what AP mode has not yet answered is dropped. */
    static synchronized void apExit() {
        queue.removeIf(m -> m.kind == AP);
    }
}
