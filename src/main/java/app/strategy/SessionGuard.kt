package app.strategy

// Set while the session-start report is being sent, so that it is sent once
object SessionGuard {
    var isStartSessionLock = false
}
