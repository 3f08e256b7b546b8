// Stand-in for the SDK's event delivery, not the real thing: one event, holding what it is given.
package com.ironsource.mediationsdk.a;

import org.json.JSONObject;

public class c_2 {
    final int code;
    final long timestamp;
    final JSONObject data;

    public c_2(int code, long timestamp, JSONObject data) {
        this.code = code;
        this.timestamp = timestamp;
        this.data = data;
    }
}
