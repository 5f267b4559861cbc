/*
 * Reacts to a playback error code from the player. Unless the presenter is busy or already has a
 * tip pending, it reports game history, releases the video view and hides the tip. It then exits
 * the game on code 15, or otherwise shows the install or download dialog depending on
 * checkDownloadApk().
 */
package app.game.presenter;

import com.privilin.hmcp.widgets.HmcpVideoView;
import com.valtetor.cloud.game.MicroApp;

import app.player.ui.GameViewCallback;
import app.player.PlayerErrorHandler;

public class PlayerErrorListener implements PlayerErrorHandler {

    public final ZennoRioPresenter presenter;

    public final HmcpVideoView videoView;

    public PlayerErrorListener(ZennoRioPresenter presenter, HmcpVideoView videoView) {
        this.presenter = presenter;
        this.videoView = videoView;
    }

    @Override
    public void handlePlayError(int error) {
        // Both early returns leave the video view and the game history untouched.
        if (presenter.pendingTip) {
            return;
        }

        if (presenter.isBusy()) {
            return;
        }

        presenter.reportGameHistory();

        //释放播放资源
        if (videoView != null) {
            videoView.release();
        }

        ((GameViewCallback) presenter.view).hideTip();

        boolean isAppDownload = MicroApp.instance.checkDownloadApk();
        switch (error) {
            case 15:
                ((GameViewCallback) presenter.view).exitGame();
                break;
            default:
                if (isAppDownload) {
                    ((GameViewCallback) presenter.view).showInstallDialog();
                } else {
                    ((GameViewCallback) presenter.view).showDownloadDialog();
                }
                break;
        }
    }
}
