/*
 * Runs a one-second countdown as a flow launched in the given scope, returning its Job so the
 * caller can cancel it.
 */
package cn.elrero.gamesdk.core.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * 使用 countDown 执行倒计时操作
 * 本函数使用的 IO 线程，你需要自行处理生命周期
 */
fun countDown(
    total: Int,
    onTick: (Int) -> Unit,
    onFinish: () -> Unit,
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
): Job = flow {
    // Emits total down to 0 inclusive, so total 3 gives 3, 2, 1, 0: four ticks over about four
    // seconds.
    var i = total
    while (i >= 0) {
        emit(i--)
        delay(1000)
    }
}
    .flowOn(Dispatchers.Default) //上游使用默认线程
    .onCompletion { onFinish.invoke() }
    .onEach {
        onTick(it)
    }.flowOn(Dispatchers.Main) //下游更改为主线程
    .launchIn(scope)
