package com.welnorex.cleanrobot.ui.login;

import com.welnorex.cleanrobot.R;

/**
 * The privacy policy, a text page like the user agreement.
 */
public class ActivityPrivacyPolicy extends ActivityProtocol {

    @Override
    protected void initViews() {
        show(R.string.sure_protocol_2, R.string.privacy_text);
    }
}
