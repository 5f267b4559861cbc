/*
 * Empty marker interface; BasePresenter keeps one in its public tag field.
 */
package app.mvp.base;

public interface Tag {
}
