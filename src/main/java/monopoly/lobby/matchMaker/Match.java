/*
 * Holds one lobby table: its seat count, id, stake settings and the players currently seated, in
 * join order.
 */
package monopoly.lobby.matchMaker;

import java.util.ArrayList;
import java.util.Vector;

import monopoly.data.UserData;

public class Match {
    public int matchSizeTotal;
    public int matchId;

    /**
     * getPlayersList returns this same Vector, so callers see and can change the live seating.
     */
    private Vector<UserData> playersList = new Vector<>();

    public double matchInitTime = 0f;

    public int stakeType = 0;
    public int stake = 0;

    public Match(int matchSizeTotal, int matchId, int stake, int stakeType) {
        this.matchId = matchId;
        this.matchSizeTotal = matchSizeTotal;
        this.stakeType = stakeType;
        this.stake = stake;
    }

    /**
     * Leaves stake and stakeType at their field defaults of 0.
     */
    public Match(int matchSizeTotal, int matchId) {
        this.matchId = matchId;
        this.matchSizeTotal = matchSizeTotal;
    }

    public ArrayList<Integer> getUsersIds(){
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (UserData player : playersList) {
           list.add(player.uid);
        }
        return list;
    }

    public Vector<UserData> getPlayersList() {
        return playersList;
    }

    public void clear() {
        playersList.clear();
    }

    public void addPlayer(UserData player) {
        playersList.add(player);
    }

    /**
     * True while fewer players than seats are seated; for example, 2 of 3 gives true and 3 of 3
     * gives false.
     */
    public boolean isHaveFreeSlots() {
        return (matchSizeTotal > playersList.size());
    }

    public void removePlayer(UserData player) {
        // Removes only the first element equal to the player; if the player is absent, the list is
        // unchanged.
        playersList.remove(player);
    }

    public boolean isContainsPlayer(UserData player) {
        return playersList.contains(player);
    }
}
