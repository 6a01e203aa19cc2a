package com.norraren.sdk

/**
 * 参数
 *
 * @property extParams 扩展参数
 * @property orderNo 订单单号
 * @property scheme App的scheme
 * @property time 请求时间
 */
data class Params(
    val extParams: ExtParams,
    val orderNo: String,
    val scheme: String,
    val time: String
)
