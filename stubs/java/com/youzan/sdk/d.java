// Stand-in for the shop browser SDK (outside code no registry serves): the token data to sync.
package com.youzan.sdk;

import org.json.JSONObject;

public class d {
    public final JSONObject data;

    public d(JSONObject data) {
        this.data = data;
    }
}
