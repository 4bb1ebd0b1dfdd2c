package com.welnorex.cleanrobot.ui.home.help;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.login.ActivityProtocol;

/**
 * Help from the menu: how to use the app and the robot, a text page.
 */
public class ActivityProblem extends ActivityProtocol {

    @Override
    protected void initViews() {
        show(R.string.help, R.string.help_text);
    }
}
