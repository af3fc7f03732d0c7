/*
 * Card carrying a money amount that defaults to zero when built with only an id; subclasses may
 * override the getter to compute it.
 */
package monopoly.game.operations.gameCards;

public class MoneyCard extends CardBase {

    private int moneyValue = 0;

    public MoneyCard(int cardId){
        super(cardId);
    }

    public MoneyCard(int moneyValue, int cardId){
        super(cardId);
        this.moneyValue = moneyValue;
    }

    public int getMoneyValue() {
        return moneyValue;
    }

    public void setMoneyValue(int moneyValue) {
        this.moneyValue = moneyValue;
    }
}
