// Stand-in for the Zap logger's levels (com.dolin.zap, not served by any registry).
package com.dolin.zap.entity

enum class Level {
    DEBUG, INFO, ERROR
}
