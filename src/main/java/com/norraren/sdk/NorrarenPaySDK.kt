package com.norraren.sdk

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import b.Encryptor
import c.AesCipher
import com.google.gson.Gson
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * 支付SDK
 *
 * @property context 上下文
 * @property appId 应用ID
 */
class NorrarenPaySDK private constructor(
    private val context: Context,
    private val appId: String
) {

    companion object {
        /**
         * 初始化
         */
        fun init(context: Context, appId: String) = NorrarenPaySDK(context, appId)
    }

    /**
     * 支付：加密订单参数并打开钱包App，失败时回调onError
     *
     * @param orderNo 订单单号
     * @param scheme App的scheme
     */
    fun pay(orderNo: String, scheme: String, onError: (ErrorResult) -> Unit) {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        // 应用签名：首个签名证书的MD5，无签名时为空
        val appSign = info.signatures?.firstOrNull()?.let { signature ->
            MessageDigest.getInstance("MD5").digest(signature.toByteArray()).joinToString("") { "%02x".format(it) }
        } ?: ""
        val extParams = ExtParams(appId, context.packageName, appSign, info.versionName ?: "")
        val params = Params(extParams, orderNo, scheme, System.currentTimeMillis().toString())
        val cipher: Encryptor = AesCipher()
        val encrypted = cipher.encrypt(Gson().toJson(params))
        if (encrypted == null) {
            onError(ErrorResult("Encryption failed"))
            return
        }
        // The encrypted text is Base64, which can contain +, / or =, so it is URL-encoded to keep
        // a + from being read back from the query as a space.
        val uri = Uri.parse("norrarenpay://pay?params=" + URLEncoder.encode(encrypted, "UTF-8"))
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the wallet start even when the context is the
            // Application rather than an Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            onError(ErrorResult("Wallet app not installed"))
        }
    }
}
