package standin;

/**
 * Driver entries for what happens to this phone's session outside it: a log-in of the same account on another
 * phone, the session running out, another user taking over the robot. Each makes the cloud act on its state.
 */
public final class Sessions {
    private Sessions() {
    }

    /** The account logs in on another phone: it gets a new session, and a phone that had the old one is told (2018). */
    public static void loginElsewhere(String account) {
        synchronized (Cloud.class) {
            Cloud.Account a = Cloud.find(account);
            if (a == null) return;
            boolean here = a == Cloud.user();
            a.session = Long.toHexString(System.nanoTime());
            if (here) Cloud.reply(2018, 0, null);
        }
    }

    /** The account's session runs out: this phone's next request is answered with 10007. */
    public static void expire(String account) {
        synchronized (Cloud.class) {
            Cloud.Account a = Cloud.find(account);
            if (a != null) a.session = null;
        }
    }

    /** Another user takes over the robot at this hotspot: if this phone controls it, it loses it (3990). */
    public static void takeOver(String hotspot) {
        synchronized (Cloud.class) {
            Robot r = Cloud.selected;
            if (r == null || !r.hotspot.equals(hotspot)) return;
            Cloud.selected = null;
            Cloud.reply(3990, 0, null);
        }
    }
}
