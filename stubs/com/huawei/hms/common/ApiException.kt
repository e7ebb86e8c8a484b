// Stand-in for Huawei HMS base (ApiException): a failure with an HMS status code.
package com.huawei.hms.common

open class ApiException(val statusCode: Int, message: String) : Exception("$statusCode: $message")
