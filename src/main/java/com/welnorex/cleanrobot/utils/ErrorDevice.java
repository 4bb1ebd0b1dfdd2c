/*
 * Lists the fault and state codes a robot can report, as plain int constants, together with a
 * four-level severity scale and a small set of screen status hints. Hardware and operation faults
 * use the 500s, while brush, dust-box, charging and app-driven states use the 2000s and 2100s. The
 * divider comments group codes by topic, not by value, so neighbouring lines are often not
 * consecutive. The severity levels and status hints reuse the same small integers as FAULT_NONE,
 * so the field a value was read from decides which set it belongs to.
 */
package com.welnorex.cleanrobot.utils;

public class ErrorDevice {
    /**
     * The 0 here equals FAULT_TYPE_ERROR and STATUS_NONE, so a zero severity and a zero fault code
     * look identical when compared as bare ints.
     */
    public static final int FAULT_NONE                          = 0x00;

    /**--------------------------硬件自检*********************************/
    public static final int FAULT_HWDRIVER                      = 100;


    /**--------------------------硬件故障*********************************/
    public static final int FAULT_DUSTBOX_NOT_EXIST             = 503;          //尘盒缺失
    /**
     * Across the whole class, each value from 500 to 523 is used exactly once, so the next free
     * value in this series is 524.
     */
    public static final int FAULT_MOPPING_NOT_EXIST             = 522;          //拖盒缺失
    public static final int FAULT_WATER_BOX_NOT_EXIST           = 521;          //水箱缺失
    public static final int FAULT_GEOMAGETISM_STRUCT            = 504;          //地磁故障
    public static final int FAULT_CLIFF_IR_STRUCT               = 509;          //跌落故障
    public static final int FAULT_FOLLOWE_IR_EXCEPTION          = 506;          //沿墙检测器件故障
    public static final int FAULT_BUMPER_STRUCT                 = 510;          //碰撞故障
    public static final int FAULT_BATTERY_TEMPATURE             = 516;          //电池温度异常
    public static final int FAULT_LIDAR_TIME_OUT                = 500;          //激光超时
    /**
     * Per their trailing comments, both 523 here and FAULT_DUSBOX_FULL at 2000 mark a full dust
     * box, so a check that tests only one of them misses the other.
     */
    public static final int FAULT_HANDPPEN_DUST_BOX_FULL        = 523;          //尘盒满


    /**--------------------------电压不足*********************************/
    public static final int FAULT_LOW_START_BATTERY             = 502;          //电量低无法启动
    /**
     * Although it sits under the low-voltage divider, 2103 belongs to the 2100 series that the
     * charging and app-control groups share.
     */
    public static final int FAULT_ROBOT_CHAGING                 = 2103;            //充电中


    /**--------------------------滚刷、边刷故障*********************************/
    public static final int FAULT_BRUSH_LEFT_BLOCK              = 2001;            //左刷故障
    public static final int FAULT_BRUSH_RIGHT_BLOCK             = 2002;            //右刷故障
    public static final int FAULT_ROLL_BRUSH_STALL              = 519;               //滚刷卡死
    public static final int FAULT_SIDE_BRUSH_STALL              = 520;               //边刷卡死


    /**--------------------------尘盒信息*********************************/
    public static final int FAULT_DUSBOX_FULL                   = 2000;             //尘盒满


    /**--------------------------充电信息*********************************/
    public static final int FAULT_BROKEN_CHARING              = 2101;             //中断充电
    public static final int FAULT_ROBOT_CHARGE_FINISH         = 2105;             //充电完成
    public static final int FAULT_WAIT_CHARGE_FINISH          = 518;             //等待充电完成


    /**--------------------------轮子信息*********************************/
    public static final int FAULT_WHEEL_UP                 = 501;             //轮子悬空


    /**
     * Its value 9 lies outside both the 0 to 3 severity scale and the fault code series.
     */
    public static final int FAULT_TYPE_EXTRA                   = 9;
    public static final int FAULT_PUT_MACHINE_DOCK             = 512;             //请将机器放到充电座上


    /**--------------------------APP操作类信息*********************************/
    public static final int FAULT_NO_POWER_PLAN_DIS              = 2003;             //电量不足,计划未执行


    /**--------------------------结合 APP控制的故障*********************************/
    public static final int FAULT_BROKEN_GO_HOME                  = 2100;             //中断回充
    public static final int FAULT_BROKEN_CHARGING_WAIT            = 2106;             //中断充电等待
    public static final int FAULT_ROBOT_USER_GO_HOME              = 2104;             //用户控制回充
    public static final int FAULT_ROBOT_GLOBAL_GO_HOME             = 2102;             //全局回充
    public static final int FAULT_GLOBAL_APPOINT_CLEAN             = 2107;             //全局清扫 Or 指哪扫哪
    public static final int FAULT_ROBOT_RELOCALITION_ING           = 2108;             //重定位中
    public static final int FAULT_ROBOT_REPEAT_CLEAN_ING           = 2109;             //重复清扫
    public static final int FAULT_ROBOT_SELF_CHECK_ING             = 2110;             //自检检测中
    public static final int FAULT_DOCK_CLIP_EXCEPTION              = 515;             //充电触点连接故障

    public static final int FAULT_NAVIGATION_FAILED              = 513;             //导航失败
    public static final int FAULT_ESCAPE_FAILED                  = 514;             //脱困失败
    public static final int FAULT_GO_DOCK_FAILED                 = 511;             //回充失败
    public static final int FAULT_START_DOCK_FAILED              = 505;             //从充电座启动失败
    public static final int FAULT_RELOCALIZATION_FAILED          = 507;             //重定位失败
    public static final int FAULT_SLOPE_START_FAILED             = 508;             //斜坡启动失败
    public static final int FAULT_SYSTEM_UPGRADE             = 517;             //系统升级中

    /**--------------------------故障消息等级*********************************/
    public static final int FAULT_TYPE_ERROR                     = 0x00;
    public static final int FAULT_TYPE_EXCEPTION                 = 0x01;
    public static final int FAULT_TYPE_WARNING                   = 0x02;
    public static final int FAULT_TYPE_STATUS                    = 0x03;

    /**--------------------------状态提示*********************************/
    public static final int STATUS_NONE = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_AREA_EDIT_TIP = 2;
    public static final int STATUS_WALL_EDIT_TIP = 3;
}
