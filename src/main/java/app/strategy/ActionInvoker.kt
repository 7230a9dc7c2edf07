/*
 * Runs the parserType callback with the stored code and s, with both Boolean arguments fixed to
 * false.
 */
package app.strategy

class ActionInvoker(
    private val ctx: Int,
    private val s: String,
    private val parserType: (Boolean, Int, String, Boolean) -> Unit,
    private val code: Int
) {

    suspend fun run() {
        parserType(false, code, s, false)
    }
}
