/*
 * Takes views out of the hierarchy without throwing: one method detaches a view from its parent,
 * the other empties a container, and both return at once on null.
 */
package app.device;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public abstract class ViewRemover {

    public static final void removeFromParent(FrameLayout view) {
        if (view == null) {
            return;
        }
        try {
            ViewParent parent = view.getParent();
            // If the view has no parent, or its parent is not a ViewGroup, the view is left where
            // it is.
            ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        } catch (Exception ignored) {
        }
    }

    public static final void removeAllChildren(ViewGroup container) {
        if (container == null) {
            return;
        }
        try {
            container.removeAllViews();
        } catch (Exception e) {
            // Fall back to removing children one by one, last first.
            int count = container.getChildCount();
            // Going from the last index down keeps the lower indexes valid as children are
            // removed, and a failure on one child does not stop removal of the rest.
            for (int i = count - 1; i > -1; i--) {
                try {
                    container.removeViewAt(i);
                } catch (Exception ignored2) {
                }
            }
        }
    }
}
