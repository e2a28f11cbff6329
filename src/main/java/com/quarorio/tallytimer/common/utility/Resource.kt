/*
 * Carries an outcome: Success holds data, Error a message and maybe data, Empty nothing.
 */
package com.quarorio.tallytimer.common.utility

sealed class Resource<T>(val data: T? = null, val message: String? = null) {
    class Success<T>(data: T) : Resource<T>(data)
    class Error<T>(message: String, data: T? = null) : Resource<T>(data, message)
    class Empty<T> : Resource<T>()
}
