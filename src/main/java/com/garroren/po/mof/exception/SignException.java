/*
 * Signing failure exception that passes its error code, message and optional cause straight to
 * BaseException's matching constructors, adding no state of its own.
 */
package com.garroren.po.mof.exception;

public class SignException extends BaseException {

    public SignException(String errorCode, String errMsg, Throwable cause) {
        super(errorCode, errMsg, cause);
    }

    private static final long serialVersionUID = 4220860310658309212L;

    public  SignException(String errorCode, String errorMsg) {
        super( errorCode,errorMsg);
    }
    public  SignException(String errorCode) {
        super(errorCode);
    }

}
