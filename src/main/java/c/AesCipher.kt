/*
 * Encrypts a string with AES under the BouncyCastle provider, using a fixed key zero-padded to
 * keySize bits, and returns Base64 ciphertext. Each call registers the provider, builds the key
 * spec, then creates and runs a new Cipher while holding a lock on the Cipher class; the caught
 * crypto exceptions are printed and give a null result.
 */
package c

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Security

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.ShortBufferException
import javax.crypto.spec.SecretKeySpec

import b.Encryptor

import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.util.encoders.Base64

class AesCipher : Encryptor {

    /**
     * 密钥Key
     */
    @JvmField
    val key = "YOUR_AES_KEY"

    /**
     * 密钥尺寸
     */
    @JvmField
    val keySize = 256

    /**
     * 加密算法
     */
    @JvmField
    val algorithm = "AES"

    /**
     * 加密转换
     */
    @JvmField
    val transformation = "AES/ECB/PKCS7Padding"

    /**
     * 字符集名称
     */
    @JvmField
    val charsetName = "UTF8"

    /**
     * 加密，返回Base64编码的密文，失败时返回null
     */
    override fun encrypt(plainText: String): String? {
        // Registers BouncyCastle, which supplies the PKCS7Padding named in transformation; later
        // calls leave the installed provider in place.
        Security.addProvider(BouncyCastleProvider())
        try {
            val rawKey = key.toByteArray(Charset.forName(charsetName))
            // 密钥不足keySize位时以0补齐
            val keyBytes = ByteArray(keySize / 8)
            // The encoded key must fit in keySize / 8 = 32 bytes; a shorter key leaves the rest
            // zero.
            System.arraycopy(rawKey, 0, keyBytes, 0, rawKey.size)
            val secretKeySpec = SecretKeySpec(keyBytes, algorithm)
            val plainBytes = plainText.toByteArray(Charset.forName(charsetName))
            synchronized(Cipher::class.java) {
                val cipher = Cipher.getInstance(transformation)
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)
                // With 16-byte AES blocks and PKCS7 padding, 5 plaintext bytes give 16 output
                // bytes and 16 give 32.
                val cipherText = ByteArray(cipher.getOutputSize(plainBytes.size))
                val len1 = cipher.update(plainBytes, 0, plainBytes.size, cipherText, 0)
                // Writes the padded final block after the len1 bytes from update.
                cipher.doFinal(cipherText, len1)
                return String(
                    Base64.encode(cipherText),
                    Charsets.UTF_8
                )
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: ShortBufferException) {
            e.printStackTrace()
        }
        return null
    }
}
