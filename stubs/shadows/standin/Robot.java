package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * One robot behind the stand-in: its identity from robots.properties, the account it belongs to and its device
 * id there, and the robot itself in its Room: pose, dock, state, walls, areas, spot, path and cleaned cells. The
 * shadow routes every per-device native to command() of the robot the app selected; cleaning advances with phone
 * time (one tick a second, counted as one minute of cleaning). Firmware below 2.0.0 speaks the old protocol
 * (status 3002 + 3004, map records 4001..4013), newer firmware the new one (3500, 4015..4019).
 */
public class Robot {
    final String hotspot, devsn, ctrlVersion;
    final int deviceType;
    String version, alias = "";
    int devid, owner; // 0 while not added to an account
    final RobotSettings settings = new RobotSettings();
    /** Cleaning records, one per finished cleaning (served by RobotSettings as 3005). */
    public final List<Record> records = new ArrayList<>();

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

    // ---- the robot in its room ----
    static final long TICK_MS = 1000;
    static final float DOCK_X = 0, DOCK_Y = 0, HALF_PI = (float) (Math.PI / 2);
    public float x = DOCK_X, y = DOCK_Y, phi = HALF_PI;
    /**
     * Status: workMode as the homes read it (3002 in ActivityHomeNew.NetMessage); battery percent; charging 1 on
     * the dock; minutes; 1/100 m2.
     */
    public int workMode, battery = 100, charging = 1, cleanTime, cleanSize, preference = 2, repeat, faultType = 3, faultCode = 2105;
    public int mapHeadId = 1;
    boolean hasMap = true; // a map is kept (areaCleanFlag); 3504 clears it, the next cleaning makes it again
    final byte[] seen = Room.CELLS.clone(), cover = new byte[Room.W * Room.H];
    final List<float[]> path = new ArrayList<>();
    public final List<Shape> walls = new ArrayList<>(), areas = new ArrayList<>();
    public float[] spot; // the navigation point, null when none
    private int[] plan; // cells still to visit in this cleaning
    private int kind, step, pass, ownIds, tasks, plans, beats; // kind: workMode of the cleaning running or paused, 0 none
    private long begin;
    private boolean ticking, homing;

    /** A virtual wall or a cleaning area: id (the phone's, or the robot's own below 1000), type, x,y pairs. */
    public static final class Shape {
        public int id, type;
        public float[] pts;
    }

    /** Driver: the robot at this hotspot, to look at (its mode, place, walls, areas, records). */
    public static Robot at(String hotspot) {
        synchronized (Cloud.class) {
            for (Robot r : Cloud.robots)
                if (r.hotspot.equals(hotspot)) return r;
            return null;
        }
    }

    boolean newer() {
        return Integer.parseInt(version.split("\\.")[0]) >= 2;
    }

    /** Pushes the robot's status to the app (3002 + 3004 for the older firmware, 3500 for the newer). */
    void pushStatus() {
        if (Cloud.selected != this) return;
        JsonObject s = new JsonObject(), f = new JsonObject();
        s.addProperty("areaCleanFlag", hasMap ? 1 : 0);
        s.addProperty("cleanTime", cleanTime);
        s.addProperty("battary", newer() ? 100 + battery : battery < 15 ? 1 : battery < 40 ? 2 : battery < 70 ? 3 : 4);
        s.addProperty("cleanSize", cleanSize);
        s.addProperty("chargeStatus", charging);
        s.addProperty("workMode", workMode);
        s.addProperty("cleanPerference", preference);
        s.addProperty("repeatClean", repeat);
        f.addProperty("type", faultType);
        f.addProperty("faultCode", faultCode);
        if (newer()) {
            s.addProperty("map_head_id", mapHeadId);
            s.add("type", f.get("type"));
            s.add("faultCode", f.get("faultCode"));
            Cloud.reply(3500, 0, s);
        } else {
            Cloud.reply(3002, 0, s);
            Cloud.reply(3004, 0, f);
        }
    }

    private void send(int type, byte[] bytes) {
        if (Cloud.selected == this) Cloud.post(Cloud.REPLY_MS, type, 1, null, bytes);
    }

    /**
     * A per-device command from the app, name = the native's name, a = its arguments as the app passed them.
     * Called under the Cloud lock; answers go out with Cloud.reply / Cloud.post. Add a case per command.
     */
    void command(String name, Object... a) {
        if (RobotSettings.handle(this, name, a)) return;
        schedule();
        boolean nw = newer();
        switch (name) {
            case "GetDeviceWorkStatus":
                pushStatus();
                break;
            case "DeviceAutoClean":
                act(3010, (int) a[1], 1, 4, 0);
                break;
            case "DeviceBorderClean":
                act(3041, (int) a[1], 25, 27, 0);
                break;
            case "DeviceMopFloorClean":
                act(3042, (int) a[1], 36, 37, 0);
                break;
            case "DeviceScrewCleanInfo":
                act(3043, (int) a[1], 20, -1, 0);
                break;
            case "DevicePointClean":
                act(3013, (int) a[1], 6, -1, 0);
                break;
            case "DeviceAreaClean":
                act(3009, (int) a[1], 30, 31, nw ? 35 : 0);
                break;
            case "DeviceNavigateMove": // the old home's navigation; the new home stops its spot with it
                if ((int) a[2] == 1) spot = new float[]{(float) a[3], (float) a[4]};
                act(3011, (int) a[2], 7, 9, nw ? 14 : 0);
                break;
            case "DeviceMapIDNavigateMove": // the new home's spot: type 1 go and clean there, 2 pause
                if ((int) a[1] == 1) spot = new float[]{(float) a[2], (float) a[3]};
                act(3503, (int) a[1], 7, 9, 14);
                break;
            case "DeviceBackCharge":
                if ((boolean) a[1]) {
                    end(5);
                    faultType = 3;
                    faultCode = 2104;
                } else if (workMode == 5) {
                    workMode = faultCode = 0;
                    homing = false;
                }
                Cloud.reply(3008, 0, null);
                pushStatus();
                break;
            case "DeviceManualCtrl": // 1 forward, 2 left, 3 right, 4 back, 5 stop
                end(2);
                homing = false;
                charging = faultCode = 0;
                int c = (int) a[1];
                phi += c == 2 ? HALF_PI / 4 : c == 3 ? -HALF_PI / 4 : 0;
                float d = c == 1 ? 0.1f : c == 4 ? -0.1f : 0, nx = x + d * (float) Math.cos(phi), ny = y + d * (float) Math.sin(phi);
                if (Room.CELLS[Room.cell(nx, ny)] == 1) {
                    x = nx;
                    y = ny;
                }
                Cloud.reply(3012, 0, null);
                pushStatus();
                pose();
                break;
            case "PullCleanRealMapData": // 0 stop, 1/6 the whole map, 2 path, 3 navigation point, 4 robot position
                pull((int) a[0]);
                break;
            case "DeviceMapIDGetGlobalMapData": // bits 0x100/0x200 (area/spot memory) put an idle robot in area/spot idle
                int m = (int) a[0];
                if (kind == 0 && (workMode == 0 || workMode == 14 || workMode == 35)) {
                    workMode = (m & 0x100) != 0 ? 35 : (m & 0x200) != 0 ? 14 : 0;
                    pushStatus();
                }
                send(4015, global(m));
                break;
            case "DeviceGetVirwallData":
                Cloud.reply(3038, 0, json(walls, "VirwallCount", "VirwallList", "Virwallid", "Virwallinfo", "VirwallPosX", "VirwallPosY"));
                break;
            case "DeviceSetVirwallDataExt":
                set(walls, (int[]) a[0], (int[]) a[1], (int[]) a[2], (float[]) a[3], (int) a[4]);
                Cloud.reply(3039, 0, null);
                break;
            case "DeviceSetVirwallData": // deletes one wall
                walls.removeIf(s -> s.id == (int) a[0]);
                Cloud.reply(3037, 0, null);
                break;
            case "DeviceGetAreaCleanInfo": // the app reads RepeatCount as the area's id
                Cloud.reply(3031, 0, json(areas, "AreaCount", "AreaListInfo", "RepeatCount", "AreaInfo", "PosX", "PosY"));
                break;
            case "DeviceSetAreaCleanInfo": // no points: deletes the area ids[0]
                if ((int) a[3] == 0) areas.removeIf(s -> s.id == ((int[]) a[0])[0]);
                else set(areas, (int[]) a[0], (int[]) a[1], (int[]) a[1], (float[]) a[2], (int) a[3]);
                Cloud.reply(3032, 0, null);
                break;
            case "DeviceSetMapIDVirwallListInfo":
            case "DeviceSetMapIDAreaCleanInfo":
                boolean w = name.contains("Virwall");
                List<Shape> list = w ? walls : areas;
                set(list, (int[]) a[3], (int[]) a[2], (int[]) a[4], (float[]) a[5], (int) a[6]);
                JsonObject o = json(list, "areacount", "AreaList", "ID", "PointList", "PointX", "PointY", "Type");
                o.addProperty("map_head_id", mapHeadId);
                o.addProperty("clean_plan_id", w ? 0 : ++plans);
                Cloud.reply(w ? 3501 : 3502, 0, o);
                break;
            case "DeviceMapIDClearHisttoryMap": // forgets the map with its walls, areas, spot and path
                Arrays.fill(seen, (byte) 0);
                Arrays.fill(cover, (byte) 0);
                walls.clear();
                areas.clear();
                path.clear();
                spot = null;
                hasMap = false;
                mapHeadId++;
                Cloud.reply(3504, 0, null);
                pushStatus();
                send(4016, global(0xFF));
                break;
            default:
                Cloud.log(devsn + ": " + name + " has no behaviour yet");
        }
    }

    // ---- cleaning ----

    /** A cleaning command: action 1 starts (or resumes) mode run, 2/3 pause it (when it can), 0 stops into idle. */
    private void act(int reply, int action, int run, int pause, int idle) {
        if (action == 1) {
            if (kind != run) {
                end(run);
                begin = System.currentTimeMillis() / 1000;
                kind = run;
                step = pass = cleanTime = cleanSize = 0;
                Arrays.fill(cover, (byte) 0);
                path.clear();
                plan = plan(run);
            }
            workMode = run;
            homing = false;
            charging = faultType = faultCode = 0;
            schedule();
        } else if (action != 0 && pause >= 0) {
            if (workMode == run) workMode = pause;
        } else {
            end(idle);
        }
        Cloud.reply(reply, 0, null);
        pushStatus();
    }

    /**
     * Ends the cleaning running or paused (its record is kept when some was cleaned, and the robot heads back to
     * its dock) and sets workMode to mode.
     */
    private void end(int mode) {
        boolean was = kind != 0;
        if (was) {
            if (cleanTime > 0) {
                Record r = new Record();
                r.taskId = ++tasks;
                r.beginTime = begin;
                r.cleanRate = cleanTime;
                r.totalArea = cleanSize;
                records.add(r);
                hasMap = true;
                if (newer()) send(4016, global(0xFF));
            }
            kind = 0;
            plan = null;
        }
        homing = was || mode == 5;
        workMode = mode;
        if (homing) schedule();
    }

    /** The cells a cleaning of this mode visits, lane by lane: free floor outside the virtual walls. */
    private int[] plan(int mode) {
        float[] c = mode == 7 ? spot : new float[]{x, y};
        int n = 0, lane = mode == 25 ? 1 : 6;
        int[] cells = new int[Room.W * Room.H];
        for (int cy = 3; cy < Room.H; cy += lane) {
            for (int k = 0; k < Room.W; k++) {
                int cell = cy * Room.W + (cy / lane % 2 == 0 ? k : Room.W - 1 - k);
                float px = Room.x(cell), py = Room.y(cell);
                boolean in = mode == 30 ? inside(areas, px, py, 0)
                        : mode == 25 ? near(cell)
                        : mode == 20 || mode == 6 || mode == 7 ? Math.hypot(px - c[0], py - c[1]) < 0.5 : true;
                if (in && Room.CELLS[cell] == 1 && !inside(walls, px, py, Room.RES)) cells[n++] = cell;
            }
        }
        return Arrays.copyOf(cells, n);
    }

    private static boolean near(int cell) {
        for (int dy = -3; dy <= 3; dy++)
            for (int dx = -3; dx <= 3; dx++)
                if (Room.CELLS[Room.cell(Room.x(cell) + dx * Room.RES, Room.y(cell) + dy * Room.RES)] == 2) return true;
        return false;
    }

    /** Whether (px, py) lies in the bounding box, grown by m, of one of the shapes. */
    private static boolean inside(List<Shape> list, float px, float py, float m) {
        for (Shape s : list) {
            float x0 = 1e9f, y0 = 1e9f, x1 = -1e9f, y1 = -1e9f;
            for (int i = 0; i + 1 < s.pts.length; i += 2) {
                x0 = Math.min(x0, s.pts[i]);
                x1 = Math.max(x1, s.pts[i]);
                y0 = Math.min(y0, s.pts[i + 1]);
                y1 = Math.max(y1, s.pts[i + 1]);
            }
            if (px >= x0 - m && px <= x1 + m && py >= y0 - m && py <= y1 + m) return true;
        }
        return false;
    }

    private void schedule() {
        if (!ticking) {
            ticking = true;
            Cloud.later(TICK_MS, this::tick);
        }
    }

    /**
     * One second of the robot's work: an eighth of its plan (2 % of its battery), the way home, or charging (1 %);
     * it ticks while the app controls it.
     */
    private void tick() {
        ticking = false;
        if (plan != null && workMode == kind) {
            float sx = x, sy = y, ph = phi;
            for (int i = 0; i <= plan.length / 8 && step < plan.length; i++) {
                visit(plan[step++]);
                if (Math.abs(phi - ph) > 1e-3f) { // a turn: the straight stretch behind is a cleaned track
                    trace(sx, sy);
                    sx = x;
                    sy = y;
                    ph = phi;
                }
            }
            trace(sx, sy);
            cleanTime++;
            battery = Math.max(1, battery - 2);
            path.add(new float[]{x, y});
            pose();
            if (step == plan.length && repeat == 1 && pass++ == 0) step = 0;
            if (step == plan.length) {
                end(5);
                faultType = 3;
                faultCode = 2102;
            }
        } else if (homing) {
            float d = (float) Math.hypot(DOCK_X - x, DOCK_Y - y), s = Math.min(1, 1 / Math.max(d, 1e-3f)); // 1 m a second
            x += (DOCK_X - x) * s;
            y += (DOCK_Y - y) * s;
            if (s == 1) {
                phi = HALF_PI;
                homing = false;
                charging = 1;
                faultType = 3;
                faultCode = 2103;
                if (workMode == 5) workMode = 0;
                send(newer() ? 4019 : 4012, charge());
            }
            pose();
        } else if (charging == 1 && battery < 100) {
            battery++;
            if (battery == 100) faultCode = 2105;
        } else if (Cloud.selected == this) { // nothing to do: the status still goes out every 2 s
            if (++beats % 2 != 0) {
                schedule();
                return;
            }
        } else {
            return;
        }
        pushStatus();
        schedule();
    }

    /** The robot drives to the cell and cleans what its brush reaches (0.15 m around); it sees 1 m around. */
    private void visit(int cell) {
        float nx = Room.x(cell), ny = Room.y(cell);
        if (nx != x || ny != y) phi = (float) Math.atan2(ny - y, nx - x);
        x = nx;
        y = ny;
        int cleaned = 0;
        for (int dy = -20; dy <= 20; dy++) {
            for (int dx = -20; dx <= 20; dx++) {
                int c = Room.cell(x + dx * Room.RES, y + dy * Room.RES);
                seen[c] = Room.CELLS[c];
                if (dx * dx + dy * dy <= 9 && Room.CELLS[c] == 1) cover[c] = 1;
            }
        }
        for (byte b : cover) cleaned += b;
        cleanSize = cleaned / 4; // a cell is 0.0025 m2
    }

    // ---- map records ----

    private byte[] charge() {
        return new Room.Rec().i(mapHeadId).f(DOCK_X, DOCK_Y, HALF_PI).raw();
    }

    /** A cleaned track from (sx, sy) to the robot: 4008 (old); the new protocol paints it from two 4017 poses. */
    private void trace(float sx, float sy) {
        if (!newer()) send(4008, new Room.Rec().f(sx, sy, x, y).raw());
        else pose();
    }

    /** The robot's pose: 4003 (old) or 4017 (new; update 1 while cleaning paints the path). */
    private void pose() {
        send(newer() ? 4017 : 4003, newer() ? new Room.Rec().i(mapHeadId).f(x, y, phi).i(plan != null ? 1 : 0).raw()
                : new Room.Rec().f(x, y, phi).raw());
    }

    /** PullCleanRealMapData: answers with the old records of that map type. */
    private void pull(int t) {
        if (t == 0) return;
        if (t == 1 || t == 6) {
            send(4001, new Room.Rec().grid(seen).zlib());
            send(4012, charge());
            send(4009, new Room.Rec().grid(cover).zlib());
        }
        if (t != 3) {
            Room.Rec p = new Room.Rec();
            for (float[] q : path) p.f(q);
            send(4006, p.raw());
        }
        if (spot != null && t != 2) send(4013, new Room.Rec().f(spot).raw());
        if (t != 2 && t != 3) pose();
    }

    /** 4015/4016: zlib of the int16 mask and the sections of its low 8 bits (0x40 only when a spot is set). */
    private byte[] global(int mask) {
        mask &= spot == null ? 0xBF : 0xFF;
        Room.Rec r = new Room.Rec().s(mask);
        if ((mask & 0x01) != 0) r.i(hasMap ? 1 : 0, cleanTime, battery, cleanSize, charging, workMode, preference, repeat, faultType, faultCode);
        if ((mask & 0x02) != 0) r.i(mapHeadId).grid(seen);
        if ((mask & 0x04) != 0) {
            r.i(mapHeadId, path.size(), path.size());
            for (float[] q : path) r.f(q);
        }
        if ((mask & 0x08) != 0) r.i(mapHeadId).f(DOCK_X, DOCK_Y, HALF_PI);
        for (int bit = 0x10; bit <= 0x20; bit <<= 1) {
            if ((mask & bit) == 0) continue;
            List<Shape> list = bit == 0x10 ? walls : areas;
            r.i(mapHeadId, list.size());
            for (Shape s : list) r.i(s.id, s.type, s.pts.length / 2).f(s.pts);
        }
        if ((mask & 0x40) != 0) r.i(mapHeadId).f(spot);
        if ((mask & 0x80) != 0) r.i(mapHeadId).f(x, y, phi).i(plan != null ? 1 : 0);
        return r.zlib();
    }

    // ---- walls and areas ----

    /** Replaces the list with the n shapes the app sent (counts[i] points each, x,y pairs one after another). */
    private void set(List<Shape> list, int[] ids, int[] types, int[] counts, float[] pts, int n) {
        list.clear();
        for (int i = 0, p = 0; i < n; p += 2 * counts[i++]) {
            Shape s = new Shape();
            s.id = ids[i] > 0 ? ids[i] : ++ownIds;
            s.type = types[i];
            s.pts = Arrays.copyOfRange(pts, p, p + 2 * counts[i]);
            list.add(s);
        }
    }

    /** The shapes as JSON; k = count, list, id, points, x, y keys, and with a 7th key the new home's Type/Count. */
    private static JsonObject json(List<Shape> list, String... k) {
        JsonObject o = new JsonObject();
        JsonArray arr = new JsonArray();
        for (Shape s : list) {
            JsonObject e = new JsonObject();
            JsonArray p = new JsonArray();
            for (int i = 0; i + 1 < s.pts.length; i += 2) {
                JsonObject q = new JsonObject();
                q.addProperty(k[4], s.pts[i]);
                q.addProperty(k[5], s.pts[i + 1]);
                p.add(q);
            }
            e.addProperty(k[2], s.id);
            if (k.length > 6) {
                e.addProperty("Type", s.type);
                e.addProperty("Count", s.pts.length / 2);
            }
            e.add(k[3], p);
            arr.add(e);
        }
        o.addProperty(k[0], list.size());
        o.add(k[1], arr);
        return o;
    }
}
