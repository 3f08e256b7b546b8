// Stand-in for the SDK's event delivery, not the real thing: the rewarded-video and offerwall event manager.
package com.ironsource.mediationsdk.a;

public class h_2 extends b_2 {
    private static final h_2 INSTANCE = new h_2();

    public static h_2 d() {
        return INSTANCE;
    }
}
