// Stand-in for the SDK's event delivery, not the real thing: the interstitial event manager.
package com.ironsource.mediationsdk.a;

public class d_2 extends b_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 d() {
        return INSTANCE;
    }
}
