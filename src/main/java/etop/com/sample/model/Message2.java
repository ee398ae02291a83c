/*
 * Holds one message's id, title, description read from "messageDec" and two dates, plus an
 * unannotated selected flag that starts false and that Gson binds by its own name.
 */
package etop.com.sample.model;

import com.google.gson.annotations.SerializedName;

public class Message2{

    @SerializedName("id")
    public String messageId;
    @SerializedName("messageTitle")
    public String messageTitle;
    @SerializedName("messageDec")
    public String messageDescription;
    @SerializedName("modifiedDate")
    public String modifiedDate;
    @SerializedName("message_date")
    public String messageDate;


    public boolean selected;

}
