// Stand-in for Unity Ads' view extension (Unity Ads is not served): takes a view out of its parent.
package com.unity3d.ads.core.extensions

import android.view.View
import android.view.ViewGroup

fun View.removeViewFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
