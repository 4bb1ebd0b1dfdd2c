package com.welnorex.cleanrobot.nativecaller;

import android.content.Context;

/**
 * Static Java entry points into the native network module. Every method except NetConnctStatus and
 * NetOnlinetStatus returns void, so none of them hands a result back as a return value. Where an
 * array is passed with a separate count or length, nothing on the Java side checks the two against
 * each other. RobotApplication calls SetNetStatus with type 0 and empty SSID and IP when the app
 * goes to the background. When the first activity starts again, it calls SetNetStatus with the
 * real network type, SSID and dotted IP.
 */
public class NativeCaller {
	private static final String LOG_TAG = NativeCaller.class.getSimpleName();

	static {
		// Loads libNetworkJni once, when the class is first initialized and before any native
		// method can be called. If the library cannot be found or loaded, class initialization
		// fails with UnsatisfiedLinkError. Later uses of NativeCaller then fail with
		// NoClassDefFoundError.
		System.loadLibrary("NetworkJni");
	}

	/**[APP]Set the context used for native callbacks.*/
	public static native void SetCallbackContext(Context context) ;

	/**[APP]Initialize the network module.*/
	public static native void NetworkInit(final String host, final int port, final String mapHost,
										  final int mapPort, final boolean bIsBackstage, final String certFile,
										  final String keyFile, final String caCertFile) ;

	/**[APP]Uninitialize the network module.*/
	public static native void NetworkUnInit() ;

	/**[APP]Set server host and port.*/
	public static native void SetServerHost(final String host, final String port) ;

	/**[APP]Set client information.*/
	public static native void SetClientInfo(int clientType, String info) ;

	/**[APP]Set device work status.*/
	public static native void SetDeviceWorkStatus(int status) ;
	
	/**[APP]Get device work status.*/
	public static native void GetDeviceWorkStatus() ;

	/**[APP]Lock at device.*/
	public static native void LockAtDevice(boolean id) ;

	//==========================[start]NetStatus==================================//

	/**[APP]Notify current network status change.
	 * 
	 * @ SSID : WIFI name*/
	public static native void SetNetStatus(int type, String SSID, String IP) ;

	/**[APP]Confirm the current network connection status.*/
	public static native boolean NetConnctStatus() ;

	/**[APP]Confirm the current network online status.*/
	public static native boolean NetOnlinetStatus() ;

	//==========================[start]ApModeConnect==============================//

	/**[APP]Connect in AP mode.*/
	public static native void ApModeConnect(String host, String ssid, int secureType, String password) ;

	/**[APP]Exit AP mode.*/
	public static native void ApModeExit() ;

	//==========================[start]User=======================================//

	/**[APP]Set current user id and email.*/
	public static native void SetUserInfo(int userId, String email) ;

	/**[APP]Register with authcode.*/
	public static native void UserRegister(String email, String password, String authcode,
										   int clientType, int validMethod, boolean bAgreeRule) ;

	/**[APP]Register without authcode.*/
	public static native void UserNormalRegister(String email, String password, int clientType,
												 int validMethod, boolean bAgreeRule) ;

	/**[APP]Request an authcode.*/
	public static native void UserGetAuthcode(String account, int validMethod, int languageType, int clientType) ;

	/**[APP]Reset password.*/
	public static native void UserResetPassword(String email, String password, String authcode, int clientType) ;

	/**[APP]User login.*/
	public static native void UserLogin(String email, String password, boolean bIsAutoLogin, int clientType) ;

	/**[APP]User logout.*/
	public static native void UserLogout() ;

	/**[APP]Change the user password.*/
	public static native void UserChangePassword(String password, String new_password) ;

	/**[APP]Bind email.*/
	public static native void UserBindEmail(String email, String authcode) ;

	/**[APP]Unbind email.*/
	public static native void UserUnBindEmail() ;

	/**[APP]Add device.*/
	public static native void UserAddDevice(String device) ;

	/**[APP]Delete device.*/
	public static native void UserDeleteDevice(int deviceId) ;

	/**[APP]Ask to share a device.*/
	public static native void UserDeviceSharingAsking(int deviceId, String compareString) ;

	/**[APP]Reply to a device sharing request.*/
	public static native void UserDeviceSharingAskingConfirmReply(int deviceId, boolean bIsAgree, long requestId) ;

	/**[APP]Remove a user from device sharing.*/
	public static native void UserDeviceSharingRemoving(int deviceId, int confirm) ;

	/**[APP]Reply to a sharing removal.*/
	public static native void UserDeviceSharingRemovingConfirmReply(int deviceId, long requestId) ;

	/**[APP]Get the device sharing user list.*/
	public static native void UserDeviceSharingAdminGetUserLis(int deviceId) ;

	/**[APP]Transfer device administrator.*/
	public static native void UserDeviceSharingAdminTransfer(int deviceId, int transferId) ;

	/**[APP]Confirm administrator transfer.*/
	public static native void UserDeviceSharingAdminTransferConfirm(int deviceId, int transferId, long requestId) ;

	/**[APP]Reply to administrator transfer.*/
	public static native void UserDeviceSharingAdminTransferConfirmReply(int deviceId, boolean bIsAgree, int requestId) ;

	
	/**[APP]Query device upgrade package info.*/
	public static native void QueryDeviceUpgPackageInfo() ;

	/**[APP]Query the newest app version.*/
	public static native void QueryAppNewestVersion(int type, String version) ;

	/**[APP]Force upgrade check.*/
	public static native void UserForceCheckupgrade(int deviceId, int type) ;

	/**[APP]Query device version.*/
	public static native void DeviceCtrlVersion(int deviceId) ;

	/**[APP]Enable device upgrade.*/
	public static native void DeviceEnableUpGrade() ;

	/**[APP]Send manual control command to device.*/
	public static native void DeviceManualCtrl(int deviceId, int commandType) ;

	/**[APP]Reset device default settings.*/
	public static native void DeviceResetDefaultSetting(int deviceId) ;

	/**[APP]Get device global params.*/
	public static native void DeviceGetGlobalParams(int deviceId) ;

	/**[APP]Set device params.*/
	public static native void DeviceParamsSetting(int deviceId, int value) ;

	/**[APP]Seek device location.*/
	public static native void DeviceSeekLocaltion(int deviceId) ;

	/**[APP]Point clean.*/
	public static native void DevicePointClean(int deviceId, int areaId) ;

	/**[APP]Border clean.*/
	public static native void DeviceBorderClean(int deviceId, int areaId) ;

	/**[APP]Area clean.*/
	public static native void DeviceAreaClean(int deviceId, int areaId) ;

	/**[APP]Auto clean.*/
	public static native void DeviceAutoClean(int deviceId, int areaId) ;

	/**[APP]Mop floor clean.*/
	public static native void DeviceMopFloorClean(int deviceId, int areaId) ;

	/**[APP]Back to charge.*/
	public static native void DeviceBackCharge(int deviceId, boolean repeat) ;

	/**[APP]Set clean preference.*/
	public static native void DeviceSetCleanPerferenceInfo(int deviceId, int cleanMode) ;
	
	/**[APP]Set wind and water preference.*/
	public static native void DeviceSetWindWaterferenceInfo(int deviceId, int cleanMode) ;

	/**[APP]Set quiet hours.*/
	public static native void DeviceQuietHours(int enable, int startTime, int endTime) ;

	/**[APP]Set device time.*/
	public static native void UserSetDeviceTime(int epochSeconds, int zoneOffsetSeconds, boolean repeat) ;

	/**[APP]Query device online status.*/
	public static native void GetdeviceOnlineStatus(int deviceId) ;

	/**[APP]Query online status of a device list.*/
	public static native void DeviceListOnlineStatus(final int[] intArray, int length) ;

	/**[APP]Get device id by serial number.*/
	public static native void UserGetDeviceIDBySN(String SN) ;

	/**[APP]Select device.*/
	public static native void SelectedDeviceId(int deviceId) ;

	/**[APP]*/
	public static native void DeviceSetHistoryMap(int deviceId, int direction) ;

	/**[APP]Get clean records.*/
	public static native void GetdeviceCleanRecords() ;

	/**[APP]Get clean record image.*/
	public static native void GetdeviceCleanRecordImage(int item_Id) ;

	/**[APP]*/
	public static native void UserDeletedeviceOrderRecord(int deviceId, int offset) ;

	/**[APP]*/
	public static native void UserSetDefaultOptdevice(int deviceId) ;

	/**[APP]Get device time.*/
	public static native void UserGetDeviceTime() ;

	/**[APP]*/
	public static native void DeleteCleanRecordByTime(int startTime, int endTime) ;

	/**[APP]*/
	public static native void DeleteCleanRecordByTaskid(int taskId) ;
	
	/**[APP]Get device list.*/
	public static native void UserGetDeviceLists(int type) ;

	/**[APP]Get user property info.*/
	public static native void UserGetPropertyInfo() ;
	
	/**[APP]*/
	public static native void UserSetPlanParams(int dayOfWeek, int deviceId, String reservedByte, String mapSrc, int taskCount, byte[] task, int globalParam, byte[] mapData) ;

	/**[APP]*/
	public static native void UserSetdeviceOrderRecord(int deviceId, int orderId, boolean enable, boolean repeat, int dayTime, int weekday) ;

	/**[APP]*/
	public static native void UserGetHistoryMapData(int deviceId) ;

	/**[APP]*/
	public static native void UserSelectMapPlan(int deviceId, int mapId, int planId) ;

	/**[APP]*/
	public static native void UserModifyPropertyInfo(int id, String string) ;

	/**[APP]*/
	public static native void UserGetLanguageParams() ;

	/**[APP]*/
	public static native void UserSetLanguageParams(int id) ;

	/**[APP]Get app readme info.*/
	public static native void UserGetAPPReadmeInfo(int replyId, String currentVersion, String languageName, int language) ;

	/**[APP]Get device readme info.*/
	public static native void UserGetDeviceReadmeInfo(int replyId, String currentVersion, String deviceName, int language, int curDeviceUv) ;

	/**[APP]Change device nick name.*/
	public static native void UserChangeNameParams(int deviceId, int targetId, String nickName) ;

	/**[APP]*/
	public static native void DeviceNavigateMove(int deviceId, int mapId, int type, float x, float y, float angle) ;

	/**[APP]Modify device nick name.*/
	public static native void ModifyDeviceNickname(int deviceId, String newName) ;

	/**[APP]*/
	public static native void DeviceZeroCalibration(int deviceId) ;

	/**[APP]Get device WLAN info.*/
	public static native void DeviceGetWlanInfo() ;

	/**[APP]Get global device info.*/
	public static native void GetdeviceGlobalInfo(int deviceId) ;

	/**[APP]Pull real-time clean map data.*/
	public static native void PullCleanRealMapData(int mapType) ;

	/**[APP]Get virtual wall data.*/
	public static native void DeviceGetVirwallData() ;

	/**[APP]*/
	public static native void DeviceMapIDAddOrderCleanTask(byte[] orderCleanTask) ;

	/**[APP]*/
	public static native void DeviceMapIDGetGlobalMapData(int mapId) ;

	/**[APP]Set virtual wall data.*/
	public static native void DeviceSetVirwallData(int wallId, int distance, int version, float[] points) ;

	/**[APP]*/
	public static native void DeviceSetVirwallDataExt(int[] ids, int[] types, int[] pointCounts, float[] points, int count) ;

	/**[APP]Clear history map.*/
	public static native void DeviceMapIDClearHisttoryMap() ;

	/**[APP]*/
	public static native void DeviceMapIDDeleteOrderCleanTask(int taskId) ;
	
	/**[APP]*/
	public static native void DeviceMapIDNavigateMove(int mapId, int type, float x, float y, float angle) ;
	
	/**[APP]*/
	public static native void DeviceMapIDGetOrderCleanTask() ;

	/**[APP]Get area clean info.*/
	public static native void DeviceGetAreaCleanInfo() ;

	/**[APP]Set area clean info.*/
	public static native void DeviceSetAreaCleanInfo(int[] area_id, int[] pointCounts, float[] points, int area_count) ;

	/**[APP]*/
	public static native void DeviceGetAutoInstallParams() ;

	/**[APP]*/
	public static native void DeviceSetAutoInstallParams(int x) ;

	/**[APP]Set virtual wall list of a map.*/
	public static native void DeviceSetMapIDVirwallListInfo(int mapId, int flag, int[] types, int[] ids, int[] pointCounts, float[] points, int count) ;

	/**[APP]Set area clean info of a map.*/
	public static native void DeviceSetMapIDAreaCleanInfo(int mapId, int flag, int[] types, int[] ids, int[] pointCounts, float[] points, int count) ;

	/**[APP]*/
	public static native void DeviceScrewCleanInfo(int deviceId, int action) ;
}
