// Stand-in for the Huawei update SDK (ApkUpgradeInfo): a newer version of the app on the store.
package com.huawei.updatesdk.service.appmgr.bean

import java.io.Serializable

class ApkUpgradeInfo(val package_: String, val version_: String) : Serializable
