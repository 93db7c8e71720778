// Stand-in for the OAID library (com.github.gzuliyujiang.oaid), which no registry serves. A device's
// advertising id can't be read here: this answers with an id made once for this install.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        SharedPreferences prefs = context.getSharedPreferences("oaid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        getter.onOAIDGetComplete(oaid);
    }
}
