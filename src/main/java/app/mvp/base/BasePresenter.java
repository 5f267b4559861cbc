package app.mvp.base;

/**
 * A presenter holds its tag, its view callback and its model, and counts as detached whenever view is null.
 */
public abstract class BasePresenter<V extends BaseViewCallback, M> {

    public Tag tag;
    public V view;
    public M baseModel;

    public boolean isDetached() {
        return view == null;
    }
}
