package com.norraren.sdk

/**
 * 错误结果
 *
 * @property msg 错误信息
 */
data class ErrorResult(
    val msg: String
)
