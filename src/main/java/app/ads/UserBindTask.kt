package app.ads

import app.util.ThinkingTracker
import org.json.JSONObject
import strings.StringDecoder

/** Set once the user's uuid has been bound in this process. */
object UserSync {
    var started: Boolean = false
}

/** Binds the logged-in user's uuid to the analytics user profile, once per process. */
internal class UserBindTask(private val uuid: String) {

    fun run() {
        ThinkingTracker.getSdk()?.user_setOnce(JSONObject().put(StringDecoder.decode("", ""), uuid))
    }
}
