/*
 * Runs blocking HttpURLConnection calls on a pool of background threads and posts each result to
 * the main looper, so callbacks may touch views. post sends JSON and maps the server's envelope
 * into a ResultInfo. downloadImageFile streams a file into a side file and then renames it into
 * place. The two calls share only the timeout, the pool and the main handler.
 */
package cn.elrero.gamesdk.base.network

import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.elrero.gamesdk.base.entity.ResultInfo
import cn.elrero.gamesdk.base.internal.IRequestCallback
import cn.elrero.gamesdk.base.utils.Logger
import org.json.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * HTTP requests of the SDK: JSON posts to the SDK server and file downloads. The work runs on a
 * background thread; every answer is delivered on the main thread.
 */
object VolleyRequest {

    /**
     * Used for both connect and read, so a stalled server fails a call after up to 15 seconds in
     * each phase.
     */
    private const val TIMEOUT_MS = 15_000

    /**
     * A cached pool gives each call an idle thread or a new one, so requests run in parallel and
     * their answers can arrive in any order.
     */
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "qs-request").apply { isDaemon = true } }

    /**
     * Bound to the main looper once, so every callback runs on the main thread, whatever thread
     * made the request.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Posts [body] as JSON to [url]. The server's envelope {"code","msg","data"} becomes a
     * ResultInfo, data as JSON text; a network or parse failure gives code -1 and the reason.
     */
    fun post(context: Context, url: String, body: JSONObject, callback: IRequestCallback) {
        executor.execute {
            val resultInfo = ResultInfo()
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.connectTimeout = TIMEOUT_MS
                    connection.readTimeout = TIMEOUT_MS
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // The body must be written before responseCode is read, since reading the
                    // status completes the request.
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    val status = connection.responseCode
                    // A non-200 status sets only msg; code keeps the value ResultInfo starts with,
                    // and data is left unset.
                    if (status != HttpURLConnection.HTTP_OK) {
                        resultInfo.msg = "HTTP $status"
                    } else {
                        val text = connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
                        val json = JSONObject(text)
                        // Example: {"code":0,"msg":"ok","data":{"id":5}} gives code 0, msg "ok"
                        // and data {"id":5} as text; a missing code gives -1.
                        resultInfo.code = json.optInt("code", -1)
                        resultInfo.msg = json.optString("msg")
                        // A missing key or a JSON null gives an empty string; a string value comes
                        // back as itself, without quotes.
                        resultInfo.data = if (json.isNull("data")) "" else json.get("data").toString()
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // Any exception, including a reply that is not JSON, sets code to -1 and puts the
                // exception text in msg.
                resultInfo.code = -1
                resultInfo.msg = e.toString()
            }
            Logger.d("request $url -> $resultInfo")
            mainHandler.post { callback.onResponse(resultInfo) }
        }
    }

    /**
     * Downloads [url] into [filePath]; answers (0, message) when the file is complete, else a
     * negative code and the reason. A failed download leaves no file behind.
     */
    fun downloadImageFile(context: Context, url: String, filePath: String, callback: (Int, String) -> Unit) {
        executor.execute {
            // code becomes 0 only after the rename succeeds; every other path keeps -1.
            var code = -1
            var msg: String
            val target = File(filePath)
            // Bytes go to this side file first, so the target path receives the file only through
            // the rename after the copy has finished.
            val part = File("$filePath.part")
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = TIMEOUT_MS
                    connection.readTimeout = TIMEOUT_MS
                    val status = connection.responseCode
                    if (status != HttpURLConnection.HTTP_OK) {
                        msg = "HTTP $status"
                    } else {
                        // use closes both streams even when the copy throws, before the side file
                        // is deleted.
                        connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
                        if (part.renameTo(target)) {
                            code = 0
                            msg = "下载成功"
                        } else {
                            msg = "cannot write $filePath"
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                msg = e.toString()
            }
            // After a successful rename the side file is gone and this does nothing; after a
            // failure it removes the partial copy.
            part.delete()
            mainHandler.post { callback.invoke(code, msg) }
        }
    }
}
