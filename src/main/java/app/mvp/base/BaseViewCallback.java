/*
 * Interface that presenters' views implement to show a message and hide loading.
 */
package app.mvp.base;

public interface BaseViewCallback {

    void showMessage(String message);

    void hideLoading();
}
