/*
 * Turns connectivity broadcasts into a callback that carries the current network type.
 */
package com.welnorex.cleanrobot.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnorex.cleanrobot.utils.NetworkUtil;

/**
 * Receives CONNECTIVITY_ACTION and tells the listener the network type (NetworkUtil: 0 none,
 * 1 mobile, 2 Wi-Fi).
 */
public class NetChangeBroadcast extends BroadcastReceiver {
    private NetEvent netEvent;

    public interface NetEvent {
        void onNetChange(int netStatus);
    }

    public void setNetEventListener(NetEvent netEvent) {
        this.netEvent = netEvent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set the broadcast is dropped. The type is looked up afresh on each
        // broadcast through a new NetworkUtil rather than taken from the intent.
        if (netEvent != null) {
            netEvent.onNetChange(new NetworkUtil(context).getNetworkType());
        }
    }
}
