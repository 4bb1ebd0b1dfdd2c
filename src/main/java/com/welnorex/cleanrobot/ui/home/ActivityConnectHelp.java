package com.welnorex.cleanrobot.ui.home;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.login.ActivityProtocol;

/**
 * What to do when the phone or the robot is off line, a text page opened from the home screens.
 */
public class ActivityConnectHelp extends ActivityProtocol {

    @Override
    protected void initViews() {
        show(R.string.connect_help, R.string.connect_help_text);
    }
}
