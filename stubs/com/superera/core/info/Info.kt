// Stand-in for the Jodo (superera) SDK core models (SupereraSDKConfiguration, SupereraSDKError).
package com.superera.core.info

class SupereraSDKConfiguration(val appVersion: String)

class SupereraSDKError(val code: Int, val message: String) {
    override fun toString() = "SupereraSDKError(code=$code, message=$message)"
}
