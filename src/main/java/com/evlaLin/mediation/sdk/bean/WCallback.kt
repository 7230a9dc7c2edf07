/*
 * Single-method callback that is handed one value of type T.
 */
package com.evlaLin.mediation.sdk.bean

interface WCallback<T> {
    fun onCall(data: T)
}
