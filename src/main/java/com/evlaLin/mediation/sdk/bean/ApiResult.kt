package com.evlaLin.mediation.sdk.bean

/**
 * Result of a request to the SDK's server: the parsed reply, or the exception that ended it.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Failure(val exception: Exception) : ApiResult<Nothing>()
}
