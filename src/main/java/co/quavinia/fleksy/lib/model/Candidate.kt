/*
 * Holds one suggestion: its label, type, score and the text replacements it carries.
 */
package co.quavinia.fleksy.lib.model

data class Candidate(
    val label: String,
    val type: CandidateType,
    val score: Float,
    val replacements: List<Replacement>
)
