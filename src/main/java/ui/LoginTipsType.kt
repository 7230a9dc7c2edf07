/*
 * Login tip variants: default, already logged in, or async login.
 */
package ui

enum class LoginTipsType {
    DEFAULT, LOGGED_IN, LOGIN_ASYNC
}
