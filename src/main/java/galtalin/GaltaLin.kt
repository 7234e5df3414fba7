/*
 * Writes a small JSON log row under the database lock, then starts the collect-and-send service on
 * every call, and returns the service unchanged so calls can be wrapped inline.
 */
package galtalin

import android.content.ContentValues
import android.content.Intent
import app.nng.NNG
import com.navercorp.nng.android.sdk.statics.jackpot.GaltaLinCollectSendService
import database.JackpotLogDatabase
import json.JsonUtil

object GaltaLin {
    /**
     * Records one Jackpot log entry for a call through [service] (a row holding a JSON object, status
     * 0), starts the send service, and hands the service back.
     */
    fun <T : Any> log(service: T): T {
        val entry = mapOf(
            "api" to (service.javaClass.interfaces.firstOrNull() ?: service.javaClass).simpleName,
            "time" to System.currentTimeMillis()
        )
        val values = ContentValues()
        values.put("log", JsonUtil.gson.toJson(entry))
        values.put("status", 0)
        val db = JackpotLogDatabase.instance
        synchronized(db.lock) {
            db.helper.writableDatabase.insert("galtalin_table", null, values)
        }
        NNG.context.startService(Intent(NNG.context, GaltaLinCollectSendService::class.java))
        return service
    }
}
