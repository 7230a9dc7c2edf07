package app.ads

import okhttp3.Response

// ── Suspend fn that invokes a suspend-lambda with the response ───────────────
internal suspend fun invokeResponse(callback: CallbackBlock, response: Response) {
    callback(response)
}
