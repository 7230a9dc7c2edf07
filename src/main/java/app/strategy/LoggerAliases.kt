package app.strategy

// The logger under the name this package calls it by.
typealias Sdk = app.device.AppLogger
