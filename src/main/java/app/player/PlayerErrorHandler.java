package app.player;

/**
 * Handles an error reported by the cloud player.
 */
public interface PlayerErrorHandler {

    /**
     * Receives the cloud player's integer error code.
     */
    void handlePlayError(int error);
}
