/*
 * Tells the SDK listener, if one is set, that login failed, passing no data and text built from
 * the exception's message.
 */
package app.ads

import ad.show.SdkCore

class LoginExceptionReporter(private val exception: Exception) {

    fun notifyLoginFailed() {
        val cb = SdkCore.listener
        cb?.onSdkLogin(
            false,
            null,
            StringDecoder.StringPool.decode("","") + exception.message
        )

        val message = StringDecoder.StringPool.decode("","")
    }
}
