package com.evlaLin.mediation.sdk.enums

// The server's reply codes: SUCCESS is the 200 every other reply is checked against;
// the codes of the other four are in no file, so they hold distinct placeholders.
enum class AuthStatus(val code: Int) {
    SUCCESS(200),
    AUTH_EXPIRED(-1),
    ASYNC_LOGIN(-2),
    DEVICE_BOUND(-3),
    NEED_MIGRATION(-4)
}
