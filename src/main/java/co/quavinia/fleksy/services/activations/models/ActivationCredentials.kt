/*
 * Holds an activation key and secret, turning null into an empty string, with equality on both
 * values so that changed credentials can be detected.
 */
package co.quavinia.fleksy.services.activations.models

class ActivationCredentials(key: String?,
                            secret: String?) {

    val key = key.orEmpty()

    val secret = secret.orEmpty()

    companion object {
        fun emptyCredentials() = ActivationCredentials("", "")
    }

    /**
     * One empty part is enough: ("abc", "") counts as empty.
     */
    fun isEmptyCredentials() = key.isEmpty() || secret.isEmpty()

    override fun equals(other: Any?): Boolean {
        return other is ActivationCredentials && key == other.key && secret == other.secret
    }

    override fun hashCode(): Int {
        return (key.hashCode() * 31) + secret.hashCode()
    }
}
