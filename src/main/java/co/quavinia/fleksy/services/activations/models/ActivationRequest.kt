/*
 * Builds an activation request and signs it: sign computes an HMAC-SHA256 over the concatenated
 * fields, keyed with the secret, encodes the bytes with o2.a_2.a, and returns a copy with s set,
 * leaving the receiver unchanged.
 */
package co.quavinia.fleksy.services.activations.models

import bb.c_2 as SerializedName

import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal data class ActivationRequest(
        @SerializedName("rid") val rid: String,
        @SerializedName("key") val key: String,
        @SerializedName("cid") val cid: String,
        @SerializedName("aid") val aid: String,
        @SerializedName("v") val v: String,
        @SerializedName("s") val s: String = "") {

    /**
     * s is left out, so a re-sign ignores any earlier signature; there are no separators, so rid
     * "ab" with key "c" gives the same buffer as "a" with "bc".
     */
    private val bufferToEncrypt: String
        get() = rid + key + cid + aid + v

    @Throws(IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun sign(secret: String): ActivationRequest {
        val sha256_HMAC = Mac.getInstance("HmacSHA256")
        val secretKey = SecretKeySpec(secret.toByteArray(), "HmacSHA256")
        sha256_HMAC.init(secretKey)
        val signature = sha256_HMAC.doFinal(bufferToEncrypt.toByteArray())
        val base64Signature = o2.a_2.a(signature)
        return copy(s = base64Signature)
    }
}
