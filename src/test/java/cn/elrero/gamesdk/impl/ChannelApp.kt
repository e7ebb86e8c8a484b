/*
 * Drives one channel, chosen by the channel system property (2 when unset), through start, login
 * and charge as a game would, and prints each answer instead of asserting. Channel 10 stops after
 * login, because its login only starts the core's login screen as an activity. Channel 9's charge
 * opens the core's ChargeDialog, whose WebView URL is printed. Every other channel prints its
 * charge answer. closePage hands back any page a channel starts for a result, so these flows can
 * finish.
 */
package cn.elrero.gamesdk.impl

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import cn.elrero.gamesdk.base.QSGameSdk
import cn.elrero.gamesdk.core.impl.charge.ChargeDialog
import cn.evmevex.support.ResUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * Runs one channel's start, login and charge under Robolectric with the server stand-in, as a
 * game does, and prints each answer. Not a test (the name does not end in Test); run it with
 * `mvn -B test -Dtest=ChannelApp -Dchannel=5 -Dsurefire.failIfNoSpecifiedTests=false`.
 * A channel's sign-in or cashier page, if it opens one, is closed as the player would: signed in,
 * and without paying.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChannelApp {

    @Test
    fun run() {
        val channel = System.getProperty("channel", "2")
        val activity = ChannelRun.start(channel)
        println("channel $channel initialize: ${ChannelRun.initAnswers}")
        if (channel == "10") {
            QSGameSdk.instance.login(activity, ChannelRun.noAnswer)
            println("channel 10 login: the core's login screen ${ChannelRun.waitFor { shadowOf(activity).nextStartedActivity }}")
            return
        }
        // closePage runs as the login step, so a sign-in page started for a result is handed back
        // before the open id is read.
        val charge = ChannelRun.loggedInCharge(activity) { closePage(activity) }
        println("channel $channel login: open id ${QSGameSdk.instance.currentOpenId}")
        Thread.sleep(1600)
        if (channel == "9") {
            QSGameSdk.instance.charge(activity, charge, ChannelRun.noAnswer)
            val cashier = ChannelRun.waitFor { ShadowDialog.getLatestDialog() as? ChargeDialog }
            val web = cashier.findViewById<WebView>(ResUtils.getResId(activity, "qs_core_webview", "id"))
            println("channel 9 charge: the core's cashier on ${shadowOf(web).lastLoadedUrl}")
        } else {
            // closePage runs right after charge inside the same call, so a cashier started for a
            // result gets RESULT_OK and the charge answers without a payment.
            val answer = ChannelRun.call { QSGameSdk.instance.charge(activity, charge, it); closePage(activity) }
            println("channel $channel charge (not paid): $answer")
        }
    }

    /** Hands back the page the channel started for a result, if it starts one within 2 s. */
    private fun closePage(activity: Activity) {
        // 20 rounds of 100 ms looper time give the 2 s limit. Each round also lets 10 ms of real
        // time pass.
        for (i in 0 until 20) {
            val started = shadowOf(activity).nextStartedActivityForResult
            if (started != null) {
                // The started page's own Intent goes back as the result data, and then the method
                // stops looking.
                QSGameSdk.instance.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, started.intent)
                return
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }
}
