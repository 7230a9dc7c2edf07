package app.util

// The logger under the name this package calls it by.
typealias AppLogger = app.device.AppLogger
