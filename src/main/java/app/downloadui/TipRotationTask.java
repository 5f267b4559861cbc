/*
 * A timer task that shows the next tip from a fixed array in a LoadingView's message text. Each
 * run posts to the view's thread, writes the tip at tipIndex modulo the array length and advances
 * the shared tipIndex, so the tips repeat in order.
 */
package app.downloadui;

import android.widget.TextView;

import java.util.TimerTask;

public class TipRotationTask extends TimerTask {
    public final LoadingView owner;
    public final String[] messageRotationArray;

    public TipRotationTask(LoadingView owner, String[] messageRotationArray) {
        this.owner = owner;
        this.messageRotationArray = messageRotationArray;
    }

    @Override
    public void run() {
        if (owner.messageView != null) {
            owner.messageView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the field can change before the posted runnable runs.
                    if (owner.messageView != null) {
                        owner.messageView.setText(
                                messageRotationArray[
                                        (owner.tipIndex) %
                                                messageRotationArray.length
                                ]
                        );
                        owner.tipIndex++;
                    }
                }
            });
        }
    }
}
