/*
 * Turns taps on a directional control into manual drive commands for the device whose id is held
 * in AppCache.did, and closes itself when the device reports another work mode. initViews
 * registers this activity with BridgeService for replies and hands the ControlView a listener that
 * maps each tapped position to a command code. NetMessage reads workMode from replies of type 3500
 * or 3002. onDestroy detaches the listener and, if the last reported mode was 2, asks the device
 * to stop auto cleaning.
 */
package com.welnorex.cleanrobot.ui.home.setting;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.AppCache;
import com.welnorex.cleanrobot.views.ControlView;

public class ActivityDeviceManualControl extends BaseActivity {

    private static int  manual_current  = 0;

    private static final int manual_forward = 1;
    private static final int manual_left = 2;
    private static final int manual_right = 3;
    private static final int manual_back = 4;
    private static final int manual_stop = 5;
    private static final int manual_exit = 10;

    private ImageView control_iv_back;
    private ControlView control_view;
    private  int workMode ;

    @Override
    protected void initViews() {
        BridgeService.setMessageCallbackInterface(this);
        setContentView(R.layout.activity_device_manual_control);
        control_iv_back = findViewById(R.id.control_iv_back);
        control_view = findViewById(R.id.control_view);
        control_view.setControlViewLanguage(AndroidUtil.getAppLanguage(this));
        control_view.setControlViewClickListener(mListener);
    }

    @Override
    protected void setListeners() {
        control_iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.control_iv_back){
            finish();
        }
    }

    private ControlView.ControlViewClickListener mListener = new ControlView.ControlViewClickListener() {
        @Override
        public void onClick(int position) {
            int value = 0;
            // Position 0 sends 1 (forward), 1 sends 3 (right), 2 sends 4 (back) and 3 sends 2
            // (left); any other position, for example -1, sends 5 (stop).
            switch (position){
                case 0:
                    value = manual_forward;
                    break;
                case 1:
                    value = manual_right;
                    break;
                case 2:
                    value = manual_back;
                    break;
                case 3:
                    value = manual_left;
                    break;
                default:
                    value = manual_stop;
                    break;
            }
            Log.e("song" ,"OnClickListener: DeviceManualCtrl 遥控器指令");
            // Each tap sends exactly one command, and nothing here waits for or checks a reply.
            NativeCaller.DeviceManualCtrl(AppCache.did , value);
        }
    };

    @Override
    public void NetMessage(int nMsgType, int nErrcode, String resData, byte[] byMediaData, int nMediaDataLen) {
        super.NetMessage(nMsgType, nErrcode, resData, byMediaData, nMediaDataLen);
        // rsp is filled by super.NetMessage, so that call must come first; a null rsp leaves
        // nothing to read.
        if (rsp == null){
            return;
        }

        if (nErrcode == 0 && rsp == null){
            return;
        }

        // A nonzero result leaves workMode and the screen unchanged.
        if (nMsgType == 3500 || nMsgType == 3002){
            if (rsp.getResult() != 0){
                return;
            }
            // leave this screen once the device is no longer in mode 0 or 2
            workMode = rsp.getInfo().get("workMode").getAsInt();
            if (workMode == 2 || workMode == 0){
            }else {
                // The listener is detached before finishing so that taps arriving while the screen
                // closes send no more commands.
                mListener = null;
                control_view.setControlViewClickListener(mListener);
                finish();
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (control_view != null) {
            // The control view is told about onStop before it can be destroyed; the null check
            // covers a stop before initViews set the field.
            control_view.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        mListener = null;
        control_view.setControlViewClickListener(mListener);
        // workMode starts at 0, so if no status reply arrived, no auto-clean call is made here; a
        // last reported mode of 2 sends DeviceAutoClean with 0.
        if (workMode == 2) {
            NativeCaller.DeviceAutoClean(AppCache.did, 0);
        }
        super.onDestroy();
    }
}
