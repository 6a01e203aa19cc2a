package b

/**
 * 加密器
 */
interface Encryptor {
    /**
     * 加密，失败时返回null
     */
    fun encrypt(plainText: String): String?
}
