/*
 * Holds a three-part version, ordered by major, then minor, then patch, and built from the integer
 * lists read from the manifest.
 */
package co.quavinia.fleksy.services.languages.models

data class Version(
    val major: Int,
    val minor: Int = 0,
    val patch: Int = 0
) : Comparable<Version> {

    override fun compareTo(other: Version): Int {
        when {
            major != other.major -> return major.compareTo(other.major)
            minor != other.minor -> return minor.compareTo(other.minor)
            else -> return patch.compareTo(other.patch)
        }
    }

    /**
     * Patch is dropped, so Version(1, 5, 3) becomes "1.5" and then 1.5f.
     */
    fun toFloat(): Float = "$major.$minor".toFloat()
    override fun toString(): String = "$major.$minor.$patch"

    companion object {
        @JvmStatic
        fun parse(versionList: List<Int>): Version {
            // Missing positions default to 0, so an empty list gives 0.0.0 and [3, 1] gives 3.1.0,
            // while elements after the third are ignored.
            val major = if (0 <= versionList.lastIndex) versionList[0] else 0
            val minor = if (1 <= versionList.lastIndex) versionList[1] else 0
            val patch = if (2 <= versionList.lastIndex) versionList[2] else 0
            return Version(major, minor, patch)
        }
    }
}
