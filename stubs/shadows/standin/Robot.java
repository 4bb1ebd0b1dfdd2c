package standin;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * One robot behind the stand-in: its identity from robots.properties, the account it belongs to and its device
 * id there. The shadow routes every per-device native to command() of the robot the app selected.
 */
class Robot {
    final String hotspot, devsn, ctrlVersion;
    final int deviceType;
    String version, alias = "";
    int devid, owner; // 0 while not added to an account
    final RobotSettings settings = new RobotSettings();
    /** Cleaning records, one per finished cleaning (served by RobotSettings as 3005). */
    final List<Record> records = new ArrayList<>();

    static final class Record {
        int taskId, cleanRate, totalArea; // cleanRate: minutes cleaned; totalArea: 1/100 m2
        long beginTime; // epoch seconds
    }

    Robot(Properties p, String k) {
        hotspot = p.getProperty(k + "hotspot");
        devsn = p.getProperty(k + "devsn");
        version = p.getProperty(k + "version");
        ctrlVersion = p.getProperty(k + "ctrlVersion");
        deviceType = Integer.parseInt(p.getProperty(k + "deviceType"));
    }

    /** The settings file (standin/robots.properties on the class path); null when it cannot be read. */
    static Properties settings() {
        Properties p = new Properties();
        try (InputStream in = Robot.class.getResourceAsStream("robots.properties")) {
            p.load(in);
            return p;
        } catch (Exception e) {
            Cloud.log("cannot read standin/robots.properties: " + e);
            return null;
        }
    }

    static List<Robot> load(Properties p) {
        List<Robot> list = new ArrayList<>();
        for (int i = 1; p != null && p.getProperty("robot." + i + ".hotspot") != null; i++)
            list.add(new Robot(p, "robot." + i + "."));
        return list;
    }

    /** This robot as an element of the 2012 devlist (keys of bean.Device); a robot in the cloud is online. */
    JsonObject json(int defaultId) {
        JsonObject o = new JsonObject();
        o.addProperty("devid", devid);
        o.addProperty("alias", alias);
        o.addProperty("devsn", devsn);
        o.addProperty("version", version);
        o.addProperty("ctrlVersion", ctrlVersion);
        o.addProperty("deviceType", deviceType);
        o.addProperty("status", 1);
        o.addProperty("defaultID", defaultId);
        return o;
    }

    /** Pushes the robot's status to the app (3002 for the older firmware, 3500 for the newer). */
    void pushStatus() {
    }

    /**
     * A per-device command from the app, name = the native's name, a = its arguments as the app passed them.
     * Called under the Cloud lock; answers go out with Cloud.reply / Cloud.post. Add a case per command.
     */
    void command(String name, Object... a) {
        if (RobotSettings.handle(this, name, a)) return;
        switch (name) {
            default:
                Cloud.log(devsn + ": " + name + " has no behaviour yet");
        }
    }
}
