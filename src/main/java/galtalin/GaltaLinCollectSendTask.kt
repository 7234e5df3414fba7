/*
 * Drains the galtalin_table queue of JSON logs and uploads them in one request. Under the database
 * lock it reads every row, marks each with status 1 and parses its log into a map. All maps are
 * sent together with GaltaLinHelper's common params to the base path it chooses. On a successful
 * response, every status-1 row is deleted under the lock again. The callback receives taskId once
 * the attempt ends, including when nothing was queued or the request threw. run only delegates to
 * sendPendingLogs.
 */
package galtalin

import android.content.ContentValues
import android.content.Context
import com.navercorp.nng.android.sdk.statics.jackpot.GaltaLinCollectSendService
import logging.Logger
import app.registry.ServiceRegistry
import app.servicekey.JackpotSendServiceKey
import model.JackpotLogSender
import database.JackpotLogDatabase
import database.JackpotLogListType
import api.JackpotSendService
import json.JsonUtil

/**
 * taskId is only handed back through callback so the caller can tell which task finished; a null
 * callback means no one is notified.
 */
class GaltaLinCollectSendTask(
    context: Context,
    var taskId: Long,
    var callback: GaltaLinCollectSendService.SendCallback?
) :
    Runnable {
    var sendCount = 0
    private fun sendPendingLogs() {
        val db = JackpotLogDatabase.instance
        val galtaLinList: MutableList<Map<String, Any>> = ArrayList()
        // The lock covers both the read and the status updates, so reading and marking happen as
        // one step against other code synchronized on db.lock.
        synchronized(db.lock) {
            val readableDatabase = db.helper.readableDatabase
            val writableDatabase = db.helper.writableDatabase
            val cursor = readableDatabase.query(
                "galtalin_table", db.columns, null, null, null, null, db.orderBy
            )
            try {
                while (cursor.moveToNext()) {
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    val log = cursor.getString(cursor.getColumnIndexOrThrow("log"))
                    JackpotLogDatabase.logger.info("jackpotdb selectSendingLogs select data: _id=$id, log=$log")
                    // mark the row as being sent
                    val values = ContentValues()
                    values.put("status", 1)
                    writableDatabase.update("galtalin_table", values, "_id LIKE ?", arrayOf(id.toString()))
                    // Each log string is parsed with JackpotLogListType's type and cast to a map;
                    // a row that fails to parse throws out of this method, leaving later rows
                    // neither marked nor collected.
                    val logMap = JsonUtil.gson.fromJson<Any>(
                        log,
                        JackpotLogListType().type
                    ) as Map<String, Any>
                    galtaLinList.add(logMap)
                }
            } finally {
                // The cursor and both database handles are closed while the lock is still held,
                // also when a row fails to parse.
                cursor.close()
                readableDatabase.close()
                writableDatabase.close()
            }
        }
        // An empty list means nothing was queued, so no request is made.
        if (!galtaLinList.isEmpty()) {
            val service = ServiceRegistry.getInstance().lookup(
                JackpotSendService::class.java, JackpotSendServiceKey.JACKPOT
            )
            // All collected logs share one body; for example, three rows become a list of three
            // maps beside one params map.
            val body = JackpotLogSender(GaltaLinHelper.buildCommonParams(), galtaLinList)
            val basePath = GaltaLinHelper.getBasePath()
            try {
                // Sent rows are deleted; after a failure they stay marked and are read again by the
                // next send.
                if (service.send(basePath, body).execute().isSuccessful) {
                    synchronized(db.lock) {
                        db.helper.writableDatabase.delete("galtalin_table", "status = ?", arrayOf("1"))
                    }
                }
            } catch (e: Exception) {
                // Request errors are logged and swallowed, so run does not throw for a failed
                // send.
                logger.logError(e)
            } finally {
                // The callback fires here after a success, an unsuccessful response or an
                // exception alike.
                callback?.onSendCompleted(taskId)
            }
        } else {
            logger.info("GaltaLin Size = 0")
            callback?.onSendCompleted(taskId)
        }
    }

    override fun run() {
        sendPendingLogs()
    }

    companion object {
        val logger = Logger.getLogger("GaltaLinCollectSendTask")
    }
}
