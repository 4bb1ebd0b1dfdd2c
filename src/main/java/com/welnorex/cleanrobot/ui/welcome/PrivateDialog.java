/*
 * Builds the privacy consent dialog: a dialog with no title that ignores outside touches, with
 * agree and cancel buttons whose click handling the caller supplies. The message text gets
 * clickable, black, non-underlined spans over the terms and privacy phrases, which open the
 * protocol and privacy policy screens. createDialog must run before the listener setters, because
 * they use the buttons it looks up; show and dismiss do nothing before it.
 */
package com.welnorex.cleanrobot.ui.welcome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.ui.login.ActivityPrivacyPolicy;
import com.welnorex.cleanrobot.ui.login.ActivityProtocol;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivateDialog {

    private Context mContext;
    private Dialog mShowDialog;
    private TextView mPrivateText;
    private Button mAgreeButton;
    private Button mCancleButton;
    private ImageView mImageView;

    public PrivateDialog(Context context) {
        mContext = context;
    }

    public void createDialog() {
        // The dialog and its views are built once, but the message spans are rebuilt on every
        // call.
        if (mShowDialog == null) {
            mShowDialog = new Dialog(mContext);
            mShowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShowDialog.setContentView(R.layout.dialog_private);
            mShowDialog.setCanceledOnTouchOutside(false);
            mPrivateText = mShowDialog.findViewById(R.id.dialog_private_tv_msg);
            mCancleButton = mShowDialog.findViewById(R.id.dialog_negative_button);
            mAgreeButton = mShowDialog.findViewById(R.id.dialog_positive_button);
        }
        textClickEvent();
    }

    public void show(){
        if(mShowDialog != null)
            mShowDialog.show();
    }

    public void dismiss(){
        if(mShowDialog != null)
            mShowDialog.dismiss();
    }

    public void setOnClickAgreeListener(View.OnClickListener listener){
        mAgreeButton.setOnClickListener(listener);
    }

    public void setOnClickCancleListener(View.OnClickListener listener){
        mCancleButton.setOnClickListener(listener);
    }

    private void textClickEvent(){

        String pString = mContext.getString(R.string.dialog_protocol);
        SpannableString spannableString = new SpannableString(pString);
        // The sure_protocol_1 string is compiled as a regular expression, so each match in the
        // dialog text is linked, and regex metacharacters in a translation would change what
        // matches.
        Pattern p = Pattern.compile(mContext.getString(R.string.sure_protocol_1));
        Matcher m = p.matcher(pString);

        while (m.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(mContext, ActivityProtocol.class);
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // With the underline removed, the black colour span is the only visual mark of
                    // the link.
                    ds.setUnderlineText(false);
                }
            };

            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // The same marking repeats for sure_protocol_2, whose matches open the privacy policy
        // screen instead.
        Pattern p2 = Pattern.compile(mContext.getString(R.string.sure_protocol_2));
        Matcher m2 = p2.matcher(pString);

        while (m2.find()) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(mContext, ActivityPrivacyPolicy.class);
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };

            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), m2.start(), m2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan, m2.start(), m2.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mPrivateText.setText(spannableString);
        // LinkMovementMethod is what lets the TextView route taps to the ClickableSpans; without
        // it the phrases would be coloured but would not respond to taps.
        mPrivateText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
