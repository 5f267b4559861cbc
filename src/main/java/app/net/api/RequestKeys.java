/*
 * Builds the endpoint URLs from the "cloudgame.server" system property or a default base, once at
 * class load; later changes to baseUrl leave them unchanged.
 */
package app.net.api;

public class RequestKeys {

    public static String baseUrl = System.getProperty("cloudgame.server", "https://api.example");

    public static final String loginUrl = baseUrl + "/microCloud/login";

    public static final String enterGameUrl = baseUrl + "/microCloud/game/into";

    public static final String exitGameUrl = baseUrl + "/microCloud/game/exit";
}
