// Stand-in for the timed-text (subtitle) type of the native ijk player library
// (tv.privilin.ijk.media.player), which is not available here. The SDK only names it as a
// listener parameter; the stand-in player has no subtitles.
package tv.privilin.ijk.media.player;

public final class IjkTimedText {
}
