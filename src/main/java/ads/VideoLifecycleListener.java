/*
 * Subclasses the video lifecycle callbacks without overriding any, so each callback keeps the base
 * behaviour.
 */
package ads;

import com.google.android.gms.ads.VideoController;

public final class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks {
}
