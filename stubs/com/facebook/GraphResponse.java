// Stand-in for the Facebook SDK's GraphResponse (com.facebook).
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: responseCode: " + (error == null ? 200 : 400) + ", graphObject: " + graphObject
                + ", error: " + error + "}";
    }
}
