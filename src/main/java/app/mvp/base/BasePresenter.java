package app.mvp.base;

/**
 * A presenter holds its tag and its view callback and counts as detached whenever view is null.
 */
public abstract class BasePresenter {

    public Tag tag;
    public BaseViewCallback view;

    public boolean isDetached() {
        return view == null;
    }
}
