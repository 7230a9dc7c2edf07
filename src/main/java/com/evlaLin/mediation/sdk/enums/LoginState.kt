/*
 * Login outcomes: success, failure, logout, device or account conflict, async.
 */
package com.evlaLin.mediation.sdk.enums

enum class LoginState {
    LOGIN_GP_SUC,
    LOGIN_GP_FAIL,
    LOGIN_GP_LOGOUT,
    LOGIN_DEVICE_CONFLICT,
    LOGIN_ACCOUNT_CONFLICT,
    LOGIN_ASYNC
}
