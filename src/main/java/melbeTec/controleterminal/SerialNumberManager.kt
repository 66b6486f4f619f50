/*
 * Produces a device identifier prefixed with the lowercased manufacturer and caches it in memory.
 * A non-empty value read from shared preferences at construction wins. Otherwise serial picks a
 * source by manufacturer and API level, only once because it is lazy, and writes the result back
 * to storedSerial, which turns needsReadPhoneStatePermission false for this instance.
 */
package melbeTec.controleterminal

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings

import futura.android.application.br.ApplicationContext
import futura.android.util.br.FuncoesUteis

import java.util.Locale

@SuppressLint("HardwareIds")
class SerialNumberManager {
    private var storedSerial: String = FuncoesUteis.getStringSharedpreferences("SerialNumberManager")

    val needsReadPhoneStatePermission: Boolean
        get() = if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.P) {
            // True only on API 26 to 28 with nothing stored, the range where the non-Samsung
            // branch calls Build.getSerial, which needs READ_PHONE_STATE.
            if (storedSerial == "") true else false
        } else
            false

    val serial: String by lazy {
        if(storedSerial != ""){
            return@lazy storedSerial
        }
        val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
        var serial: String = if (manufacturer == "samsung") {
            // Samsung: read the serial from system properties, falling back to ril.serialnumber
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java, String::class.java)
            val sysSerial = get.invoke(c, "sys.serialnumber", "Error") as String
            // SystemProperties.get returns the given default "Error" when a key is unset, so
            // ril.serialnumber is tried only in that case.
            if (sysSerial == "Error") get.invoke(c, "ril.serialnumber", "Error") as String else sysSerial
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Settings.Secure.getString(ApplicationContext.get().contentResolver, Settings.Secure.ANDROID_ID)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Build.getSerial()
            } else {
                Build.SERIAL
            }
        }
        serial = "$manufacturer:$serial"
        storedSerial = serial
        serial
    }
}
