/*
 * Encrypts text under an AES-GCM key held in the Android Keystore, creating that key on the first
 * use of an alias, and keeps the IV of the most recent encryption for getIv. Callers read getIv
 * after each encrypt and before the next one, because every call replaces it; decryption needs
 * that IV together with the returned bytes.
 */
package app.consent.util

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Encrypts with an AES-GCM key kept in the Android Keystore under the given alias.
 */
class EncryptionHandler {
    private var iv: ByteArray? = null

    fun encrypt(alias: String, text: String): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is passed, so the cipher generates a fresh one on each call.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(alias))
        iv = cipher.iv
        return cipher.doFinal(text.toByteArray(Charsets.UTF_8))
    }

    fun getIv(): ByteArray? = iv

    private fun secretKey(alias: String): SecretKey {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getEntry(alias, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGenerator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return keyGenerator.generateKey()
    }
}
