/*
 * Uploads one local file as a draft material and returns the server's material record. Subclasses
 * supply the path and metadata. call() first asks the server for a material with the same Base64
 * MD5 and reuses it if one exists. Otherwise it fetches an STS token, puts the file to object
 * storage and registers it with saveMaterial. On either path the returned material is saved
 * through OssMaterialModel against the file. Each request passes through checkResponseAvailable,
 * which turns HTTP or business failures into IllegalStateException.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.common.upload.getStsClient
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.OssMaterial
import com.cytelix.piaoquanvideoplus.videocreate.db.OssMaterialModel
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable

abstract class DraftUploadTask(private val createApi: CreateApi) : Callable<OssMaterial> {

    companion object {
        const val TAG = "DraftMaterialUploadTask"
    }

    abstract val localPath: String?
    abstract val materialType: String
    abstract val materialSource: Int
    abstract val width: Int
    abstract val height: Int
    abstract val duration: Long
    abstract val fileType: Int

    /**
     * The getter may throw IOException, which call() lets through. It is read only on the
     * fresh-upload path, not when an existing material is reused.
     */
    @get:Throws(IOException::class)
    abstract val frameNumber: Int

    @Throws(ClientException::class, ServiceException::class, IOException::class)
    override fun call(): OssMaterial {
        // Null or blank paths are rejected before any request, so the later localPath!! calls
        // cannot fail.
        if (localPath.isNullOrBlank()) {
            throw IllegalStateException("file path is blank")
        }
        File(localPath).also {
            if (!it.exists()) {
                throw IllegalStateException("file $localPath not exist.")
            }
        }

        // This hash is used both for the lookup below and as contentMd5 when saving, so a later
        // upload of identical bytes can be matched by the lookup.
        val fileMd5 = BinaryUtil.calculateBase64Md5(localPath)

        var coreResponse =
            createApi.syncGetMaterialByContentMd5(fileMd5).execute()
        // Non-null data means the content is already known, so the upload is skipped and that
        // material is cached locally and returned. Null data falls through to a fresh upload.
        checkResponseAvailable(coreResponse, "GetMaterialByContentMd5")?.also {
            val execute = OssMaterialModel.save(it.materialId, it.materialType, File(localPath))
            LogUtils.d(TAG, "ossMaterial save ret:$execute")
            return it
        }
        val responseStsToken =
            createApi.syncGetCreateStsToken(type = 1, fileType).execute()

        // A missing token is fatal because the bucket and object key come only from it.
        val ossStsToken = checkResponseAvailable(responseStsToken, "GetCreateStsToken")
            ?: throw IllegalStateException("oss-sts-token is null")

        val getStsClient = getStsClient(
            ossStsToken,
            "https://api.example/longvideoapi/oss/producevideo/getStsToken?"
        )
        val putObjectRequest =
            PutObjectRequest(
                ossStsToken.bucket,
                ossStsToken.fileName,
                localPath
            )
        LogUtils.d(TAG, "uploader  $localPath")
        // putObject blocks until the upload ends and throws ClientException or ServiceException on
        // failure. call() propagates these, so saveMaterial runs only after a successful put.
        getStsClient.putObject(putObjectRequest)
        // Registers the stored object under ossStsToken.fileName with the subclass metadata. Name
        // and extension become empty strings when FileUtils returns null.
        val saveMaterial = createApi.saveMaterial(
            materialType = materialType,
            materialSource = materialSource,
            name = FileUtils.getFileName(localPath!!).orEmpty(),
            fileExtension = FileUtils.getFileExtension(localPath!!).orEmpty(),
            contentMd5 = fileMd5,
            width = width,
            height = height,
            duration = duration,
            ossObjectKey = ossStsToken.fileName,
            frameNumber = frameNumber
        ).execute()
        // Unlike the lookup, null data here is an error, because the file has already been
        // uploaded and a material record is required.
        return checkResponseAvailable(saveMaterial, "saveMaterial")?.let {
            val execute = OssMaterialModel.save(
                it.materialId,
                it.materialType,
                File(localPath)
            )
            LogUtils.d(
                TAG,
                "ossMaterial save ret:$execute"
            )
            it
        } ?: throw IllegalStateException("saveMaterial return null")
    }

    /**
     * Returns data only when the HTTP code is exactly 200, the body is present and isOk holds.
     * Every other case throws IllegalStateException naming requestSign. A null return therefore
     * means the call succeeded but carried no data.
     */
    private fun <T> checkResponseAvailable(
        response: Response<CoreResponse<T>>,
        requestSign: String
    ): T? {
        response.code().also {
            if (it != 200) {
                throw IllegalStateException("$requestSign response http code = $it")
            }
        }

        val coreResponse: CoreResponse<T> =
            response.body()
                ?: throw IllegalStateException("$requestSign response is null")

        if (!coreResponse.isOk) {
            throw IllegalStateException("$requestSign coreResponse code = ${coreResponse.code}")
        }
        return coreResponse.data
    }


}
