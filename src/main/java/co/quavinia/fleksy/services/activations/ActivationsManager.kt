/*
 * Decides when the app's keyboard license must be checked and reports each outcome through three
 * optional callbacks. initialize stores the credentials and callbacks, then onConfigurationChanged
 * goes on to performActivationIfNeeded only when the credentials or license version differ from
 * those stored. performActivationIfNeeded tests its cases in order; in the last case it builds a
 * chain from requestActivation with onUpdate and onUpdateError as handlers. The updating flag, the
 * disposable and the statusManager fields are shared: updateLicenseCredentials rewrites status
 * fields and disposes any running request, and every path that ends a request clears updating.
 */
package co.quavinia.fleksy.services.activations

import android.content.Context
import android.provider.Settings
import android.util.Log

import co.quavinia.fleksy.services.activations.models.ActivationCredentials
import co.quavinia.fleksy.services.activations.models.ActivationStatus
import co.quavinia.fleksy.services.time.DefaultTimeProvider

import lf.r_2

import pf.b_2

import x4.c_2
import x4.d_2
import x4.e_2
import x4.f_2
import x4.g_2
import x4.h_2
import x4.k_2

class ActivationsManager(context: Context,
                         initialActivationStatus: ActivationStatus,
                         retryWaitTimeWhenValid: Long) {

    private val packageName: String = context.packageName

    private val requestManager: f_2
    private val whitelistManager = k_2()
    private val statusManager: g_2

    /**
     * Null until initialize sets them; each is invoked with ?. so an unset callback is skipped.
     */
    private var activationChangedCallback: (() -> Unit)? = null
    private var activationUnknownCallback: (() -> Unit)? = null
    private var activationUnchangedCallback: (() -> Unit)? = null

    private var disposable: b_2 = io.reactivex.disposables.a_2.a()

    private var licenseVersion = "0"

    /**
     * Set only when a request starts; cleared by onUpdate, onUpdateError and
     * updateLicenseCredentials.
     */
    private var updating = false

    init {
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        requestManager = f_2(packageName, deviceId)

        val activationVerifier = h_2(context)
        statusManager = g_2(initialActivationStatus,
                retryWaitTimeWhenValid,
                activationVerifier,
                DefaultTimeProvider())
    }

    fun getActivationStatus() = statusManager.f

    /**
     * The credentials are stored before the last line runs, so that call goes on only when the
     * license version differs; a null version never equals the stored string, so it always goes on
     * and stores "0".
     */
    fun initialize(activationCredentials: ActivationCredentials,
                   licenseVersion: String?,
                   activationChangedCallback: () -> Unit,
                   activationUnknownCallback: (() -> Unit)? = null,
                   activationUnchangedCallback: (() -> Unit)? = null) {

        updateLicenseCredentials(activationCredentials)
        this.activationChangedCallback = activationChangedCallback
        this.activationUnknownCallback = activationUnknownCallback
        this.activationUnchangedCallback = activationUnchangedCallback
        onConfigurationChanged(activationCredentials, licenseVersion)
    }

    fun onConfigurationChanged(activationCredentials: ActivationCredentials,
                               licenseVersion: String?) {

        // updateLicenseCredentials runs first and stores any new credentials; when it returns
        // true, the && short-circuits and the version comparison is skipped.
        val isSameAsBefore = !updateLicenseCredentials(activationCredentials) && this.licenseVersion == licenseVersion

        if (isSameAsBefore) {
            return
        }

        this.licenseVersion = licenseVersion ?: "0"
        performActivationIfNeeded()
    }

    fun performActivationIfNeeded() {
        // Prevent parallel activations.
        if (updating) {
            return
        }

        val activationCredentials = statusManager.a()
        val whitelisted = k_2.b(activationCredentials, packageName)

        // Cases are tried in order: a whitelisted package, then a false c(), then empty
        // credentials; only a package that matches none of these reaches the request branch.
        when {
            whitelisted -> {
                if (statusManager.f()) {
                    activationChangedCallback?.invoke()
                }
                else {
                    activationUnchangedCallback?.invoke()
                }

                Log.i("FleksySDK", "Keyboard license valid (aid:${packageName})")
            }
            !statusManager.c() -> {
                activationUnchangedCallback?.invoke()
            }
            // Empty means the key or the secret is empty, so ("k", "") lands here without a
            // request.
            statusManager.a().isEmptyCredentials() -> {
                if (statusManager.d()) {
                    activationChangedCallback?.invoke()
                }
                else {
                    activationUnchangedCallback?.invoke()
                }

                Log.e("FleksySDK", "Keyboard license not valid: empty")
            }
            else -> {
                // Set before the chain is built, so a call arriving while the request runs returns
                // early; the disposable is kept so that updateLicenseCredentials can dispose it.
                updating = true
                disposable = r_2
                        .m({ requestActivation() })
                        .x(gg.a_2.b())
                        .r(of.a_2.a())
                        .v(this::onUpdate, this::onUpdateError)
            }
        }
    }

    private fun requestActivation(): e_2
            = requestManager.c(statusManager.g, licenseVersion)

    /**
     * Which callback runs depends only on whether statusManager.b reports a change; the response
     * type only picks the log line, and any other subtype logs nothing.
     */
    fun onUpdate(response: e_2) {
        val changed = statusManager.b(response)
        if (response is d_2) {
            Log.i("FleksySDK", "Keyboard license valid (cid:${response.a().cid}, rid:${response.a().rid})")
        }
        else if (response is x4.b_2) {
            Log.e("FleksySDK", "Keyboard license not valid: ${response.a()}")
        }
        else if (response is c_2) {
            Log.e("FleksySDK", "Keyboard license unknown: ${response.a()}")
        }

        if (changed) {
            activationChangedCallback?.invoke()
        } else {
            activationUnchangedCallback?.invoke()
        }

        // Cleared after the callbacks, so a callback that calls performActivationIfNeeded here
        // returns early.
        updating = false
    }

    /**
     * A failure calls statusManager.e() and reports only the unknown callback, never the changed
     * or unchanged one.
     */
    fun onUpdateError(error: Throwable) {
        statusManager.e()
        Log.w("FleksySDK", "Keyboard license unable to verify: ${error.message ?: error.toString()}")
        activationUnknownCallback?.invoke()
        updating = false
    }

    /**
     * Returns false when the key and secret equal the stored ones, leaving the status and any
     * running request untouched.
     */
    private fun updateLicenseCredentials(newCredentials: ActivationCredentials): Boolean {
        if (newCredentials == statusManager.g) {
            return false
        }
        statusManager.g = newCredentials

        // A non-null result makes the status Valid with its capabilities and sets e to its
        // nextUpdate; null restores statusManager.a as the status and sets e to the current time.
        val validDomain = (statusManager.c as h_2).e(newCredentials)
        // Update next update and status
        statusManager.f = if (validDomain != null) ActivationStatus.Valid(validDomain.capabilities.toSet())
                                              else statusManager.a
        statusManager.e = validDomain?.nextUpdate ?: statusManager.d.getCurrentTime()

        disposable.dispose()
        // A disposed request never reports back, so it no longer counts as running.
        updating = false

        return true
    }

    companion object {
        private const val TAG = "FleksySDK"
    }
}
