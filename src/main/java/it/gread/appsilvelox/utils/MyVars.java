/*
 * App-wide constants and mutable static flags: preference file name, Bluetooth name prefix, timer
 * intervals, version numbers, result codes for parsing and Bluetooth writes, parameter type codes,
 * tab and fragment tags, and bundle keys. The non-final fields are global state shared by any code
 * that reads or writes them. TabFragment sets ACTIVE_TAB, and DEMO gates Bluetooth traffic in
 * SingleParam and TabFragment.
 */
package it.gread.appsilvelox.utils;

public class MyVars {

    public static final String PREFS_NAME = "AppSilmotionPrefFile";

    // bluetooth
    public static final String BLUETOOTH_PREFIX = "Sil E-motion";
    public static final int MONITOR_TIMER_INTERVAL = 1000;
    public static final int PREFIX_FIRMWARE_VERSION = 0;
    public static final int COMPATIBLE_BOOTLOADER_VERSION = 2;
    public static final int SILVELOX_COMPATIBLE_BOOTLOADER_VERSION = 1;
    public static final int COMPATIBLE_FIRMWARE_VERSION = 131073;

    public static final int NR_LAST_ERROR = 10;
    public static final int NR_MONITOR_PARAM = 11;


    /**
     * Not final, unlike the two fixed intervals below, so it can be changed at run time.
     */
    public static int SP_TIMER_INTERVAL = 1000;
    public static final int SP_STANDARD_TIMER_INTERVAL = 1000;
    public static final int SP_BOOTLOADER_TIMER_INTERVAL = 3000;

    /**
     * Parse results, each a distinct code from 0 to 12.
     */
    public static final int SP_PARSE_MIN_SIZE_NOT_REACHED = 0;
    public static final int SP_PARSE_NO_START_CHAR = 1;
    public static final int SP_PARSE_UNCORRECT_LENGHT = 2;
    public static final int SP_PARSE_NO_END_CHAR = 3;
    public static final int SP_PARSE_ERROR_CODE_RECEIVED = 4;
    public static final int SP_PARSE_OK_CODE_RECEIVED = 5;
    public static final int SP_PARSE_OK_DATA_RECEIVED = 6;
    public static final int SP_PARSE_PARAM_NOT_FOUND = 7;
    public static final int SP_PARSE_COUNTER_NOT_FOUND = 8;
    public static final int SP_PARSE_ERROR_WRITE_DURING_MOVING = 9;
    public static final int SP_CRC_ERROR = 10;
    public static final int SP_PARSE_ERROR = 11;
    public static final int SP_PARSE_OK_DATA_RECEIVED_BOOTLOADER = 12;

    // BLE result codes
    public static final int BLE_ERROR = 0;
    /**
     * Result codes for Bluetooth writes.
     */
    public static final int BLE_OK = 1;
    public static final int BLE_WRITE_DURING_MOVING_ERROR = 2;


    // UI
    public static final int PARAM_TYPE_INT = 0;
    /**
     * Parameter type codes, each distinct.
     */
    public static final int PARAM_TYPE_DOUBLE_1 = 1;
    public static final int PARAM_TYPE_DOUBLE_2 = 2;
    public static final int PARAM_TYPE_BOOL = 3;
    public static final int PARAM_TYPE_VALUE = 4;
    public static final int PARAM_TYPE_COMBO = 5;
    public static final int PARAM_TYPE_SERIAL = 6;

    /**
     * Used both as TabHost tab tags and as fragment tags, so each tab's fragment is found by its
     * tab's tag.
     */
    public static final String TAB_MONITORING = "tab_monitoring";
    public static final String TAB_CONFIGURING = "tab_configuring";
    public static final String TAB_ALERT = "tab_alert";

    /**
     * When true, SingleParam sends no writes, and TabFragment neither restarts monitoring nor
     * reads counters.
     */
    public static boolean DEMO = false;
    public static boolean BOOTLOADER = false;
    public static String bootloader_version = "";
    public static boolean FIRST_TIME_TAB = true;
    public static String ACTIVE_FRAG = "no_frag";
    /**
     * Holds one of the TAB_* tags once TabFragment has selected a tab.
     */
    public static String ACTIVE_TAB = "no_tab";

    public static final String FRAG_CONFIGURING = "frag_configuring";
    public static final String FRAG_SINGLE_PARAM = "frag_single_param";
    public static final String FRAG_MULTI_PARAM = "frag_multi_param";

    /**
     * SingleParam reads a char under this key, with '\0' meaning no id.
     */
    public static final String BUNDLE_PARAM_ID = "PARAM_ID";
    public static final String BUNDLE_PHASE_ID = "PHASE_ID";
    public static final String BUNDLE_OPEN_PHASE_FLAG = "OPEN_PHASE_FLAG";

    public static boolean IS_FW_134_137 = false;


    public static final String USERDEFAULT_KEY_USESI = "KeyUseSI";

}
