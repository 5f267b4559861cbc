package app.share;

/**
 * Share destination identified only by a channel string, compared by value.
 */
public class ShareChannel implements ShareTarget {

    public final String channel;

    /**
     * The channel string is stored as given, including null.
     */
    public ShareChannel(String shareTarget) {
        this.channel = shareTarget;
    }
}
