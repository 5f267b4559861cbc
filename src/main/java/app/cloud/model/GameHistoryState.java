package app.cloud.model;

/**
 * The play record the backend opened at the start of play; 0 while none is open.
 */
public class GameHistoryState {

    /**
     * Set by PlaySessionCallback at start of play, reset to 0 by GameHistoryCallback at end.
     */
    public long gameHistoryId;
}
