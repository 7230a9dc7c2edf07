/*
 * Builds a hidden, bottom-anchored ad container for a NativeAd2 inside the current activity's
 * content view, then subscribes the ad to process lifecycle events. When no activity is
 * referenced, no container is created, but the observer is still registered.
 */
package ads.adapter

import ad.display.NativeAd2
import ad.show.SdkCore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner

// 获取当前 Activity，创建 FrameLayout 广告容器并设置布局参数（底部居中，宽满屏，高自适应）
// 将容器添加到 Activity 的 content 根视图中，将 NativeAd2 注册为 ProcessLifecycleOwner 的生命周期观察者
fun NativeAd2.setupAdContainer(ad: NativeAd2) {
    val context = SdkCore.application
    // The reference's get() can return null, and that is the only case that skips creating the
    // container.
    val activity = SdkCore.currentActivityRef.get()
    
    if (activity != null) {
        ad.container = FrameLayout(activity)
        
        val contentView = activity.findViewById<FrameLayout>(android.R.id.content)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        
        ad.container?.layoutParams = layoutParams
        // The container is attached hidden, so it takes no layout space until its visibility is
        // changed.
        ad.container?.visibility = View.GONE
        // The lookup is nullable; if it returns null, the container is created but never attached.
        contentView?.addView(ad.container)
    }

    // This runs whether or not an activity was found, and the cast throws ClassCastException if
    // the ad is not a LifecycleObserver.
    ProcessLifecycleOwner.get().lifecycle.addObserver(ad as LifecycleObserver)
}
