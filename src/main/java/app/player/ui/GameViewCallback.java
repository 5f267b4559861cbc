/*
 * Declares the screen actions a game presenter calls on its view, from loading and error display
 * to playback control and queue position.
 */
package app.player.ui;

import app.mvp.base.BaseViewCallback;

public interface GameViewCallback extends BaseViewCallback {

    void setFullScreen(boolean isLandscape);

    void showErrorCode(int errorCode);

    void showErrorDialog(int code);

    void showLoading(String info);

    void hideTip();

    void showToast(String msg);

    void hideControls();

    void hideLoading();

    void refreshState();

    void showMessage(String msg);

    void setProgress(int percentage);

    void showNoNetDialog();

    void setBuffering(boolean bufferStatus);

    /**
     * After a playback error, PlayerErrorListener shows this or showInstallDialog, the latter when
     * checkDownloadApk() returns true.
     */
    void showDownloadDialog();

    void showInstallDialog();

    void pausePlayback();

    void resumePlayback();

    void restartPlayback();

    void showSettings();

    /**
     * PlayerErrorListener calls this for error code 15.
     */
    void exitGame();

    /**
     * Shown while the player waits in the cloud-game queue, at the given position.
     */
    void showQueue(int queuePosition);

    /** 重连后恢复播放 */
    void onResumePlay();
}
