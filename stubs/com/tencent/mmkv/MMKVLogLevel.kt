// Stand-in for MMKV's log level (com.tencent:mmkv); the stand-in store logs nothing.
package com.tencent.mmkv

enum class MMKVLogLevel {
    LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone
}
