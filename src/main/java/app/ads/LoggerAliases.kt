package app.ads

// The logger under the names this package calls it by.
typealias AppLogger = app.device.AppLogger
typealias AppLog = app.device.AppLogger
