/*
 * Wraps a text-prediction controller for an Android app and records the user's dictionary edits.
 * The constructor first fills the lateinit apiController, then gives it the starting language file
 * and configuration. Each prediction comes in two forms: a suspend form that returns
 * Result<List<Candidate>> directly, and a listener form that passes a block holding this instance,
 * the context and the listener to jj.e_2.d. Each dictionary edit is sent to the controller and
 * then appended to userDictionary. reloadLanguageFile replays that log, so edits outlive a
 * language change.
 */
package co.quavinia.fleksy.lib.api

import android.content.Context

import co.quavinia.engine.lib.UserWord
import co.quavinia.engine.lib.UserWordType
import co.quavinia.fleksy.lib.model.Candidate
import co.quavinia.fleksy.lib.model.DictionaryEvent
import co.quavinia.fleksy.lib.model.DictionaryEvent.EventType
import co.quavinia.fleksy.lib.model.LanguageFile
import co.quavinia.fleksy.lib.model.LayoutPoint
import co.quavinia.fleksy.lib.model.TypingContext

import com.fleksy.predictive.sdk.b.o_2
import com.fleksy.predictive.sdk.b.q_2
import com.fleksy.predictive.sdk.b.s_2
import com.fleksy.predictive.sdk.b.w_2

import jj.i0_2
import jj.z_2

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.t_2
import kotlinx.coroutines.u_2

import se.e_2

import u4.b_2

class FleksyLib(private val applicationContext: Context, languageFile: LanguageFile, private val libraryConfiguration: LibraryConfiguration = LibraryConfiguration()) : z_2 {

    /**
     * Set in init, joined into coroutineContext on every read, and passed to t_2.a_2.a in destroy.
     */
    private var coroutineJob: t_2
    /**
     * Edits in call order. Replay keeps that order, so adding "foo" and then removing it still
     * ends with the remove. The log is never cleared.
     */
    private val userDictionary = arrayListOf<DictionaryEvent>()

    /**
     * Touching this before injectDependencies runs throws UninitializedPropertyAccessException.
     */
    private lateinit var apiController: b_2

    private fun injectDependencies() {
        e_2.a(applicationContext)

        val providers = v4.a_2(applicationContext)

        // The cast throws ClassCastException if the provider returns any other type.
        apiController = providers.c.get() as b_2
    }

    init {
        // This must come before the apiController call below, because apiController is still unset
        // until this line runs.
        injectDependencies()
        // Install the global error handler
        fg.a_2.x { o_2.a.invoke(it) }
        coroutineJob = u_2.b()
        apiController.d(languageFile, libraryConfiguration)
    }

    fun destroy() {
        t_2.a_2.a(coroutineJob, null, 1, null)
        // The controller's nested fields are reset to null or false here.
        val engineState = apiController.a.a
        engineState.b = null
        engineState.c = false
        val predictor = apiController.b
        predictor.b?.let { t_2.a_2.a(it, null, 1, null) }
        predictor.c = null
        predictor.b = null
    }

    override val coroutineContext: CoroutineContext
        get() = i0_2.c().T(coroutineJob)

    fun reloadLanguageFile(languageFile: LanguageFile) {
        apiController.a.a(languageFile, libraryConfiguration)
        // Replaying after the reload carries every recorded edit over to the new file.
        applyUserDictionaryChanges()
    }

    // Re-applies the recorded dictionary changes to the engine without recording them again
    private fun applyUserDictionaryChanges() {
        userDictionary.forEach {
            when (it.eventType) {
                EventType.ADD_WORDS -> apiController.a.b(it.value.map { word -> UserWord(UserWordType.WORD, word) })
                EventType.ADD_PHRASES -> apiController.a.b(it.value.map { phrase -> UserWord(UserWordType.PHRASE, phrase) })
                EventType.REMOVE_WORDS -> apiController.a.c(it.value.map { word -> UserWord(UserWordType.WORD, word) })
                EventType.REMOVE_PHRASES -> apiController.a.c(it.value.map { phrase -> UserWord(UserWordType.PHRASE, phrase) })
                else -> {}
            }
        }
    }

    fun currentWordPrediction(context: TypingContext, listener: Listener) {
        // The listener overloads return at once and give no value back.
        jj.e_2.d(this, null, null, q_2(this, context, listener, null), 3, null)
    }

    suspend fun currentWordPrediction(context: TypingContext): Result<List<Candidate>> {
        // This uses the same controller call as the overload that takes taps, with an empty tap
        // list.
        return apiController.a(context, emptyList())
    }

    fun addPhrasesToDictionary(phrases: List<String>) {
        apiController.a.b(phrases.map { UserWord(UserWordType.PHRASE, it) })

        // The edit is logged only after the call above returns. If that call throws, the log stays
        // unchanged.
        userDictionary.add(DictionaryEvent(EventType.ADD_PHRASES, phrases))
    }

    fun addWordsToDictionary(words: List<String>) {
        apiController.a.b(words.map { UserWord(UserWordType.WORD, it) })

        userDictionary.add(DictionaryEvent(EventType.ADD_WORDS, words))
    }

    fun currentWordPrediction(context: TypingContext, currentWordTaps: List<LayoutPoint>, listener: Listener) {
        jj.e_2.d(this, null, null, s_2(this, context, currentWordTaps, listener, null), 3, null)
    }

    suspend fun currentWordPrediction(context: TypingContext, currentWordTaps: List<LayoutPoint>): Result<List<Candidate>> {
        return apiController.a(context, currentWordTaps)
    }

    fun nextWordPrediction(context: TypingContext, listener: Listener) {
        jj.e_2.d(this, null, null, com.fleksy.predictive.sdk.b.u_2(this, context, listener, null), 3, null)
    }

    suspend fun nextWordPrediction(context: TypingContext): Result<List<Candidate>> {
        // Next-word prediction passes only the context and takes no tap points.
        return apiController.b(context)
    }

    fun removePhrasesFromDictionary(phrases: List<String>) {
        apiController.a.c(phrases.map { UserWord(UserWordType.PHRASE, it) })

        userDictionary.add(DictionaryEvent(EventType.REMOVE_PHRASES, phrases))
    }

    fun removeWordsFromDictionary(words: List<String>) {
        apiController.a.c(words.map { UserWord(UserWordType.WORD, it) })

        // Removals are logged as their own events and don't delete earlier add events.
        userDictionary.add(DictionaryEvent(EventType.REMOVE_WORDS, words))
    }

    fun swipePrediction(context: TypingContext, swipePoints: List<LayoutPoint>, listener: Listener) {
        jj.e_2.d(this, null, null, w_2(this, context, swipePoints, listener, null), 3, null)
    }

    suspend fun swipePrediction(context: TypingContext, swipePoints: List<LayoutPoint>): Result<List<Candidate>> {
        // Swipe points go to a separate controller call, e, not to the call used for tap input.
        return apiController.e(context, swipePoints)
    }
}
