/*
 * Holds shared string constants for validation logging, failure status, response codes and screen
 * action names.
 */
package com.renvaren.imps.utils;

public class ValidationConstants {

    public static String validationTag = "VAL";
    public static String validationFailMessage = "Validation Fail";
    public static String failStatus = "FAIL";

    /**
     * noResponseCode and callFailedCode hold the same value, so a comparison against either one
     * matches both.
     */
    public static String noResponseCode="NW91";
    public static String callFailedCode="NW91";
    public static String closeDialogCode="CD";

    //Actions
    public static String backAction="BACK";

    public static String registerAction="Register";

    public static String loginAction="Login";

}
