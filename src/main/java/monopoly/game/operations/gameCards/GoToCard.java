/*
 * Card storing a target index, set at construction and replaceable through its setter, alongside
 * the base card id.
 */
package monopoly.game.operations.gameCards;

public class GoToCard extends CardBase {

    private int goToIndex;

    public GoToCard(int goToIndex, int cardId){
        super(cardId);
        this.goToIndex = goToIndex;
    }

    public int getGoToIndex() {
        return goToIndex;
    }

    public void setGoToIndex(int goToIndex) {
        this.goToIndex = goToIndex;
    }
}
