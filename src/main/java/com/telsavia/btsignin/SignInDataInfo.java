/*
 * Plain holder whose fields mirror the columns of the SignInData table.
 */
package com.telsavia.btsignin;

public class SignInDataInfo {
    int cSDNo;
    String cSignInID;
    String cActCode;
    String cUserInfo;
    String cBtAddress;
    String cSignInDateTime;
}
