package com.norraren.sdk

/**
 * 扩展参数
 *
 * @property appId 应用ID
 * @property appPackageName 应用包名
 * @property appSign 应用签名
 * @property version 版本号
 * @property client 客户端
 * @property bundleId IOS标识
 */
data class ExtParams(
    val appId: String,
    val appPackageName: String,
    val appSign: String,
    val version: String,
    val client: String = "ANDROID",
    val bundleId: String = ""
)
