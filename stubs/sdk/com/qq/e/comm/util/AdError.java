/*
 * Stand-in for the Tencent GDT ad SDK's AdError (the vendor SDK is not served). Plain: carries the code and
 * message of the "no ad" answer the stand-in NativeAD gives.
 */
package com.qq.e.comm.util;

public class AdError {
    private int errorCode;
    private String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
