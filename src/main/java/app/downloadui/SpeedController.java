/*
 * Computes download speed settings from the current user's configuration, scaled by 1024. Each
 * value has a normal and an install-guide variant, and enabled selects the guide variant. A
 * missing user or guide gives 0, or 100 for the delay. getMaxSpeed and getMinSpeed raise or lower
 * a base speed by a configured step and clamp it to a configured ceiling or floor. halveWhenIdle
 * halves a speed while a download runs with no other action, and getInstance supplies one shared
 * instance.
 */
package app.downloadui;

import com.valtetor.cloud.game.MicroApp;
import app.game.model.userinfo.UserInfoStore;

public class SpeedController {
    /**
     * Selects the install-guide values instead of the normal ones in the speed and delay getters.
     */
    public boolean enabled = false;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    public static volatile SpeedController INSTANCE;

    public long getInitSpeed() {
        long normalSpeed = UserInfoStore.instance.userInfo == null ? 0 :
                UserInfoStore.instance.userInfo.getDownloadInitSpeed();
        // With enabled set but no install guide, getActualSpeed picks this 0.
        long installGuideSpeed = !UserInfoStore.instance.hasDownloadInstallGuide() ? 0 :
                UserInfoStore.instance.userInfo.getDownloadInstallGuide().getDownloadInitSpeed();
        return getActualSpeed(normalSpeed, installGuideSpeed);
    }

    public long getDelay() {
        // As in getActualSpeed, enabled picks the guide delay and the normal delay otherwise; both
        // fall back to 100.
        if (this.enabled) {
            return !UserInfoStore.instance.hasDownloadInstallGuide() ? 100 :
                    UserInfoStore.instance.userInfo.getDownloadInstallGuide().getDownloadDelay();
        } else {
            return UserInfoStore.instance.userInfo == null ? 100 :
                    UserInfoStore.instance.userInfo.getDownloadDelay();
        }
    }

    public long getMaxSpeed(long baseSpeed) {
        long normalSpeed = UserInfoStore.instance.userInfo == null ? 0 :
                UserInfoStore.instance.userInfo.getDownloadMaxSpeed();
        long installGuideSpeed = !UserInfoStore.instance.hasDownloadInstallGuide() ? 0 :
                UserInfoStore.instance.userInfo.getDownloadInstallGuide().getDownloadMaxSpeed();
        long maxSpeed = getActualSpeed(normalSpeed, installGuideSpeed);

        long normalAddSpeed = UserInfoStore.instance.userInfo == null ? 0 :
                UserInfoStore.instance.userInfo.getDownloadAddSpeed();
        long installGuideAddSpeed = !UserInfoStore.instance.hasDownloadInstallGuide() ? 0 :
                UserInfoStore.instance.userInfo.getDownloadInstallGuide().getDownloadAddSpeed();
        long addSpeed = getActualSpeed(normalAddSpeed, installGuideAddSpeed);
        // Example: a max of 500 and an add of 50 become 512000 and 51200, so a base of 480000
        // gives 531200, capped to 512000.
        return Math.min(maxSpeed, baseSpeed + addSpeed);
    }

    public long getMinSpeed(long baseSpeed) {
        long normalSpeed = UserInfoStore.instance.userInfo == null ? 0 :
                UserInfoStore.instance.userInfo.getDownloadMinSpeed();
        long installGuideSpeed = !UserInfoStore.instance.hasDownloadInstallGuide() ? 0 :
                UserInfoStore.instance.userInfo.getDownloadInstallGuide().getDownloadMinSpeed();
        long minSpeed = getActualSpeed(normalSpeed, installGuideSpeed);

        long normalSubSpeed = UserInfoStore.instance.userInfo == null ? 0 :
                UserInfoStore.instance.userInfo.getDownloadSubSpeed();
        long installGuideSubSpeed = !UserInfoStore.instance.hasDownloadInstallGuide() ? 0 :
                UserInfoStore.instance.userInfo.getDownloadInstallGuide().getDownloadSubSpeed();
        long subSpeed = getActualSpeed(normalSubSpeed, installGuideSubSpeed);
        // Example: a min of 100 and a sub of 50 become 102400 and 51200, so a base of 120000 gives
        // 68800, raised to 102400.
        return Math.max(minSpeed, baseSpeed - subSpeed);
    }

    public final long getActualSpeed(long normalSpeed, long installGuideSpeed) {
        // Scales the chosen value by 1024, e.g. 300 gives 307200.
        return (this.enabled ? installGuideSpeed : normalSpeed) * 1024;
    }

    public long halveWhenIdle(long speed) {
        boolean downloadAction = DownloadManager.Holder.INSTANCE.isDownloading();//是否正在下载
        // Idle means the default-action flag is unset and the app has no foreground or background
        // action.
        boolean noAction = !UserInfoStore.instance.isDownloadActionDefault()
                && !MicroApp.instance.hasForegroundAction()
                && !MicroApp.instance.hasBackgroundAction();
        if (downloadAction && noAction) {
            // Integer division, e.g. 1025 becomes 512.
            return speed / 2;
        } else {
            return speed;
        }
    }

    /**
     * The lock is taken only while INSTANCE is still null.
     */
    public static SpeedController getInstance() {
        if (INSTANCE == null) {
            synchronized (SpeedController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SpeedController();
                }
            }
        }
        return INSTANCE;
    }
}
