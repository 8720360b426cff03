/*
 * Loads the secret key stored under the alias from the Android Keystore and reverses AES/GCM with
 * the given IV and a 128-bit tag, returning UTF-8 text; it throws when the alias has no secret key
 * or the ciphertext was altered.
 */
package app.consent.util

import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * Decrypts what [EncryptionHandler] encrypted under the same alias.
 */
class DecryptionHandler {
    fun decrypt(alias: String, encrypted: ByteArray, iv: ByteArray): String {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val key = (keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry).secretKey
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        return String(cipher.doFinal(encrypted), Charsets.UTF_8)
    }
}
