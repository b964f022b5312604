/*
 * Gson maps the server's result, message and username JSON keys onto these public fields; absent
 * keys stay null.
 */
package com.syrivan.skitudelibrary.Welcome.pojos;

import com.google.gson.annotations.SerializedName;

public class DefaultJson {


    @SerializedName("result")
    public String result;

    @SerializedName("message")
    public String message;

    @SerializedName("username")
    public String username;

}
