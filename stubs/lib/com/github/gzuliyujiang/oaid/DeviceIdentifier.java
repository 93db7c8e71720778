// Stand-in for the OAID library (com.github.gzuliyujiang.oaid), which no registry serves.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public final class DeviceIdentifier {

    /** The real library prepares the device's id services here; this stand-in has none to prepare. */
    public static void register(Application application) {
    }
}
