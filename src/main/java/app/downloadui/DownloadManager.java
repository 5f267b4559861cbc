/*
 * Tracks the state of one APK download and where its file is saved. setState stores the new state
 * and notifies each registered StateListener synchronously. On DOWNLOAD_FINISH it also reports
 * event 1102, records the path in shared preferences and starts installation. isDownloaded trusts
 * that record only while the file exists and is non-empty. The path is recomputed on each call
 * from the current promotion URL.
 */
package app.downloadui;

import app.net.api.ErrorReporter;
import app.game.model.userinfo.UserInfoStore;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    public enum DownloadState {
        NOT_DOWNLOAD(), DOWNLOADING(),DOWNLOAD_FINISH();

        DownloadState() {
        }
    }
    public DownloadState state = DownloadState.NOT_DOWNLOAD;
    public interface StateListener{
        void onStateChanged(DownloadState state);
    }

    public String getApkPath(){
        String url = UserInfoStore.instance.getPromotionContentUrl();
        // The APK is saved in the promote folder, created here when absent.
        String savePath = PathUtils.getExternalAppDownloadPath() + "/promote";
        File savePathFile = new File(savePath);
        if (!savePathFile.exists()) {
            //若不存在该文件夹则创建
            savePathFile.mkdir();
        }
        // Fallback name when the URL is empty or has no slash.
        String fileName = "/promote.apk";
        if (!StringUtils.isEmpty(url) && url.contains("/")) {
            // Keeps the last segment with its leading slash, e.g. a URL ending in "/dl/game" gives
            // "/game", then "/game.apk".
            fileName = url.substring(url.lastIndexOf("/"));
            // A name containing ".apk" anywhere is left unchanged.
            if(!fileName.contains(".apk")) fileName=fileName+".apk";
            LogUtils.d("--fileName == :" +fileName);
        }
        String apKFileName = savePath + fileName;
        return apKFileName;
    }

    /**
     * setState iterates this list directly, so listeners must not be added or removed from inside
     * onStateChanged.
     */
    public final List<StateListener> listeners = new ArrayList<>();


    public void setState(DownloadState state){
        this.state = state;
        if (!listeners.isEmpty()) {
            for (StateListener listener : listeners) {
                listener.onStateChanged(this.state);
            }
        }
        if(this.state == DownloadState.DOWNLOAD_FINISH){
            /**
             * 统计下载成功的数量
             * */
            ErrorReporter.reportEvent(1102);
            // The preference key is the full APK path, so a different URL has its own record.
            SPUtils.getInstance().put(getApkPath(),true);
            AppUtils.installApp(getApkPath());
        }
    }

    public boolean isDownloading(){
        return state == DownloadState.DOWNLOADING;
    }

    public boolean isDownloaded(){
        boolean isDownloaded = SPUtils.getInstance().getBoolean(getApkPath())&&FileUtils.isFileExists(getApkPath())&& FileUtils.getFileLength(getApkPath()) > 0;
        return isDownloaded;
    }

    private DownloadManager(){
    }

    /**
     * The instance is created when Holder is first accessed.
     */
    public static final class Holder {
        public static final DownloadManager INSTANCE = new DownloadManager();
    }
}
