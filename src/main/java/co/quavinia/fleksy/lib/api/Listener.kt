package co.quavinia.fleksy.lib.api

import co.quavinia.fleksy.lib.model.Candidate

/**
 * This is the callback taken by FleksyLib's non-suspend prediction calls.
 */
interface Listener {
    fun onSuccess(candidates: List<Candidate>)
    fun onError(error: Throwable)
}
