// Stand-in for the Jodo (superera) SDK init result.
package com.superera.authcore.info

class SupereraSDKInitResult(val appVersion: String)
