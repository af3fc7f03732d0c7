/*
 * Holds the hook names of the info pages as string constants, matching the path prefixes that
 * links such as "info.user?id=" and "info.purchases?page=" use.
 */
package monopoly.game.info.writers;

public class InfoHooks {
    public static final String SERVER="info.server";
    public static final String USER="info.user";
    public static final String USERS="info.users";
    public static final String CHAT="info.chat";
    public static final String SESSION="info.session";
    public static final String PURCHASES="info.purchases";
    public static final String GAMES="info.games";
    public static final String STORED_GAMES="info.stored_games";
    public static final String ACTIVE_GAMES="info.active_games";
}
