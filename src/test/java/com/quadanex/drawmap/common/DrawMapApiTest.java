/*
 * Checks the map stack end to end: zlib-packed section payloads go through DrawMapApi into the
 * GlobalView's GlobalRender, and touches on the view edit walls and areas. Each test starts from a
 * fresh API bound to a FrameLayout, with the view's static size fixed at 1000 px so that touch()
 * can turn GL coordinates into pixels. The tests read the render's private layers by reflection
 * and compare them with the numbers that were packed. Some cases need several steps in order: a
 * parse before an edit, or a clean mode set before a shape is added.
 */
package com.quadanex.drawmap.common;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mivevo.Payload;
import com.mivevo.glview.BaseView;
import com.mivevo.glview.MapDataParseListener;
import com.mivevo.main.AreaMap;
import com.quadanex.drawmap.bean.StatusInfo;
import com.quadanex.drawmap.render.GlobalRender;
import com.quadanex.drawmap.view.GlobalView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The new map stack: a 4015 payload with every section reaches the view's state; walls and areas are edited by touch. */
@RunWith(RobolectricTestRunner.class)
public class DrawMapApiTest {
    private DrawMapApi api;
    private GlobalView view;
    private GlobalRender render;
    private float sr;

    @Before
    public void setUp() {
        api = new DrawMapApi();
        // The view is created here, so getGlobalView() and the reflected "mRender" field are only
        // read after this call.
        api.initMapView(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        view = api.getGlobalView();
        render = ReflectionHelpers.getField(view, "mRender");
        // These sizes are static and shared by every view, so each test sets them again; touch()
        // assumes 1000 x 1000.
        GlobalView.mViewWidth = GlobalView.mViewHeight = GlobalView.mViewMaxOutLine = 1000;
        // Read after initMapView, so it holds the value the view is using; expected pixel poses
        // and the delete button's offset scale with it.
        sr = BaseView.mScreenResolution;
    }

    /**
     * Two reflective reads, render then layer; the caller's cast picks T, so a wrong type fails
     * there with a ClassCastException.
     */
    private <T> T layer(String layer, String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(render, layer), field);
    }

    @Test
    public void parsesEverySection() throws Exception {
        byte[] all = new Payload().s(0xFF)
                .i(1, 95, 80, 12, 0, 1, 2, 1, 0, 0)                               // status
                .i(7, 4, 3).f(0.8f, 0.6f, 0, 0, 0.2f).b(1, 1, 1, 1, 1, 2, 2, 1, 0, 0, 0, 0) // map
                .i(7, 3, 2).f(0.1f, 0.1f, 0.3f, 0.1f)                             // path
                .i(7).f(0.5f, 0.3f, 0)                                            // dock
                .i(7, 1, 11, 0, 2).f(0.1f, 0.1f, 0.5f, 0.1f)                      // one wall
                .i(7, 1, 12, 0, 4).f(0, 0.4f, 0, 0.2f, 0.4f, 0.2f, 0.4f, 0.4f)    // one area
                .i(7).f(0.3f, 0.5f)                                               // spot
                .i(7).f(0.1f, 0.3f, 1f).i(1)                                      // robot
                .zlib();
        api.parseGlobalInfo(all);
        assertTrue(api.isMapInitialized());
        // 7 is the head id written at the start of every map section of this payload.
        assertEquals(7, api.getMapHeadId());
        assertEquals(80, ((StatusInfo) ReflectionHelpers.getField(api, "mStatusInfo")).getBatteryPercent());
        // The map section packs width 4 and height 3, so the grid holds 12 cells, matching the 12
        // bytes that follow.
        assertEquals(4, (int) layer("mGridMap", "mWidth"));
        assertArrayEquals(new byte[]{1, 1, 1, 1, 1, 2, 2, 1, 0, 0, 0, 0}, (byte[]) layer("mGridMap", "mMap"));
        assertArrayEquals(new float[]{0.1f, 0.1f, 0.3f, 0.1f}, (float[]) layer("mPathMap", "mPath"), 1e-6f);
        // The dock was packed with angle 0 but is expected back as π/2, so the stored pose is not
        // a plain copy of the section.
        assertArrayEquals(new float[]{0.5f, 0.3f, (float) Math.PI / 2}, (float[]) layer("mChargeBase", "mPose"), 1e-6f);
        assertEquals(1, api.getAreaNumber(true));
        assertEquals(1, api.getAreaNumber(false));
        assertArrayEquals(new float[]{0.3f, 0.5f}, Arrays.copyOf(api.userGetSettingNavigationPose(), 2), 1e-6f);
        // The robot was packed as (0.1, 0.3); only the render's pixel pose, scaled by sr, is
        // compared.
        assertArrayEquals(new float[]{0.5f * sr, 1.5f * sr}, render.getRobotPose(), 1e-6f);

        // a section of another map is read past but dropped; a payload that is not zlib changes nothing
        byte[] otherMap = new Payload().s(0x08).i(8).f(0.7f, 0.5f, 0).zlib();
        api.parseGlobalInfo(otherMap);
        api.parseGlobalInfo(new byte[]{1, 2, 3});
        // The section with head id 8 does not match the current map id 7, so the dock x keeps the
        // 0.5 from the first payload.
        assertEquals(0.5f, ((float[]) layer("mChargeBase", "mPose"))[0], 1e-6f);
        // The cache keeps the last zlib payload, even one whose section was dropped; the three raw
        // bytes did not replace it.
        assertSame(otherMap, api.getCacheGlobal());

        // 4017 on the GL thread: the robot moves, cleaning the cells on its way
        api.parseMapData(DrawMapApi.MAP_PUSH_POSITION_INFO, new Payload().i(7).f(0.3f, 0.3f, 0).i(1).raw());
        // 4017 is applied on the GL thread, so this polls every 10 ms for up to 2 s until the
        // robot's x reaches 1.5 * sr.
        for (int i = 0; i < 200 && render.getRobotPose()[0] != 1.5f * sr; i++) {
            Thread.sleep(10);
        }
        // With width 4, indexes 4 and 5 are row 1, columns 0 and 1: the cells the robot crossed
        // are marked in the cover layer.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0}, (byte[]) layer("mGridMap", "mCover"));
    }

    /**
     * At scale 2 the GL range -0.5..0.5 spans the view; glX 0.1 gives (0.2 + 1) * 500 = 600 px,
     * and glY 0.1 gives (1 - 0.2) * 500 = 400 px, because screen y grows downward.
     */
    private void touch(int action, float glX, float glY) {
        // view 1000 x 1000 px at the default scale 2
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, (2 * glX + 1) * 500, (1 - 2 * glY) * 500, 0));
    }

    @Test
    public void wallAndAreaAreAddedMovedAndDeleted() {
        api.parseGlobalInfo(new Payload().s(0x82).i(7, 1, 1).f(0.2f, 0.2f, 0, 0, 0.2f).b(1).i(7).f(20, 20, 0).i(0).zlib());
        // A wall is only added in wall mode, so the mode is set before addWallArea.
        api.setCurrentCleanMode(GlobalRender.CLEAN_MODE_WALL, true);
        assertEquals(0, api.addWallArea(true, 1));
        AreaMap wall = ((List<AreaMap>) ReflectionHelpers.getField(render, "mWallMapList")).get(0);
        float[] p = wall.getPose().clone();
        // Pressing the wall's midpoint and moving 0.1 in x drags the whole wall by that much; the
        // ACTION_UP position does not matter.
        touch(MotionEvent.ACTION_DOWN, (p[0] + p[4]) / 2, (p[1] + p[5]) / 2);
        touch(MotionEvent.ACTION_MOVE, (p[0] + p[4]) / 2 + 0.1f, (p[1] + p[5]) / 2);
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(p[0] + 0.1f, wall.getPose()[0], 1e-4f);
        assertTrue(api.isChangeArea());
        p = wall.getPose();
        // The delete button sits 16 * sr above the wall's first point, at the middle of its x
        // range; pressing it removes the wall.
        touch(MotionEvent.ACTION_DOWN, (p[0] + p[4]) / 2, p[1] + 16 * sr); // delete button
        assertEquals(0, api.getAreaNumber(true));

        api.setCurrentCleanMode(GlobalRender.CLEAN_MODE_AREA, true);
        assertEquals(0, api.addCleanArea(false));
        AreaMap area = ((List<AreaMap>) ReflectionHelpers.getField(render, "mAreaMapList")).get(0);
        p = area.getPose().clone();
        // Dragging the bottom-right handle moves only that corner, so the opposite corner p[0] is
        // asserted to stay put.
        touch(MotionEvent.ACTION_DOWN, p[4], p[5]); // bottom-right handle
        touch(MotionEvent.ACTION_MOVE, p[4] + 0.1f, p[5] - 0.1f);
        assertEquals(p[4] + 0.1f, area.getPose()[4], 1e-4f);
        assertEquals(p[5] - 0.1f, area.getPose()[5], 1e-4f);
        assertEquals(p[0], area.getPose()[0], 1e-4f);
        // Removes the selected area straight through the view, with no delete-button touch.
        view.setDeleteAreaMap();
        assertEquals(0, api.getAreaNumber(false));
    }

    @Test
    public void statusSectionReachesTheListener() {
        final StatusInfo[] heard = {null};
        api.setStatusListener(new DrawMapApi.StatusListener() {
            public void onStatusListener(StatusInfo statusInfo) { heard[0] = statusInfo; }
        });
        api.parseGlobalInfo(new Payload().s(0x01).i(1, 95, 80, 12, 0, 1, 2, 1, 0, 0).zlib());
        // The listener is called during parseGlobalInfo itself, so heard[0] is already set when
        // the assert runs.
        assertEquals(80, heard[0].getBatteryPercent());
    }

    @Test
    public void globalMapThatIsNotZlibAsksForARefresh() {
        final StringBuilder calls = new StringBuilder();
        view.setMapDataParseListener(new MapDataParseListener() {
            public void isGetGlobalData(boolean isGet) { calls.append(isGet ? "G" : "g"); }
            public void callGetLidarMap() { calls.append("L"); }
            public void callRefreshMap() { calls.append("R"); }
        });
        view.updateGlobalMap(new byte[]{1, 2, 3});
        // Bytes that are not zlib produce only a refresh request: no isGetGlobalData and no lidar
        // map call.
        assertEquals("R", calls.toString());
    }

    @Test
    public void newAreaStartsAtTheCentreOfAPortraitView() {
        GlobalView.mViewWidth = 500; // 500 x 1000 px: the square viewport overhangs 250 px on each side
        api.setCurrentCleanMode(GlobalRender.CLEAN_MODE_AREA, true);
        api.addCleanArea(false);
        float[] p = ((List<AreaMap>) ReflectionHelpers.getField(render, "mAreaMapList")).get(0).getPose();
        // the view's centre is GL (0, 0); a first add is staggered by the same step on both axes
        assertEquals(p[1], p[0], 1e-6f);
    }

    @Test
    public void lineWallDeleteButtonIsHitWhereItIsDrawn() {
        // The static delete size is set before the wall exists, so the delete rectangle is built
        // with 16.
        ReflectionHelpers.setStaticField(AreaMap.class, "sDeleteSize", 16); // as before any shape is placed
        api.setCurrentCleanMode(GlobalRender.CLEAN_MODE_WALL, true);
        api.addWallArea(true, AreaMap.TYPE_LINE); // at the render's first resolution, 0.05
        AreaMap wall = ((List<AreaMap>) ReflectionHelpers.getField(render, "mWallMapList")).get(0);
        float[] v = ReflectionHelpers.getField(ReflectionHelpers.getField(wall, "mDeleteRect"), "mVertex");
        // v[0], v[1] and v[4], v[5] are taken as opposite corners of the delete rectangle, so
        // their mean is its centre, where the button is drawn.
        touch(MotionEvent.ACTION_DOWN, (v[0] + v[4]) / 2, (v[1] + v[5]) / 2);
        assertEquals(0, api.getAreaNumber(true));
    }

    @Test
    public void restoreWallPutsBackALineWallFromTheRobot() {
        api.parseGlobalInfo(new Payload().s(0x12).i(7, 4, 3).f(0.8f, 0.6f, 0, 0, 0.2f).b(1, 1, 1, 1, 1, 2, 2, 1, 0, 0, 0, 0)
                .i(7, 1, 11, 0, 2).f(0.1f, 0.1f, 0.5f, 0.1f).zlib());
        api.setCurrentCleanMode(GlobalRender.CLEAN_MODE_WALL, true);
        api.restoreWall();
        AreaMap wall = ((List<AreaMap>) ReflectionHelpers.getField(render, "mWallMapList")).get(0);
        assertEquals(1, api.getAreaNumber(true));
        // Delta 0: the restored wall's pose must equal its backup exactly.
        assertArrayEquals(wall.getPoseBak(), wall.getPose(), 0);
    }
}
