package app.ads;

import com.google.android.gms.ads.VideoController;

/**
 * 视频生命周期回调，未重写任何回调方法
 */
public final class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks{

}
