/*
 * Holds one app-wide set of S3 tools that share a single Cognito credentials provider. The S3
 * client signs its requests with those credentials, and the transfer utility is built on that
 * client. Each is created lazily on first access, so building the transfer utility first builds
 * the client, which first builds the provider. identityId hands the identity to a callback and
 * fetches it only when none is cached.
 */
package co.quavinia.fleksy.services.amazon

import android.content.Context
import com.amazonaws.AmazonClientException
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AmazonS3ClientWrapper @Inject constructor(val context: Context) {

    private val credentialsProvider: CognitoCachingCredentialsProvider by lazy {
        CognitoCachingCredentialsProvider(context.applicationContext,
                COGNITO_POOL, COGNITO_REGION)
    }

    val client: AmazonS3Client by lazy {
        AmazonS3Client(credentialsProvider, Region.getRegion(COGNITO_REGION))
    }

    val transferUtility: TransferUtility by lazy {
        TransferUtility.builder()
                .s3Client(client)
                .context(context.applicationContext)
                .transferUtilityOptions(TransferUtilityOptions())
                .build()
    }

    fun identityId(callback: (String?) -> Unit) {
        try {
            var id = credentialsProvider.cachedIdentityId
            if (id == null) {
                // refresh contacts the service, so this call can block; a failure lands in the
                // catch and the callback gets null.
                credentialsProvider.refresh()
                id = credentialsProvider.cachedIdentityId
            }
            callback(id)
        } catch (ace: AmazonClientException) {
            callback(null)
        }

    }

    companion object {

        private val COGNITO_REGION = Regions.fromName("eu-west-1")
        private val COGNITO_POOL = "eu-west-1:00000000-0000-0000-0000-000000000000"
    }
}
