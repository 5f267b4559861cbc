/*
 * Static helpers that show, hide or toggle the soft keyboard for the currently unpaused activity,
 * which they find by reflection over ActivityThread's activity records. Each keyboard action
 * catches its exceptions, prints or logs them and returns false. The static mIsShwoInput flag is
 * cleared by hideInput and set from the return values of the listener registered through
 * setKeyBoardListener; showInput does not set it. isFastCall is a separate debounce check based on
 * lastCallTime.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * 键盘辅助类
 */
public class InputMethodUtil {
    /**
     * Calls closer together than this many ms count as fast in isFastCall.
     */
    public static final int MIN_CALL_INTERVAL = 500;
    public static String TAG = "InputMethodUtil";

    public static long lastCallTime = 0;
    public static boolean mIsShwoInput=false;

    /**
     * True when less than 500 ms have passed since the previous call. lastCallTime is updated
     * every time, so calls 300 ms apart keep returning true, and the first call returns false.
     */
    public static boolean isFastCall() {
        long currentTime = System.currentTimeMillis();
        boolean isFast = (currentTime - lastCallTime) < MIN_CALL_INTERVAL;
        lastCallTime = currentTime;
        return isFast;
    }

    /**
     * Reads ActivityThread's private mActivities map and returns the activity of the first record
     * whose paused field is false, or null if none; map order decides among several. Callers use
     * the result without a null check, so a null becomes a caught exception and a false return.
     */
    public static Activity getGlobleActivity() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {

        Class<?> ActivityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = ActivityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = ActivityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);
        Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);

        for (Object activityRecord : activities.values()) {
            Class<?> activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord);
            }
        }

        return null;
    }

    /**
     * 激活输入法
     */
    public static boolean toggleInput() {
        try {
            Activity activity = getGlobleActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                // toggleSoftInput flips the current state, so it can hide a keyboard that is
                // already shown.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 收起键盘
     */
    public static boolean hideInput() {
        LogUtils.i(TAG, "键盘 收起开始============>");
        try {
            Activity activity = getGlobleActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // peekDecorView is null until the window's decor exists, in which case nothing is
            // hidden and false is returned.
            View view = activity.getWindow().peekDecorView();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The only place in this class, outside the keyboard listener, that changes the
                // flag.
                mIsShwoInput = false;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "弹出收起报错:" + e.getMessage());
            return false;
        }
    }

    /**
     * 弹出键盘
     */
    public static boolean showInput(EditText edv_input) {
        LogUtils.i(TAG, "键盘 弹出开始============>");
        try {
            Activity activity = getGlobleActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With an EditText, focus goes to that field; without one, the activity's decor view
            // takes focus and receives the keyboard.
            if (edv_input != null) {//如果edittext存在
                edv_input.setFocusable(true);//设置可获取焦点
                edv_input.setFocusableInTouchMode(true);
                edv_input.requestFocus(); //请求焦点

                if (imm != null) {
                    imm.showSoftInput(edv_input, InputMethodManager.SHOW_FORCED);//强制显示
                    final View view = activity.getWindow().getDecorView();
                    // Asks for a fresh layout pass 500 ms after showing the keyboard.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.requestLayout();
                            }
                        }
                    }, 500);
                    return true;
                }
                return false;
            } else {
                View view = activity.getWindow().getDecorView();
                view.setFocusable(true);//设置可获取焦点
                view.setFocusableInTouchMode(true);
                view.requestFocus(); //请求焦点

                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);//强制显示
                    return true;
                }
                LogUtils.e(TAG, "弹出键盘失败：InputMethodManager=null");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "弹出键盘报错:" + e.getMessage());
            return false;
        }
    }


    /**
     * Hides first, so the toggle that follows shows the keyboard rather than closing one that is
     * already open.
     */
    public static boolean showInputNoFocus() {
        hideInput();
        return toggleInput();
    }

    public static boolean isShowInput() {
        LogUtils.i(TAG, "键盘弹出状态:" + mIsShwoInput);
        return mIsShwoInput;
    }

    /**
     * Registers through SoftKeyBoardListener on the current activity. onKeyBoardShow's return
     * value becomes the flag, and a true return from onKeyBoardHide clears it. If the activity
     * lookup or registration throws, onError is called instead.
     */
    public static void setKeyBoardListener(final HmKeyBoardListener listener) {
        try {
            SoftKeyBoardListener.setListener(getGlobleActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) {
                    mIsShwoInput = listener.onKeyBoardShow(height);
                }

                @Override
                public void keyBoardHide(int height) {
                    mIsShwoInput = !listener.onKeyBoardHide(height);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * The boolean returns are stored by setKeyBoardListener as the keyboard-shown state.
     */
    public interface HmKeyBoardListener {
        boolean onKeyBoardShow(int height);

        boolean onKeyBoardHide(int height);

        void onError();
    }
}
