// Stand-in for the SDK's event delivery, not the real thing: an event manager that delivers each
// event by writing "<code> <timestamp> <data JSON>" to android.util.Log at info level, tagged with
// the manager's class simple name.
package com.ironsource.mediationsdk.a;

import android.util.Log;

public abstract class b_2 {
    public void b(c_2 event) {
        Log.i(getClass().getSimpleName(), event.code + " " + event.timestamp + " " + event.data);
    }
}
