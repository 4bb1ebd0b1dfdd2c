/*
 * Robolectric tests feed GlobalView payloads built with Payload and read the outcome back by
 * reflection from its GlobalRender and that render's grid. setUp resets the static view size to a
 * 1000 px square, records each MapDataParseListener callback as a letter in calls, and loads a 4 x
 * 3 base map, so every test begins from an initialised map.
 */
package com.mivevo.glview;

import android.view.MotionEvent;

import com.mivevo.Payload;
import com.mivevo.main.AreaMap;
import com.mivevo.prender.GlobalRender;
import com.mivevo.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The old map view: each record of the old protocol reaches the map state; walls and areas are edited by touch. */
@RunWith(RobolectricTestRunner.class)
public class GlobalViewTest {
    private GlobalView view;
    private GlobalRender render;
    /**
     * Letters from the listener: G or g for isGetGlobalData(true or false), L for callGetLidarMap,
     * R for callRefreshMap.
     */
    private final StringBuilder calls = new StringBuilder();
    // 4001: 4 x 3 cells of 0.2 m from (0, 0)
    private final byte[] map = new Payload().i(4, 3).f(0.8f, 0.6f, 0, 0, 0.2f).b(1, 1, 1, 1, 1, 2, 2, 1, 0, 0, 0, 0).zlib();

    @Before
    public void setUp() {
        view = new GlobalView(RuntimeEnvironment.getApplication());
        render = ReflectionHelpers.getField(view, "mRender");
        // These sizes are static and shared by all tests, so they are set again before each one;
        // the portrait test narrows the width and would otherwise leak it into later tests.
        GlobalView.mViewWidth = GlobalView.mViewHeight = GlobalView.mViewMaxOutLine = 1000;
        view.setMapDataParseListener(new MapDataParseListener() {
            public void isGetGlobalData(boolean isGet) { calls.append(isGet ? "G" : "g"); }
            public void callGetLidarMap() { calls.append("L"); }
            public void callRefreshMap() { calls.append("R"); }
        });
        view.updateGlobalMap(map);
    }

    private <T> T grid(String field) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(render, "mGridMap"), field);
    }

    @Test
    public void parsesEachOldRecord() {
        assertTrue(view.isMapInitialized());
        assertEquals(4, (int) grid("mWidth"));
        assertEquals(3, (int) grid("mHeight"));
        view.updateGlobalMap(map); // the same payload again is skipped
        view.updateGlobalMap(new byte[]{1, 2, 3}); // not zlib: no map
        // The three updateGlobalMap calls so far (setUp, the repeat and the bad bytes) leave
        // exactly these four callbacks in this order.
        assertEquals("GLgR", calls.toString());
        view.updateLocalMap(new Payload().i(2, 2, 2, 1).b(2, 2).zlib());
        view.updateLocalMapExt(new Payload().i(0, 2, 1, 1).b(1).zlib());
        // The first eight bytes still equal the 4001 payload's first two rows, so both local
        // patches changed only the third row.
        assertArrayEquals(new byte[]{1, 1, 1, 1, 1, 2, 2, 1, 1, 0, 2, 2}, (byte[]) grid("mMap"));

        view.updateCoverMap(new Payload().f(0.1f, 0.1f, 0.7f, 0.1f).raw());
        view.updateCoverMapExt(new Payload().i(0).f(0.1f, 0.3f, 0.1f, 0.5f).raw());
        view.updateCoverPath(new Payload().f(0.3f, 0.5f, 0.7f, 0.5f).raw());
        view.updateHistoryCoverMap(new Payload().i(1, 1).f(0.6f, 0.4f, 0.4f, 0.2f, 0.2f).b(1).zlib());
        assertArrayEquals(new byte[]{1, 1, 1, 1, 1, 0, 1, 0, 1, 1, 1, 1}, (byte[]) grid("mCover"));

        float sr = BaseView.mScreenResolution;
        view.updateRobotPosition(new Payload().f(0.2f, 0.4f, 1f).raw());
        // 0.2 m and 0.4 m are one and two 0.2 m cells from the map origin, so the pose is expected
        // in screen units as sr and 2 * sr.
        assertArrayEquals(new float[]{sr, 2 * sr}, GlobalRender.sRobotPose, 1e-6f);
        view.updateChargePosition(new Payload().i(0).f(0.6f, 0.2f, 0).raw());
        assertArrayEquals(new float[]{0.6f, 0.2f, (float) Math.PI / 2},
                (float[]) ReflectionHelpers.getField(ReflectionHelpers.getField(render, "mChargeBase"), "mPose"), 1e-6f);
        view.updateNavigationPose(new Payload().f(0.5f, 0.3f).raw());
        // Unlike the robot pose, the navigation pose comes back in the metres it was sent in.
        assertEquals(0.5f, view.getSettingNavigationPose()[0], 1e-6f);
        assertEquals(0.3f, view.getSettingNavigationPose()[1], 1e-6f);

        view.resetMap(true);
        assertFalse(view.isMapInitialized());
    }

    /**
     * Maps GL coordinates to pixels for the 1000 px square view: glX 0 gives x 500, glY 1 gives y
     * 0, the top edge.
     */
    private void touch(int action, float glX, float glY) {
        // view 1000 x 1000 px, scale 1: GL -1..1 spans the view
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, (glX + 1) * 500, (1 - glY) * 500, 0));
    }

    @Test
    public void wallAndAreaAreAddedMovedAndDeleted() {
        view.updateRobotPosition(new Payload().f(20, 20, 0).raw()); // far from the shapes
        List<AreaMap> slots = ReflectionHelpers.getField(render, "mAreaMapList");
        final int[] deleted = {0};
        view.setDeleteVWallRectListener(new GlobalView.DeleteVWallRectListener() {
            public void deleteVWallRect(int id) { deleted[0] = id; }
        });

        view.setCleanModel(GlobalRender.MODEL_VWALL_CLEAN, true);
        view.addVWallRect(true, 1);
        AreaMap wall = slots.get(0);
        // Cloned so p keeps the pose from before the drag for the comparisons below.
        float[] p = wall.getPose().clone();
        assertEquals(1, view.getSettingVWallNum());
        touch(MotionEvent.ACTION_DOWN, (p[0] + p[4]) / 2, (p[1] + p[5]) / 2);
        // A press inside the wall then a move of 0.1 GL to the right drags the whole wall: its
        // first corner shifts by 0.1 while the opposite corner's y stays put.
        touch(MotionEvent.ACTION_MOVE, (p[0] + p[4]) / 2 + 0.1f, (p[1] + p[5]) / 2);
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(p[0] + 0.1f, wall.getPose()[0], 1e-4f);
        assertEquals(p[5], wall.getPose()[5], 1e-4f);
        assertTrue(view.isChangeWall());
        // Not cloned: the delete-button press is aimed at the pose after the move.
        p = wall.getPose();
        touch(MotionEvent.ACTION_DOWN, (p[0] + p[4]) / 2, p[1] + 16 * BaseView.mScreenResolution); // delete button
        assertEquals(wall.getId(), deleted[0]);
        assertEquals(0, view.getSettingVWallNum());

        view.setCleanModel(GlobalRender.MODEL_AREA_CLEAN, true);
        view.addVWallRect(false, 1);
        AreaMap area = slots.get(0);
        p = area.getPose().clone();
        touch(MotionEvent.ACTION_DOWN, p[4], p[5]); // bottom-right handle
        touch(MotionEvent.ACTION_MOVE, p[4] + 0.1f, p[5] - 0.1f);
        // Dragging the bottom-right handle moves only that corner: the first corner keeps its x
        // while the handle follows the move 0.1 right and 0.1 down.
        assertEquals(p[0], area.getPose()[0], 1e-4f);
        assertEquals(p[4] + 0.1f, area.getPose()[4], 1e-4f);
        assertEquals(p[5] - 0.1f, area.getPose()[5], 1e-4f);
        assertEquals(1, view.getSettingVWallData().size());
        view.setDeleteAreaMap();
        assertEquals(0, view.getSettingVWallNum());
    }

    @Test
    public void newAreaStartsAtTheCentreOfAPortraitView() {
        GlobalView.mViewWidth = 500; // 500 x 1000 px: the square viewport overhangs 250 px on each side
        view.setCleanModel(GlobalRender.MODEL_AREA_CLEAN, true);
        view.addVWallRect(false, 1);
        float[] p = ((List<AreaMap>) ReflectionHelpers.getField(render, "mAreaMapList")).get(0).getPose();
        // the view's centre is GL (0, 0); a first add is staggered by the same step on both axes
        assertEquals(p[1], p[0], 1e-6f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy bitmaps hold no ALPHA_8 pixels
    public void compressedBytesKeepTheirValues() {
        byte[] data = new byte[16];
        Arrays.fill(data, (byte) 200);
        byte[] half = new byte[4];
        Arrays.fill(half, (byte) 200);
        // A uniform 4 x 4 grid scaled by 0.5 gives 2 x 2 = 4 cells, each of which must keep the
        // value 200.
        assertArrayEquals(half, Utils.compressByteArray(4, 4, data, 0.5f));
    }
}
