/*
 * Parses the login reply: a status code, a message and a list of UserData records, each holding
 * device, app, contact and account strings for one user. The constructor seeds data with an empty
 * list, which Gson keeps when the reply has no "data" key, because Gson builds the object through
 * the no-argument constructor before filling fields.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResponse {

    @SerializedName("statuscode")
    public int statusCode;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public ArrayList<UserData> data;

    /**
     * With the empty list in place, code that iterates data after parsing sees zero users instead
     * of null when the key is absent; an explicit "data": null in the reply still overwrites it
     * with null.
     */
    public LoginResponse(){

        data = new ArrayList<>();
    }


    @Override
    public String toString() {
        return "LoginModel{" +
                "statuscode=" + statusCode +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * All of its fields are Strings bound to JSON keys, and each stays null when its key is
     * absent.
     */
    public class UserData {

        /**
         * dev_id and deviceId are separate keys read into separate fields; uid goes to userId and
         * name goes to userName.
         */
        @SerializedName("dev_id")
        public String devId;
        @SerializedName("uid")
        public String userId;
        @SerializedName("serial_number")
        public String serialNumber;
        @SerializedName("firmware_version")
        public String firmwareVersion;
        @SerializedName("car_model")
        public String carModel;
        @SerializedName("city")
        public String city;
        @SerializedName("deviceId")
        public String deviceId;
        @SerializedName("app_version")
        public String appVersion;
        @SerializedName("deviceFcmToken")
        public String deviceFcmToken;
        @SerializedName("deviceType")
        public String deviceType;
        @SerializedName("deviceCountry")
        public String deviceCountry;
        @SerializedName("deviceModel")
        public String deviceModel;
        @SerializedName("devicePush")
        public String devicePush;
        @SerializedName("os")
        public String os;
        @SerializedName("authToken")
        public String authToken;
        @SerializedName("name")
        public String userName;
        @SerializedName("email")
        public String email;
        /**
         * countryCode and iso_code are separate keys; toString prints the second one as isoCode.
         */
        @SerializedName("countryCode")
        public String countryCode;
        @SerializedName("iso_code")
        public String isoCode;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("createdDate")
        public String createdDate;
        @SerializedName("modifiedDate")
        public String modifiedDate;
        /** The push channel the app subscribes to, and the OTA file the account may download. */
        @SerializedName("channelId")
        public String channelId;
        @SerializedName("otaFile")
        public String otaFile;
        @SerializedName("accountKey")
        public String accountKey;

        /**
         * Prints the device and profile fields under their JSON-style labels but leaves out email,
         * channelId, otaFile and accountKey, which are still parsed.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "dev_id='" + devId + '\'' +
                    ", uid='" + userId + '\'' +
                    ", serialNumber='" + serialNumber + '\'' +
                    ", firmwareVersion='" + firmwareVersion + '\'' +
                    ", carModel='" + carModel + '\'' +
                    ", city='" + city + '\'' +
                    ", deviceId='" + deviceId + '\'' +
                    ", app_version='" + appVersion + '\'' +
                    ", deviceFcmToken='" + deviceFcmToken + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", deviceCountry='" + deviceCountry + '\'' +
                    ", deviceModel='" + deviceModel + '\'' +
                    ", devicePush='" + devicePush + '\'' +
                    ", os='" + os + '\'' +
                    ", authToken='" + authToken + '\'' +
                    ", name='" + userName + '\'' +
                    ", countryCode='" + countryCode + '\'' +
                    ", isoCode='" + isoCode + '\'' +
                    ", mobile='" + mobile + '\'' +
                    ", createdDate='" + createdDate + '\'' +
                    ", modifiedDate='" + modifiedDate + '\'' +
                    '}';
        }
    }

}
