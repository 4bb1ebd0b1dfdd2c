package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * A robot's settings, plans, clock and firmware behind the stand-in, and the commands that read or change them
 * (3022 and the other settings requests, history records, plans). Robot.command hands every command here first.
 */
public class RobotSettings {
    /** A firmware upgrade: the robot reboots with the new version this long after 3023. */
    static final long INSTALL_MS = 20000;
    int voice = 1, volume = 10, broken = 1, quiet = 1, historyMap = 1, autoUpgrade = 1;
    /** The robot's clock minus the real one, in seconds: it runs 12 min 34 s slow until the app sets it. */
    long clockOffset = -754;
    /** A newer firmware the maker published for this robot, or null. */
    String offered;
    /** The robot's plans by orderid, with the keys of bean.PlanTime. */
    final Map<Integer, JsonObject> plans = new TreeMap<>();

    /** Driver: the maker publishes firmware version for the robot at this hotspot (3022 then tells newVersion 1). */
    public static void publish(String hotspot, String version) {
        synchronized (Cloud.class) {
            Robot.at(hotspot).settings.offered = version;
        }
    }

    /** Driver: what the robot at this hotspot holds, as a user would read it off the robot. */
    public static String state(String hotspot) {
        synchronized (Cloud.class) {
            Robot r = Robot.at(hotspot);
            RobotSettings s = r.settings;
            return "alias=" + r.alias + " version=" + r.version + " voice=" + s.voice + " volume=" + s.volume + " broken="
                    + s.broken + " quiet=" + s.quiet + " historyMap=" + s.historyMap + " autoUpgrade=" + s.autoUpgrade
                    + " plans=" + s.plans.values();
        }
    }

    /** An argument as the app passed it, as an int (a boolean as 1/0). */
    static int i(Object o) {
        return o instanceof Boolean ? ((Boolean) o ? 1 : 0) : (Integer) o;
    }

    /** Answers a settings command of robot r; false when the command is not a settings command. */
    static boolean handle(Robot r, String name, Object... a) {
        RobotSettings s = r.settings;
        JsonObject info = new JsonObject();
        int result = 0;
        switch (name) {
            case "GetdeviceGlobalInfo": { // 3022, keys of BaseActivity.saveGlobalInfo
                JsonObject d = new JsonObject();
                d.addProperty("voiceMode", s.voice);
                d.addProperty("volume", s.volume);
                d.addProperty("ecoMode", 3 - r.preference); // preference 1 eco, 2 normal, 3 powerful
                d.addProperty("repeatClean", r.repeat);
                d.addProperty("newVersion", s.offered == null ? 0 : 1);
                d.addProperty("packageSize", "");
                d.addProperty("otaPackageVersion", s.offered == null ? r.version : s.offered);
                d.addProperty("systemVersion", r.version);
                d.addProperty("remoteUrl", "");
                d.addProperty("brokenEnable", s.broken);
                d.addProperty("historymap_enable", s.historyMap);
                d.addProperty("is_open", s.quiet);
                d.addProperty("forceupgrade", 0);
                JsonArray list = new JsonArray();
                list.add(d);
                info.add("devinfo", list);
                Cloud.reply(3022, 0, info);
                return true;
            }
            case "DeviceParamsSetting": { // property 3 voice, 4 volume 1..10, 5 broken-clean resume, 7 history map
                int v = i(a[1]);
                switch (i(a[0])) {
                    case 3: s.voice = v; break;
                    case 4: s.volume = v; break;
                    case 5: s.broken = v; break;
                    case 7: s.historyMap = v; break;
                    default: result = 10002;
                }
                Cloud.reply(3027, result, null);
                return true;
            }
            case "DeviceQuietHours": // enable, 22:00, 07:00
                s.quiet = i(a[0]);
                Cloud.reply(3035, 0, null);
                return true;
            case "DeviceSetCleanPerferenceInfo": // kind 1 suction power 1..3, kind 2 clean twice 0/1
                if (i(a[0]) == 1) r.preference = i(a[1]);
                else r.repeat = i(a[1]);
                Cloud.reply(3044, 0, null);
                r.pushStatus();
                return true;
            case "DeviceSeekLocaltion": // the robot calls out where it is
                Cloud.log(r.devsn + ": here I am");
                Cloud.reply(3040, 0, null);
                return true;
            case "UserGetDeviceTime":
                info.addProperty("deviceTime", System.currentTimeMillis() / 1000 + s.clockOffset);
                Cloud.reply(3030, 0, info);
                return true;
            case "UserSetDeviceTime": // epoch seconds, the phone's zone offset in seconds
                s.clockOffset = i(a[0]) - System.currentTimeMillis() / 1000;
                Cloud.reply(3029, 0, null);
                return true;
            case "DeviceResetDefaultSetting": // factory settings; the plans go too
                s.voice = s.broken = s.quiet = s.historyMap = 1;
                s.volume = 10;
                s.plans.clear();
                r.preference = 2;
                r.repeat = 0;
                Cloud.reply(3014, 0, null);
                r.pushStatus();
                return true;
            case "DeviceZeroCalibration":
                Cloud.log(r.devsn + ": sensors calibrated, restarting");
                Cloud.reply(3034, 0, null);
                return true;
            case "DeviceGetAutoInstallParams":
                info.addProperty("check_upgrade", s.autoUpgrade);
                Cloud.reply(3509, 0, info);
                return true;
            case "DeviceSetAutoInstallParams":
                s.autoUpgrade = i(a[0]);
                Cloud.reply(3510, 0, null);
                return true;
            case "DeviceEnableUpGrade": { // installs the published firmware, then reboots with it
                String v = s.offered;
                if (v != null) Cloud.later(INSTALL_MS, () -> {
                    r.version = v;
                    s.offered = null;
                });
                Cloud.reply(3023, v == null ? 10002 : 0, null);
                return true;
            }
            case "DeviceCtrlVersion":
                info.addProperty("softversion", r.version);
                Cloud.reply(3001, 0, info);
                return true;
            case "GetdeviceCleanRecords": { // 3005, keys of bean.HistoryMapInfo; no cleantask when there are none
                JsonArray list = new JsonArray();
                for (Robot.Record c : r.records) {
                    JsonObject o = new JsonObject();
                    o.addProperty("taskId", c.taskId);
                    o.addProperty("beginTime", c.beginTime);
                    o.addProperty("cleanRate", c.cleanRate);
                    o.addProperty("totalArea", c.totalArea);
                    list.add(o);
                }
                if (list.size() > 0) info.add("cleantask", list);
                Cloud.reply(3005, 0, info);
                return true;
            }
            case "DeleteCleanRecordByTime": // records begun from start to end (epoch seconds)
                r.records.removeIf(c -> c.beginTime >= i(a[0]) && c.beginTime <= i(a[1]));
                Cloud.reply(3006, 0, null);
                return true;
            case "DeleteCleanRecordByTaskid":
                Cloud.reply(3006, r.records.removeIf(c -> c.taskId == i(a[0])) ? 0 : 10002, null);
                return true;
            case "UserSetdeviceOrderRecord": { // did, orderid, enable, repeat weekly, day_time, weekday
                JsonObject p = new JsonObject();
                p.addProperty("orderid", i(a[1]));
                p.addProperty("enable", i(a[2]));
                p.addProperty("repeat", i(a[3]));
                p.addProperty("weekday", i(a[5]));
                p.addProperty("day_time", i(a[4]));
                s.plans.put(i(a[1]), p);
                Cloud.reply(3018, 0, null);
                return true;
            }
            case "UserDeletedeviceOrderRecord":
                Cloud.reply(3020, s.plans.remove(i(a[1])) == null ? 10002 : 0, null);
                return true;
            default:
                return false;
        }
    }
}
