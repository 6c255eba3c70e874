package com.zendeto.configuration;

/**
 * Commands of the smart device protocol. Each constant carries the one-byte id that starts the
 * GATT write and that remote commands from the server carry in their first byte. The ids of
 * CURRENT_TIME, EVENT_COUNT, READ_CONFIGURATION_PARAMETER, READ_GYROSCOPE_DATA,
 * READ_CAMERA_SETTING, READ_CAMERA2_SETTING, READ_EDDYSTONE and READ_GLOBAL_TX_POWER are the ones
 * UploadDataService logs for them; the others take the free ids of the same range. 255 is never
 * used, since a command byte of -1 matches no command.
 */
public enum Commands {
    SET_VALIDATE_PASSWORD(128),
    FIRMWARE_DETAIL(129),
    CURRENT_TIME(130),
    SET_REAL_TIME_CLOCK(131),
    FETCH_DATA(132),
    CURRENT_SENSOR_DATA(133),
    EVENT_COUNT(134),
    ERASE_EVENT_DATA(135),
    LATEST_N_EVENTS(136),
    READ_AVAILABLE_UNREAD_EVENT(137),
    READ_OLDEST_N_EVENT(138),
    READ_CONFIGURATION_PARAMETER(139),
    MODIFY_LAST_READ_EVENT_INDEX(140),
    SOUND_BUZZER(141),
    RESTART_DEVICE(142),
    RESET_DEVICE(143),
    READ_GYROSCOPE_DATA(144),
    READ_CAMERA_SETTING(145),
    SET_DEVICE_IN_DFU(146),
    DFU(147),
    STM_DFU(148),
    SET_STANDBY_MODE(149),
    READ_CAMERA2_SETTING(150),
    SET_DEEP_SLEEP(151),
    SET_MAJOR_MINOR_VERSION(152),
    TAKE_PICTURE(153),
    ENABLE_TAKE_PICTURE(154),
    READ_IMAGE_DATA(155),
    READ_IMAGE_FILE_TABLE(156),
    READ_EDDYSTONE(157),
    READ_GLOBAL_TX_POWER(158),
    READ_IMAGE_SPECIFIC_SEQUENCE(159),
    READ_ENERGY_SAVING_VALUE(160),
    SET_ENERGY_METER_CALIBRATION(161),
    READ_ENERGY_METER_ALL_PARAMETER(162),
    READ_ALL_PROGRAMMING_PARAMETERS(163),
    GET_DISTANCE(164),
    READ_WATER_METER_CONFIG(165),
    GET_SH_APN(166),
    SET_SH_APN(167),
    READ_DIAGNOSTIC_PARAMETER(168),
    GET_SERIAL_NUMBER_OF_DEVICE(169),
    // Status rows the app reports from the advertisement; they are never sent to a device.
    READ_STANDBY_STATUS(170),
    READ_TAKE_PICTURE_STATUS(171);

    private final int value;

    Commands(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public byte getByte() {
        return (byte) value;
    }
}
