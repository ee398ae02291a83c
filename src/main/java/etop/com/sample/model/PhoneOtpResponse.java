/*
 * Response with a status code, a message and a one-time passcode kept as a string.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class PhoneOtpResponse {
    @SerializedName("statuscode")
    public int statusCode;
    @SerializedName("msg")
    public String msg;
    @SerializedName("phoneOtp")
    public String phoneOtp;
}
