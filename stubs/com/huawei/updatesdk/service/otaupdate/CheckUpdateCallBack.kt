// Stand-in for the Huawei update SDK (CheckUpdateCallBack): the answer of an update check.
package com.huawei.updatesdk.service.otaupdate

import android.content.Intent

interface CheckUpdateCallBack {
    fun onUpdateInfo(intent: Intent?)
    fun onMarketInstallInfo(intent: Intent?)
    fun onMarketStoreError(code: Int)
    fun onUpdateStoreError(code: Int)
}
