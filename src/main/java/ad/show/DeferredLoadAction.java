/*
 * Holds a deferred step that binds an interstitial event notifier to a placement: the placement,
 * id, flag and extra string are captured when it is built, and invoke later binds a new notifier
 * made from the extra string and flag.
 */
package ad.show;

import ad.display.AdPlacement;

import kotlin.jvm.functions.Function1;

public final class DeferredLoadAction implements Function1<Boolean, Boolean> {
    public final AdPlacement target;
    public final String placementId;
    public final boolean enabled;
    public final String extra;

    public DeferredLoadAction(AdPlacement target, String placementId, boolean enabled, String extra) {
        this.target = target;
        this.placementId = placementId;
        this.enabled = enabled;
        this.extra = extra;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Boolean invoke(Boolean bool) {
        // A null argument throws NullPointerException here, before anything is bound.
        bool.booleanValue();
        AdPlacement adPlacement = target;
        String str = placementId;
        boolean z2 = enabled;
        String str2 = extra;
        adPlacement.bindCallback(str, new InterstitialEventNotifier(str2, z2));
        // Always reports true once the callback is bound.
        return Boolean.TRUE;
    }
}
