package app.share;

/**
 * Marker type for share destinations; it declares no members, so any class can implement it.
 */
public interface ShareTarget {

}
