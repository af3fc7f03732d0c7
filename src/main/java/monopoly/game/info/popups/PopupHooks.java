package monopoly.game.info.popups;

/**
 * Class contents action hooks for info popups. This texts are in call back in html and sets popup type.
 * If you want to add some extra actions to Info server and you write to it - add it here.
 */
public class PopupHooks {
    public static final String RESTART="popup.restart";
    public static final String BAN="popup.ban";
    public static final String ADD_ENERGY="popup.addEnergy";
    public static final String ADD_MONEY="popup.addMoney";
}
