package com.telsavia.btsignin;

/**
 * Holds one ActivityRoom row. cActNo mirrors the ActNo key column.
 */
public class ActivityRoomData {
    int cActNo;
    String cActCode;
    String cActTitle;
    String cActDate;
    String cStartTime;
    String cEndTime;
    String cActLocation;
    String cCreateDate;
}
