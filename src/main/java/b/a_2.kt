package b

/**
 * 加密器
 */
interface a_2 {
    /**
     * 加密，失败时返回null
     */
    fun encrypt(plainText: String): String?
}
