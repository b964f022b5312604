/*
 * Gson target for login and registration replies. result and message report the outcome, while
 * username, pass, fullname and sessionid carry account data; absent keys stay null.
 */
package com.syrivan.skitudelibrary.Welcome.pojos;

import com.google.gson.annotations.SerializedName;

public class UserJson {


    @SerializedName("result")
    public String result;

    @SerializedName("username")
    public String username;

    @SerializedName("pass")
    public String pass;

    @SerializedName("fullname")
    public String fullname;

    @SerializedName("sessionid")
    public String sessionid;

    @SerializedName("message")
    public String message;
}
