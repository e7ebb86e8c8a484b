/*
 * Maps message ids to WelcomeActivity steps: initialize, start the splash animation, launch the
 * game after the animation, or launch the test game. Ids it does not know are ignored.
 */
package cn.elrero.gamesdk.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class WelcomeHandler(private val activity: WelcomeActivity, l: Looper) : Handler(l) {

    public override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_INIT_ID -> activity.initWelcome()
            MSG_START_WELCOME_ANIM_ID -> activity.startWelcomeAnimation()
            MSG_ANIM_FINISH_ID -> activity.launchGame()
            // for labs game launcher
            MSG_LAUNCH_LABS_GAME -> activity.launchLabsGame()
        }
    }

    companion object {
        /**
         * Ids are consecutive from 1000: 1000 is init, 1001 is animation start, 1002 is animation
         * finish and 1003 is the test game.
         */
        const val MSG_INIT_ID = 1000
        const val MSG_START_WELCOME_ANIM_ID = MSG_INIT_ID + 1
        const val MSG_ANIM_FINISH_ID = MSG_INIT_ID + 2
        // for labs game launcher
        const val MSG_LAUNCH_LABS_GAME = MSG_INIT_ID + 3
    }
}
