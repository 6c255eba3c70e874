package com.zendeto.configuration;

/**
 * Each constant carries the numeric record code used on the wire. UNDEFINED is -1.
 */
public enum RecordType{
HELTHY_EVENT(0),
LINEAR_MOTION(1),
POWER_MONITOR(2),
MAGNET_MOTION(3),
DOOR_EVENT(4),
IMAGE_EVENT(5),
GPS_EVENT(6),
MOTION_TIME(7),
PING(8),
COMMAND_EXECUTED(9),
ENVIRONMENT(10),
UNDEFINED(-1);

    RecordType(int value){
        this.value = value;
    }

    private int value;

    public int getRecordType(){
        return value;
    }

    /**
     * Accepts 0 through values().length - 2 inclusive. With 12 constants that is 0 to 10. Negative
     * codes, including -1, give false.
     */
    public static Boolean contains(int recordType){
        return (recordType>=0 && recordType < RecordType.values().length - 1)?true:false;
    }

}
