/*
 * Stand-in for Aliyun OSS (the object store the app uploads to with com.aliyun.dpa:oss-android-sdk) and for the
 * API server's STS token endpoints that point the SDK at it. The endpoint handed out is http://localhost:<port>:
 * for a host that is neither an OSS host nor an IP the SDK sends /<key> (a bucket's own domain; for an IP it
 * would want ClientConfiguration.ipWithHeader, which the app doesn't set). Keys are "oss/...", held in
 * Store.objects. The SDK reads response headers by exact name ("Content-Type", "ETag"), which the JDK HttpServer
 * rewrites ("Content-type"), so the SDK's endpoint is a small plain-socket HTTP/1.1 listener of its own
 * ([serve]); the API port serves the objects too (GET), for the app to show them.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonObject
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object OssStore {
    const val BUCKET = "stand-in-bucket"

    /** uploadId -> partNumber -> bytes, for multipart uploads in progress */
    private val uploads = ConcurrentHashMap<String, ConcurrentHashMap<Int, ByteArray>>()

    private val extensions = mapOf(1 to "jpg", 2 to "mp4", 3 to "mp3", 4 to "file", 5 to "gif")

    fun register(r: Routes): Unit = with(r) {
        // STS tokens (OssStsToken): by Retrofit (form POST) and by the SDK's OSSAuthCredentialsProvider (GET + query)
        on(listOf(LONG + "oss/getStsToken", LONG + "oss/producevideo/getStsToken")) { c -> ok(stsToken(c)) }
        // OssToken (getOssClient)
        on(LONG + "oss/getOssTempToken") { c ->
            val t = stsToken(c)
            ok(JsonObject().apply {
                addProperty("accessKeyId", t.get("AccessKeyId").asString)
                addProperty("securityToken", t.get("SecurityToken").asString)
                addProperty("endPoint", endpoint())
                addProperty("bucketName", BUCKET)
                addProperty("accessKeySecret", t.get("AccessKeySecret").asString)
                addProperty("uploadDomain", endpoint() + "/")
                addProperty("objectKey", t.get("FileName").asString)
                addProperty("expiration", t.get("Expiration").asString)
            })
        }
        prefix("/oss/") { c -> objectCall(c) }
    }

    /** A fresh token: credentials made up per token (the store checks no signature), the endpoint this server. */
    private fun stsToken(c: Call): JsonObject {
        val fileType = c.int("fileType")
        val upload = c.str("uploadId")?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
        return JsonObject().apply {
            add("Hosts", gson.toJsonTree(listOf(endpoint())))
            addProperty("FileName", "oss/${c.int("type")}/${UUID.randomUUID()}.${extensions[fileType] ?: "bin"}")
            addProperty("Expiration", iso.format(Date(System.currentTimeMillis() + 3600_000)))
            addProperty("Upload", upload)
            addProperty("Host", endpoint())
            addProperty("SecurityToken", UUID.randomUUID().toString())
            addProperty("Bucket", BUCKET)
            addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""))
            addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""))
        }
    }

    private var port = 0

    /** The OSS endpoint handed out: the object store's own port under the name localhost. */
    fun endpoint() = "http://localhost:$port"

    /** Opens the object store's port; each request is answered from [routes] like the API port's. */
    fun listen(routes: Routes) {
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        port = socket.localPort
        Thread({
            while (true) {
                val s = socket.accept()
                Thread({ s.use { serve(it, routes) } }, "oss-store").apply { isDaemon = true }.start()
            }
        }, "oss-store-accept").apply { isDaemon = true }.start()
    }

    /** One request a connection (answered with Connection: close); headers written with their names as given. */
    private fun serve(s: Socket, routes: Routes) {
        val inp = BufferedInputStream(s.getInputStream())
        val request = line(inp)?.split(' ') ?: return
        val headers = HashMap<String, String>()
        while (true) {
            val h = line(inp) ?: return
            if (h.isEmpty()) break
            headers[h.substringBefore(':').trim().lowercase()] = h.substringAfter(':').trim()
        }
        val body = when {
            headers["transfer-encoding"]?.contains("chunked") == true -> ByteArrayOutputStream().also { out ->
                while (true) {
                    val n = line(inp)!!.substringBefore(';').trim().toInt(16)
                    if (n == 0) { line(inp); break }
                    out.write(inp.readNBytes(n)); line(inp)
                }
            }.toByteArray()
            else -> inp.readNBytes(headers["content-length"]?.toInt() ?: 0)
        }
        val uri = URI(request[1])
        val call = Call(request[0], uri.path, Call.parseForm(uri.rawQuery), emptyMap(), body, headers)
        val reply = routes.find(call.path)?.invoke(call) ?: ossError(404, "NoSuchKey")
        val head = StringBuilder("HTTP/1.1 ${reply.status} OK\r\n")
        (reply.headers + mapOf("Content-Type" to reply.contentType, "Content-Length" to "${reply.body.size}", "Connection" to "close"))
            .forEach { (k, v) -> head.append("$k: $v\r\n") }
        s.getOutputStream().apply { write(head.append("\r\n").toString().toByteArray()); if (call.method != "HEAD") write(reply.body); flush() }
    }

    private fun line(inp: InputStream): String? {
        val b = ByteArrayOutputStream()
        while (true) {
            val c = inp.read()
            if (c < 0) return if (b.size() == 0) null else b.toString(Charsets.UTF_8)
            if (c == '\n'.code) return b.toString(Charsets.UTF_8).trimEnd('\r')
            b.write(c)
        }
    }

    /** The object URL the app can fetch after an upload. */
    fun url(key: String) = "${Store.base}/$key"

    /**
     * While above 0, each upload of bytes (PUT of an object or a part) is answered 503 and the count goes down: a
     * test's failing store. Starting and completing a multipart upload still answer, so the app's part failures run.
     */
    @Volatile
    var failingWrites = 0

    private fun objectCall(c: Call): Reply {
        val key = c.path.removePrefix("/")
        val uploadId = c.query["uploadId"]
        if (c.method == "PUT" && failingWrites > 0) {
            failingWrites--
            return ossError(503, "ServiceUnavailable")
        }
        return when {
            c.method == "PUT" && uploadId != null -> {
                val part = c.query["partNumber"]!!.toInt()
                val parts = uploads[uploadId] ?: return ossError(404, "NoSuchUpload")
                parts[part] = c.body
                Reply(200, "application/xml", ByteArray(0), mapOf("ETag" to etag(c.body)))
            }
            // A plain PUT stores the body whatever its Content-MD5 header says, where OSS checks
            // that header when it is sent and refuses a body that does not match it.
            c.method == "PUT" -> {
                Store.objects[key] = c.body
                Reply(200, "application/xml", ByteArray(0), mapOf("ETag" to etag(c.body)))
            }
            c.method == "POST" && c.query.containsKey("uploads") -> {
                val id = UUID.randomUUID().toString().replace("-", "")
                uploads[id] = ConcurrentHashMap()
                xml("InitiateMultipartUploadResult", "<Bucket>$BUCKET</Bucket><Key>$key</Key><UploadId>$id</UploadId>")
            }
            // Completing a multipart upload ignores the request body and joins every stored part
            // in part-number order. OSS reads the part list (numbers and ETags) from that XML body
            // and checks it. OSS also refuses any part other than the last that is under its
            // minimum part size, which no code here checks.
            c.method == "POST" && uploadId != null -> {
                val parts = uploads.remove(uploadId) ?: return ossError(404, "NoSuchUpload")
                val bytes = parts.toSortedMap().values.fold(ByteArray(0)) { a, b -> a + b }
                Store.objects[key] = bytes
                // The ETag here is the MD5 of the joined bytes, in the same form as a plain PUT's.
                // OSS gives a multipart object an ETag that is not the MD5 of its content.
                xml("CompleteMultipartUploadResult",
                    "<Location>${url(key)}</Location><Bucket>$BUCKET</Bucket><Key>$key</Key><ETag>${etag(bytes)}</ETag>")
            }
            c.method == "GET" && uploadId != null -> {
                val parts = uploads[uploadId] ?: return ossError(404, "NoSuchUpload")
                xml("ListPartsResult", "<Bucket>$BUCKET</Bucket><Key>$key</Key><UploadId>$uploadId</UploadId><IsTruncated>false</IsTruncated>" +
                        parts.toSortedMap().entries.joinToString("") {
                            "<Part><PartNumber>${it.key}</PartNumber><ETag>${etag(it.value)}</ETag><Size>${it.value.size}</Size></Part>"
                        })
            }
            c.method == "DELETE" && uploadId != null -> { uploads.remove(uploadId); Reply(204, "application/xml", ByteArray(0)) }
            c.method == "DELETE" -> { Store.objects.remove(key); Reply(204, "application/xml", ByteArray(0)) }
            c.method == "GET" || c.method == "HEAD" -> {
                val bytes = Store.objects[key] ?: return ossError(404, "NoSuchKey")
                Media.bytesReply(c, bytes, "application/octet-stream").let {
                    Reply(it.status, it.contentType, it.body, it.headers + ("ETag" to etag(bytes)))
                }
            }
            else -> ossError(400, "InvalidRequest")
        }
    }

    private fun etag(b: ByteArray) = "\"" + MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02X".format(it) } + "\""

    private fun xml(root: String, inner: String) =
        Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><$root>$inner</$root>".toByteArray(),
            mapOf("x-oss-request-id" to UUID.randomUUID().toString()))

    private fun ossError(status: Int, code: String) =
        Reply(status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$code</Message></Error>".toByteArray(),
            mapOf("x-oss-request-id" to UUID.randomUUID().toString()))
}
