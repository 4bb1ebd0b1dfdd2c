/*
 * Defines the integer codes the app exchanges about users, devices, maps and cleaning records, all
 * as public static final int constants. The codes fall into numbered blocks: common results at 0
 * and 1, client codes in the 1000s, user codes in the 2000s, device codes in the 3000s, map
 * command codes from 3500, map data codes in the 4000s and record codes from 50000. Smaller groups
 * reuse low values for verification-code kinds, map types, model numbers and settings indexes.
 * Because each member is a compile-time constant, it can serve as a switch case label. Since
 * values repeat across groups, a bare int does not tell which group it belongs to; only the field
 * it was read from does.
 */
package com.welnorex.cleanrobot.utils;

public class DeviceRsp {
    /**
     * 通用的返回参数
     **/
    public static final int None = 0;

    /**
     * COMMON_ZEO shares 0 with None, so one switch cannot list both as case labels, because the
     * compiler rejects duplicate case values.
     */
    public static final int COMMON_ZEO = 0;

    /**
     * CommonError and COMMON_ERROR are both 1, so either name matches the same value; as with the
     * 0 pair, only one of them may label a case in a given switch.
     */
    public static final int CommonError = 1;
    public static final int COMMON_ERROR = 1;


    /***************************************************/

    public static final int ClientNewestVersion     = 1003;
    /**
     * The user block below skips exactly this value, 2027, between UserSetLanguage at 2026 and
     * UserSharingAsking at 2028. The line above gives 1003, which follows ClientOffline at 1002.
     */
    public static final int AppNewestVersion        = 2027;


    /**************** keep client error code begin *************************************/
    public static final int ClientBegin             = 1000;
    /**
     * Description: 服务器开启通知 消息类型:Method
     */
    public static final int ClientOnLine            = 1001;
    /**
     * At 2, this value lies outside the ClientBegin to ClientEnd bounds of 1000 to 1999, so a
     * range test on those two markers does not count it as a client code.
     */
    public static final int ClientNetStatus         = 2;
    /**
     * Description: 服务器关闭通知 消息类型:Method
     */
    public static final int ClientOffline           = 1002;

    /**
     * Between the two markers, the client codes in use run from 1001 to 1003.
     */
    public static final int ClientEnd               = 1999;//keep client error code end



    /**************** keep Device error code begin *************************************/
    public static final int DeviceBegin             = 3000;
    /**
     * From here the device codes count up by one from DeviceBegin, reaching 3032 at
     * DeviceSetAreaInfo.
     */
    public static final int DeviceSyncInfo          = 3001;
    public static final int DeviceSyncStatus        = 3002;
    public static final int DeviceSyncWlanInfo      = 3003;

    public static final int DeviceGetFaultInfo      = 3004;/* query device fault info*/
    public static final int DeviceQueryCleanRecords = 3005;
    public static final int DeviceDeleteCleanRecords= 3006;
    /**扫描get**/
    public static final int DeviceGetIDBySn         = 3007;
    public static final int DeviceBackCharge        = 3008;
    public static final int DeviceCleanArea         = 3009;
    public static final int DeviceCleanAuto         = 3010;
    public static final int DeviceCleanNavi         = 3011;
    public static final int DeviceCleanManual       = 3012;
    public static final int DeviceCleanPoint       = 3013;
    public static final int DeviceConfReset       = 3014;
    /**
     * Description: Kid Lock
     */
    public static final int DeviceCtrlLock       = 3015;
    public static final int DeviceCtrlUnlock       = 3016;
    public static final int DeviceQueryOrderList       = 3017;
    public static final int DeviceSetOrderList       = 3018;
    public static final int DeviceModifyOrderList       = 3019;
    public static final int DeviceDeleteOrder       = 3020;

    public static final int DeviceUpdateInfo       = 3021;
    public static final int DeviceGlobalInfo       = 3022;
    public static final int DeviceUpdate       = 3023;
    public static final int DeviceGetPreferenceInfo       = 3024;
    public static final int DeviceModifyPreferenceInfo       = 3025;
    public static final int DeviceGetCtrlInfo       = 3026;
    public static final int DeviceModifyCtrlInfo       = 3027;
    public static final int DeviceSyncTime       = 3028;

    public static final int DeviceSetTime       = 3029;
    public static final int DeviceGetTime       = 3030;
    public static final int DeviceGetAreaInfo       = 3031;
    public static final int DeviceSetAreaInfo       = 3032;
    /**
     * 3033 is skipped in this run because UserMapCtrl in the user block holds it; reusing 3033 for
     * a device code would make the two indistinguishable.
     */
    public static final int DeivceZeroCalibration       = 3034;
    public static final int DeivceSetQuietHours       = 3035;
    public static final int DeivceGetQuietHours       = 3036;
    public static final int DeivceSetVirwallList       = 3037;
    public static final int DeivceGetVirwallList       = 3038;
    public static final int DeivceSetVirwallListExt       = 3039;
    public static final int DeivceSeekLocaltion       = 3040;
    public static final int DeviceBorderClean       = 3041;
    public static final int DeviceMopfloorClean       = 3042;
    public static final int DeviceScrewClean       = 3043;
    public static final int DeviceSetCleanPreference       = 3044;
    /**
     * Numbering jumps from 3044 to 3509, past the map command codes 3500 to 3508 declared further
     * down, so these codes continue that sequence instead of the 3000 run.
     */
    public static final int DeviceGetCheckStatus       = 3509;
    public static final int DeviceSetCheckStatus       = 3510;
    public static final int DeviceGetOrderInfo       = 3511;
    public static final int DeviceSetOrderInfo       = 3512;
    public static final int DeviceDeleteOrderInfo       = 3513;
    /**
     * 3515 is declared before 3514 on the next line, so the highest value in this run is not the
     * last one listed.
     */
    public static final int DeviceGetGlobalParams       = 3515;
    public static final int DeviceSetWindAndWaterLevel       = 3514;
    /**
     * DeviceTickoutUser at 3990, declared much further down, also falls inside the 3000 to 3999
     * span bounded by DeviceBegin and DeviceEnd.
     */
    public static final int DeviceEnd               = 3999;



    /****************************keep user error code begin*********************************/
    public static final int UserBegin               = 2000;
    /**
     * This pair is listed out of numeric order, 2002 before 2001; the same swap recurs for 2011
     * and 2010, 2013 and 2012, and 2026 and 2025.
     */
    public static final int UserAuthLogin           = 2002;
    public static final int UserLogin               = 2001;

    /**
     * Description: 根据邮箱, 号码, 帐号 登录
     */
    public static final int UserLoginAuthCode       = 2003;
    public static final int UserLogout              = 2004;
    public static final int UserChangePwd           = 2005;
    public static final int UserResetPwd            = 2006;
    public static final int UserResetPwdAuthCode    = 2007;
    public static final int UserSyncProperty        = 2008;
    public static final int UserModifyProperty      = 2009;
    /**
     * Description: Register
     */
    public static final int UserRegister            = 2011;
    public static final int UserRegisterAuthCode    = 2010;
    /**
     * Description: 用户关联设备
     */
    public static final int UserAddDevice           = 2013;
    public static final int UserSyncDeviceList      = 2012;
    public static final int UserBindEmail           = 2015;
    public static final int UserBindEmailAuthCode   = 2016;
    /**
     * Description: 用户取消关联设备
     */
    public static final int UserDeleteDevice        = 2014;
    public static final int UserUnbindEmail         = 2017;
    public static final int UserKickout             = 2018;
    public static final int UserCheckNameExit       = 2019;
    public static final int UserCheckOnline         = 2020;
    public static final int UserBindPhone           = 2021;

    public static final int UserGetDeviceOnlineStatus  = 2022;
    public static final int UserModifyDeviceName    = 2023;
    public static final int UserSetDefaultOptionDevice = 2024;
    public static final int UserSetLanguage         = 2026;
    public static final int UserGetLanguage         = 2025;

    public static final int UserSharingAsking         = 2028;
    public static final int UserSharingAskingConfirm  = 2029;
    public static final int UserSharingRemove         = 2030;
    public static final int UserSharingRemoveConfirm  = 2031;
    public static final int UserSharingAdminTransfer  = 2032;
    public static final int UserSharingAdminTransferConfirm  = 2033;
    public static final int UserSharingAdminGetUserlist       = 2034;

    /**
     * Although declared among the user codes, 3033 falls within DeviceBegin to DeviceEnd, so a
     * range check classifies it as a device code, not a user code.
     */
    public static final int UserMapCtrl               = 3033;

    public static final int UserEnd                 = 2999;//keep user error code end
    /****************************keep user error code end***********************************/



    public static final int NEW_USER_NORMAL_REGISTER     = 180;//新用户注册成功
    public static final int START_SEARCHIP     = 160;//启动搜索


    /**
     * 验证码类型
     */
    public static final int CODE_TYPE_REGISTER_MOBILE = 1;
    public static final int CODE_TYPE_REGISTER_EMAIL = 2;
    public static final int CODE_TYPE_LOGIN_MOBILE = 3;
    public static final int CODE_TYPE_LOGIN_EMAIL = 4;
    public static final int CODE_TYPE_RESET_MOBILE_PWD = 5;
    public static final int CODE_TYPE_RESET_EMAIL_PWD = 6;

    /**
     * Desciption: 地图和MCU传递过程中 传递的 MAP_TYPE定义
     */
    public static final int TYPE_NONE_MAP     = 0;
    public static final int TYPE_GLOBAL_MAP     = 1;
    public static final int TYPE_PATH_MAP     = 2;
    public static final int TYPE_NAVIGATE_MAP     = 3;
    public static final int TYPE_ROBOT_POSITION_INFO     = 4;
    public static final int TYPE_NAVIGATION_LOAD_MAP     = 6;

    /**
     * Description: Get map info from MCU
     */
    public static final int DEVICE_MAP_GLOBAL_DATA     = 4001;
    public static final int DEVICE_MAP_LIDAR_DATA     = 4002;
    public static final int DEVICE_MAP_POSITION_DATA     = 4003;
    public static final int DEVICE_MAP_PATH_DATA     = 4004;
    public static final int DEVICE_MAP_NAVIGATE_DATA     = 4005;
    public static final int DEVICE_MAP_ROBOT_HISTORY     = 4006;

    /**
     * Description: Reset map at App side
     */
    public static final int DEVICE_MAP_RESET     = 4007;
    public static final int DEVICE_COVER_PATH     = 4008;
    public static final int DEVICE_ROBOT_HISTORY_EXT     = 4009;
    public static final int DEVICE_LOCAL_DATA_EXT     = 4010;
    public static final int DEVICE_COVER_PATH_EXT     = 4011;
    public static final int DEVICE_MAP_CHARGE_POSITION    = 4012;
    public static final int DEVICE_MAP_NAVIGATION_POSE = 4013;
    /**
     * Description: 设备的机型
     */
    public static final int DEVICE_TYPE_100 = 1;
    public static final int DEVICE_TYPE_200A = 3;
    public static final int DEVICE_TYPE_200S = 4;
    public static final int DEVICE_TYPE_200 = 2;
    public static final int DEVICE_TYPE_300 = 5;


    /**
     * Description: 设备属性设置索引
     */
    public static final int DEVICE_PARAMS_SET_ECO         = 0;
    public static final int DEVICE_PARAMS_SET_HIGH_PERFORMANCE  = 1;
    public static final int DEVICE_PARAMS_SET_REPEAT     = 2;
    public static final int DEVICE_PARAMS_SET_VOICE             = 3;
    public static final int DEVICE_PARAMS_SET_VOICE_VALUE = 4;
    public static final int DEVICE_PARAMS_SET_BROKEN_VALUE = 5;
    public static final int DEVICE_PARAMS_SET_CARPET_TURBO = 6;
    public static final int DEVICE_PARAMS_SET_HISTORY_MAP = 7;



    /*************** Command code begin ***********************************************************************/

    public static final int MapIdSetVirWallInfo     = 3501;


    public static final int MapIdSetAreaCleanInfo     = 3502;
    public static final int MapIdSetNavigatePositionInfo     = 3503;
    /**
     * At 3500, MapIdPushWorkStatusInfo is lower than the two codes declared above it; together
     * with the codes below, the map command codes cover 3500 to 3508 without gaps.
     */
    public static final int MapIdPushWorkStatusInfo     = 3500;



    /**
     * Description: 历史地图:清除历史地图;设置清扫计划;修改名称;选中历史地图;选择地图计划;
     *
     */
    public static final int MapIdSetClearHistoryMap     = 3504;
    public static final int MapIdSetPlanParams = 3505;
    public static final int MapIdSetNameParams = 3506;
    public static final int MapIdSelectHistoryMapParams = 3507;
    public static final int MapIdSelectMapPlan = 3508;

    /*************** Command code end ************************************************************************/


    public static final int USER_CODE_EXPIRED_OR_NOT_EXISTS = 10011;


    /**
     * This code is declared outside the device block, yet its value 3990 lies within DeviceBegin
     * to DeviceEnd.
     */
    public static final int DeviceTickoutUser = 3990;



    //历史记录的图片
    public static final int RecordBegin               = 50000;
    /**
     * RecordBegin + 1 is a constant expression, so the value is fixed at 50001 at compile time and
     * remains usable as a case label.
     */
    public static final int DeviceGetCleanRecordImage    = RecordBegin + 1;  //根据文件名获取图片
    /**
     * Together with RecordBegin, this marks the 50000 to 59999 span for record codes; 50001 is the
     * only code defined inside it.
     */
    public static final int RecordEnd                   = 59999;

}
