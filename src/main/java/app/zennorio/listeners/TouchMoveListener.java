/*
 * Holds the game activity for drag callbacks; SlideInRunnable reaches the floating view through
 * this field.
 */
package app.zennorio.listeners;

import com.valtetor.cloud.game.ui.ZennoRioActivity;
import com.valtetor.cloud.game.widget.TouchMoveLayout;

/**
 * 触摸移动监听
 */
public class TouchMoveListener implements TouchMoveLayout.DragViewTouchedListener {
    public final ZennoRioActivity activity;

    public TouchMoveListener(ZennoRioActivity activity) {
        this.activity = activity;
    }
}
