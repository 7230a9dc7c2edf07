package app.ads

import okhttp3.Response

// the response handler a request is given (RequestCallback's responseBlock)
internal typealias CallbackBlock = suspend (Response) -> Unit

// ── Suspend fn that invokes a suspend-lambda with the response ───────────────
internal suspend fun invokeResponse(callback: CallbackBlock, response: Response) {
    callback(response)
}
