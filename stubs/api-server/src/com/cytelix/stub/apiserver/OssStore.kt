/*
 * Stand-in for Aliyun OSS (the object store the app uploads to with com.aliyun.dpa:oss-android-sdk) and for the
 * API server's STS token endpoints that point the SDK at it. Objects live in Store.objects under "bucket/key";
 * the SDK addresses an IP endpoint path-style: /<bucket>/<key>.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonObject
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
                addProperty("endPoint", Store.base)
                addProperty("bucketName", BUCKET)
                addProperty("accessKeySecret", t.get("AccessKeySecret").asString)
                addProperty("uploadDomain", Store.base + "/" + BUCKET + "/")
                addProperty("objectKey", t.get("FileName").asString)
                addProperty("expiration", t.get("Expiration").asString)
            })
        }
        prefix("/$BUCKET/") { c -> objectCall(c) }
    }

    /** A fresh token: credentials made up per token (the store checks no signature), the endpoint this server. */
    private fun stsToken(c: Call): JsonObject {
        val fileType = c.int("fileType")
        val upload = c.str("uploadId")?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString()
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
        return JsonObject().apply {
            add("Hosts", gson.toJsonTree(listOf(Store.base)))
            addProperty("FileName", "upload/${c.int("type")}/${UUID.randomUUID()}.${extensions[fileType] ?: "bin"}")
            addProperty("Expiration", iso.format(Date(System.currentTimeMillis() + 3600_000)))
            addProperty("Upload", upload)
            addProperty("Host", Store.base)
            addProperty("SecurityToken", UUID.randomUUID().toString())
            addProperty("Bucket", BUCKET)
            addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""))
            addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""))
        }
    }

    /** The object URL the app can fetch after an upload. */
    fun url(key: String) = "${Store.base}/$BUCKET/$key"

    private fun objectCall(c: Call): Reply {
        val key = c.path.removePrefix("/")
        val uploadId = c.query["uploadId"]
        return when {
            c.method == "PUT" && uploadId != null -> {
                val part = c.query["partNumber"]!!.toInt()
                uploads[uploadId]?.put(part, c.body) ?: return ossError(404, "NoSuchUpload")
                Reply(200, "application/xml", ByteArray(0), mapOf("ETag" to etag(c.body)))
            }
            c.method == "PUT" -> {
                Store.objects[key] = c.body
                Reply(200, "application/xml", ByteArray(0), mapOf("ETag" to etag(c.body)))
            }
            c.method == "POST" && c.query.containsKey("uploads") -> {
                val id = UUID.randomUUID().toString().replace("-", "")
                uploads[id] = ConcurrentHashMap()
                xml("InitiateMultipartUploadResult", "<Bucket>$BUCKET</Bucket><Key>${bucketKey(key)}</Key><UploadId>$id</UploadId>")
            }
            c.method == "POST" && uploadId != null -> {
                val parts = uploads.remove(uploadId) ?: return ossError(404, "NoSuchUpload")
                val bytes = parts.toSortedMap().values.fold(ByteArray(0)) { a, b -> a + b }
                Store.objects[key] = bytes
                xml("CompleteMultipartUploadResult",
                    "<Location>${url(bucketKey(key))}</Location><Bucket>$BUCKET</Bucket><Key>${bucketKey(key)}</Key><ETag>${etag(bytes)}</ETag>")
            }
            c.method == "GET" && uploadId != null -> {
                val parts = uploads[uploadId] ?: return ossError(404, "NoSuchUpload")
                xml("ListPartsResult", "<Bucket>$BUCKET</Bucket><Key>${bucketKey(key)}</Key><UploadId>$uploadId</UploadId><IsTruncated>false</IsTruncated>" +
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

    private fun bucketKey(key: String) = key.removePrefix("$BUCKET/")

    private fun etag(b: ByteArray) = "\"" + MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02X".format(it) } + "\""

    private fun xml(root: String, inner: String) =
        Reply(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><$root>$inner</$root>".toByteArray(),
            mapOf("x-oss-request-id" to UUID.randomUUID().toString()))

    private fun ossError(status: Int, code: String) =
        Reply(status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>$code</Code><Message>$code</Message></Error>".toByteArray(),
            mapOf("x-oss-request-id" to UUID.randomUUID().toString()))
}
