/*
 * Base for full-screen activities with no title bar: onCreate hides the title, status and
 * navigation bars, inflates the layout the subclass returns, registers a back-press callback and
 * then calls initView. Because initView runs after setContentView, subclasses can look up their
 * views there.
 */
package com.evlaLin.mediation.dialog

import ui.BackPressCallback

/**
 * Activity 基类
 */
abstract class BaseActivity : androidx.appcompat.app.AppCompatActivity() {

    /**
     * Set in onCreate; reading it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var backPressCallback: BackPressCallback

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView below, or the window rejects it.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)//设置无标题栏
        window.setFlags(
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
            android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
        ) //设置全屏
        val decorView = window.decorView
        val uiOptions: Int =
            android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
        val layoutResId = getLayoutResId()
        // A subclass that returns 0 gets no content view, and initView then runs without a layout.
        if (layoutResId != 0) {
            setContentView(layoutResId)
        }
        //注册回调
        backPressCallback = BackPressCallback(this)
        // Passing this activity as the lifecycle owner removes the callback when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, backPressCallback)

        initView()
    }

    /**
     * 自定义返回键监听
     */
    open fun onCustomBackPress() {

    }

    /**
     * 获取布局文件
     */
    abstract fun getLayoutResId(): Int

    /**
     * 初始化View
     */
    abstract fun initView()
}
