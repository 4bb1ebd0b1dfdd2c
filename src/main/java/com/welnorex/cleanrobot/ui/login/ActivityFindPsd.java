/*
 * Lets a user ask for a verification code so they can recover their password. The account typed in
 * is checked as a phone number or an email address, and the result picks the code type, 5 or 6.
 * getAuthCode then sends request 2003 through NativeCallerImpl. The reply comes back in
 * NetMessage, which gets it because onResume registers this screen with BridgeService. A failed
 * reply puts red text in the error container, and a successful one opens ActivityFindPswSendCode.
 * The userName field links the two steps: the click writes it and the reply reads it.
 */
package com.welnorex.cleanrobot.ui.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnorex.cleanrobot.BaseActivity;
import com.welnorex.cleanrobot.BridgeService;
import com.welnorex.cleanrobot.R;
import com.welnorex.cleanrobot.application.RobotApplication;
import com.welnorex.cleanrobot.nativecaller.NativeCaller;
import com.welnorex.cleanrobot.nativecaller.NativeCallerImpl;
import com.welnorex.cleanrobot.utils.AndroidUtil;
import com.welnorex.cleanrobot.utils.CheckUtil;
import com.welnorex.cleanrobot.utils.RobotToast;
import com.welnorex.cleanrobot.utils.TimeCountUtil;
import com.welnorex.cleanrobot.utils.UrlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 找回密码的界面
 * 
 */
public class ActivityFindPsd extends BaseActivity {
	private static final String TAG = "Robot/" + ActivityFindPsd.class.getSimpleName();
	private EditText login_find_psw_edt_account, login_find_psw_edt_find_psw;
	private TextView login_find_psw_txt_get_find_psw;
	private TimeCountUtil timeCount;
	private Button find_psw_btn_next;
	private LinearLayout ll_back;
	private RelativeLayout find_psw_error;
	/**
	 * Set on each click of the next button or the get-code text, and read later when the 2003
	 * reply arrives. The account passed on is therefore the one from the last click, not whatever
	 * the field holds at reply time.
	 */
	private String userName = "";
	/**
	 * Holds the app language last read in getAuthCode.
	 */
	String lan;
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_find_psw);
		RobotApplication.getInstance().addActivity(this);
	    login_find_psw_edt_account = this.findView(R.id.login_find_psw_edt_account);// 账户
		login_find_psw_edt_find_psw = this.findView(R.id.login_find_psw_edt_find_psw);// 验证码
		login_find_psw_txt_get_find_psw = this.findView(R.id.login_find_psw_txt_get_find_psw);
		find_psw_btn_next = findView(R.id.find_psw_btn_next);
		ll_back=findView(R.id.find_ll_back);
		find_psw_error = findView(R.id.find_psw_error);
		// When an account is already stored, the field is filled in, the cursor goes to its end,
		// and the next button is enabled straight away.
		if(UrlInfo.user_account!=""){
			login_find_psw_edt_account.setText(UrlInfo.user_account);
			login_find_psw_edt_account.setSelection(UrlInfo.user_account.length());
			find_psw_btn_next.setEnabled(true);
		}else{
			login_find_psw_edt_account.setText("");
		}
	}

	/**
	 * 设置监听
	 */
	@Override
	protected void setListeners() {
		login_find_psw_txt_get_find_psw.setOnClickListener(this);
		find_psw_btn_next.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		login_find_psw_edt_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The next button is enabled only for six or more characters: "12345" leaves it
				// disabled, while "123456" enables it.
				if(s.toString().length()>5){
					find_psw_btn_next.setEnabled(true);
				}else{
					find_psw_btn_next.setEnabled(false);
				}
				// Any edit clears the error message shown from the last server reply.
				removeErrorPswTip();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here lets NetMessage receive replies while this screen is in front.
		BridgeService.setMessageCallbackInterface(this);
		// Moves the cursor to the end of any text already in the code field.
		login_find_psw_edt_find_psw.setSelection(login_find_psw_edt_find_psw.getText().toString().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.find_ll_back:
			   finish();
		    break;
		   case R.id.find_psw_btn_next:
			   // The code field is read here but not used in this branch.
			   String psw = login_find_psw_edt_find_psw.getText().toString()
					   .trim();
			   // The trimmed account decides the branch: a valid phone number requests type 5, a
			   // valid email requests type 6, and anything else shows a toast.
			   userName = login_find_psw_edt_account.getText().toString()
					   .trim();
			   if (TextUtils.isEmpty(userName)) {
				   RobotToast.getInsance().show(getString(R.string.account_not_null));
			   } else {
				   if (!CheckUtil.isEmail(userName)) {
					   if (CheckUtil.checkMobile(userName)) {
						   getAuthCode(5);
					   } else {
						   RobotToast.getInsance().show(getString(R.string.input_correct_number));
					   }
				   } else {
					   if (CheckUtil.isCorrecetEmail(userName)) {

						   getAuthCode(6);
					   } else {
						   RobotToast.getInsance().show(getString(R.string.input_correct_email));
					   }
				   }
			   }
		   	break;
    	   case R.id.login_find_psw_txt_get_find_psw:
				   // Unlike the next button, this path does not trim the account before it is
				   // checked and sent.
				   userName = login_find_psw_edt_account.getText().toString();
				   if (TextUtils.isEmpty(userName)) {
					   RobotToast.getInsance().show(getString(R.string.account_not_null));
				   } else {
					   if (!CheckUtil.isEmail(userName)) {
						   if (CheckUtil.checkMobile(userName)) {
							   Log.i(TAG, "login_tv_codes----------");
							    getAuthCode(5);
						   } else {
							   Log.i(TAG, "手机号码错误");
							   RobotToast.getInsance().show(getString(R.string.input_correct_number));
						   }
					   } else {
						   if (CheckUtil.isCorrecetEmail(userName)) {
							   Log.i(TAG, "login_tv_codes---------- 2 username = "
										+ userName);
							    getAuthCode(6);
						   } else {
							   RobotToast.getInsance().show(getString(R.string.input_correct_email));
						   }
					   }
				   }
		    break;
		}

	}
	

	

	@Override
	public void NetMessage(int msgType,int arg1, String string, byte[] buffer, int length) {
		super.NetMessage(msgType, arg1, string, buffer, length);
		// rsp is inherited; without a parsed response nothing is done.
		if(rsp == null)return;
		// 2003: 获取验证码
		if(2003 == msgType){
			// A nonzero result is an error. The message is posted to the NativeCallerImpl handler,
			// which then changes the views.
			if(rsp.getResult()!=0){
				Log.e(TAG, "rsp.Result = "+rsp.getResult()+" rsp.getErrstr() = "+rsp.getErrstr());
				NativeCallerImpl.getInstance().getHandler().post(new Runnable() {
	            	@Override
	                public void run() {
	            		int result = rsp.getResult();
	            		// Each listed code maps to its own string resource. A code not listed here
	            		// leaves the error area unchanged.
	            		switch(result){
		            	case 13002:
		  				  errorPswTip(getString(R.string.invalid_request_parameter));
		  			    break;
	            		case 10002:
		  				  errorPswTip(getResources().getString(R.string.error_psw_or_name));
		  				break;
		  			   case 10003:
		  				  errorPswTip(getResources().getString(R.string.error_psw));
		  				break;
		  			   case 10008:
		  				   errorPswTip(getResources().getString(R.string.user_not_exists));
		  				break;
		  			   case 10017:
		  				   errorPswTip(getResources().getString(R.string.error_more_than_min));
		  				break;
		  			   case 10012:
	  					 errorPswTip(getResources().getString(R.string.error_code_not_exist));
	  			      break;
	  			      case 10011:
		  					 errorPswTip(getResources().getString(R.string.error_code_input_again));
		  				break;
		  			   case 10010:
		  				errorPswTip(getResources().getString(R.string.error_too_many_times));
		  				break;
	            		}
	              }
	            });
				return;
			}else{
				// On success the account goes to the next screen under the key "number".
				Intent i = new Intent(ActivityFindPsd.this,ActivityFindPswSendCode.class);
				i.putExtra("number", userName);
				startActivity(i);
			}
		}
	
	}
	
	 /**
	  * 获取验证码
	  * @param faType 发送验证码的类型 5:手机 6:邮箱
	  */
	private void getAuthCode(int faType){
		// Without a network connection the user only gets a toast and nothing is sent.
		if (NativeCaller.NetConnctStatus()) {
			// The list order is account, type, factory ID, then a language code ("1" for zh, "2"
			// for en). For any other language the list keeps only three entries.
			List<String> arrayList = new ArrayList<String>();
			arrayList.add(userName);
			arrayList.add("" + faType);
			arrayList.add(UrlInfo.factoryID);
			lan = AndroidUtil.getAppLanguage(this);
			if (lan.equals("zh")) {
				arrayList.add("1");
			}
			if (lan.equals("en")) {
				arrayList.add("2");
			}
			// The reply to this request comes back in NetMessage with msgType 2003.
			NativeCallerImpl.getInstance().invokeNative(ActivityFindPsd.this, 2003, arrayList);
		} else {
			RobotToast.getInsance().show(getString(R.string.please_check_net));
		}
	}

	
	private void errorPswTip(String string) {
		Log.e(TAG, "errorPswTip----");
		// The old message is removed first, so at most one error line shows at a time.
		removeErrorPswTip();
		final TextView errorTxt = new TextView(this);
		errorTxt.setText(string);
		errorTxt.setTextColor(getResources().getColor(android.R.color.holo_red_light));
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The new text is placed at index 0, filling the container's width.
		find_psw_error.addView(errorTxt,0,params);
	}
	
	private void removeErrorPswTip() {
		// Guards against a null container and skips the removal when it is already empty.
		if(find_psw_error!=null && find_psw_error.getChildCount()>0){
			find_psw_error.removeAllViews();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "_login;;;   onDestroy:   ActivityFindPsd ");
	}


}
