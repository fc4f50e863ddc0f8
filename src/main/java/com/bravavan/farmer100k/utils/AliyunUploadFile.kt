package com.bravavan.farmer100k.utils

import android.content.Context
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

/**
 * Uploads a local file to Aliyun OSS with temporary (STS) credentials. The outcome reaches the
 * view on an OSS worker thread.
 */
class AliyunUploadFile(private val view: AliyunUploadView) {

    fun UploadFile(
        context: Context,
        accessKeyId: String?,
        accessKeySecret: String?,
        securityToken: String?,
        endpoint: String?,
        bucket: String?,
        objectName: String,
        localPath: String
    ) {
        val credentialProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
        val oss = OSSClient(context.applicationContext, endpoint, credentialProvider)
        val request = PutObjectRequest(bucket, objectName, localPath)
        oss.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                // The object's public address on the endpoint.
                view.UploadSuccess(oss.presignPublicObjectURL(bucket, objectName))
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                view.Uploaddefeated(clientException?.message ?: serviceException?.rawMessage ?: serviceException?.message)
            }
        })
    }

    interface AliyunUploadView {
        fun UploadSuccess(url: String?)

        fun Uploaddefeated(error: String?)
    }
}
