/*
 * One dialog activity serves two login notices, chosen by the companion's mTipsType. launch stores
 * the type and then starts the activity. initView picks the title, button and content strings for
 * that type and hides the later button. Because the type is static and shared, launch has to set
 * it before the activity reads it. onNewIntent reruns initView so that a reused instance shows the
 * latest type.
 */
package com.evlaLin.mediation.dialog

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.ads.LoginManager
import com.evlaLin.mediation.R
import ui.LoginTipsType

class LoginTipsActivity : BaseActivity() {

    companion object {

        fun onAgreeClick(activity: LoginTipsActivity, view: View) {
            // LOGGED_IN only closes and LOGIN_ASYNC restores the session first; any other type, or
            // null, leaves the dialog open.
            if (mTipsType == LoginTipsType.LOGGED_IN) {
                activity.finish()
                return
            }
            if (mTipsType == LoginTipsType.LOGIN_ASYNC) {
                LoginManager.restoreSession()
                activity.finish()
            }
        }

        /**
         * Static and shared by every instance; it defaults to LOGGED_IN and can be null.
         */
        var mTipsType: LoginTipsType? = LoginTipsType.LOGGED_IN

        fun launch(activity: Activity, tipsType: LoginTipsType) {
            mTipsType = tipsType
            activity.startActivity(Intent(activity, LoginTipsActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int =
        R.layout.wsdk_activity_login_tips_layout


    override fun initView() {
        // For null or any other type no texts or visibilities are changed, so the layout defaults
        // show.
        if (mTipsType == LoginTipsType.LOGGED_IN) {
            findViewById<View>(R.id.tv_agree).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_later).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).text =
                getString(R.string.wsdk_logined_in_title)
            findViewById<TextView>(R.id.tv_agree).text =
                getString(R.string.wsdk_logined_in_bt)
            findViewById<TextView>(R.id.tv_content).text =
                getString(R.string.wsdk_logined_in_content)
        } else if (mTipsType == LoginTipsType.LOGIN_ASYNC) {
            findViewById<View>(R.id.tv_agree).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_later).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).text =
                getString(R.string.wsdk_login_async_title)
            findViewById<TextView>(R.id.tv_agree).text =
                getString(R.string.wsdk_login_async_bt)
            findViewById<TextView>(R.id.tv_content).text =
                getString(R.string.wsdk_login_async_content)
        }
        // Reassigned on every initView call, which replaces the previous listener.
        findViewById<TextView>(R.id.tv_agree).setOnClickListener { view ->
            onAgreeClick(
                this@LoginTipsActivity,
                view
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Rerunning initView is needed because launch may have changed mTipsType while this
        // instance was alive.
        this.initView()
    }
}
