// Stand-in for the iQiyi QiLin attribution SDK's parameters.
package com.iqiyi.qilin.trans

class TransParam {
    enum class LogLevel { LOG_DEBUG }
}
