/*
 * Builds a fresh 40-square board in one static call. The call sizes and initialises a GameField,
 * registers each position from 0 to 39 exactly once with a name and a third value, attaches price
 * tables to the 26 ownable squares, and then groups those ownable squares into sets. Nothing is
 * shared between calls, so each caller gets its own board. The indexes passed to addGroup must
 * match positions that were given price data above, because the groups are built from those
 * positions.
 */
package monopoly.game.data;

public class GameFieldBuilder {
    /**
     * Declared static and final, so it needs no builder instance and a subclass cannot hide it.
     * The GameField it returns is fully populated and grouped.
     */
    public final static GameField build(){
        GameField gameField = new GameField();
        /*
            field buy price, sell price, building price,
            level1 ... level 6 price
        * */
        gameField.setSize(40);
        // The size is set first and initialize runs after it, and only then are squares placed.
        // The value 40 matches positions 0 through 39 used below.
        gameField.initialize();
        //start point
        gameField.setFieldData(new Field("Start",0,0));
        // The price table is attached through the value that setFieldData returns. Every square
        // that gets prices passes -1 as its third argument. Unpriced squares pass a non-negative
        // number, such as 0 for Start and 11 here.
        gameField.setFieldData(new Field("tekirdag",1,-1))
                .setPriceData(new FieldPrice(60000,50000,100000).addLevelPrice(2000).addLevelPrice(10000).addLevelPrice(30000).addLevelPrice(90000)
                    .addLevelPrice(160000).addLevelPrice(250000));
        // Unpriced squares get no setPriceData call. For this board that covers positions 0, 2, 4,
        // 8, 10, 12, 17, 20, 23, 27, 30, 32, 36 and 38.
        gameField.setFieldData(new Field("Pay and go",2,11));
        gameField.setFieldData(new Field("canakkale",3,-1))
                .setPriceData(new FieldPrice(60000,50000,100000).addLevelPrice(4000).addLevelPrice(20000).addLevelPrice(60000).addLevelPrice(180000)
                        .addLevelPrice(320000).addLevelPrice(450000));
        gameField.setFieldData(new Field("Compass",4,8));
        // WayField entries pass zero for the second and third FieldPrice values. They add only
        // five level prices, starting at 0. Field entries add six. Any code that indexes levels
        // must allow for this shorter table.
        gameField.setFieldData(new WayField("kara yolu",5,-1))
                .setPriceData(new FieldPrice(200000,0,0).addLevelPrice(0).addLevelPrice(25000).addLevelPrice(50000).addLevelPrice(100000)
                        .addLevelPrice(200000));

        // Neighbouring squares in the same group often share identical tables. Sivas and erzurum
        // match, as do diyarbakir and sanliurfa, kayseri and eskisehir, mersin and adana, denizli
        // and manisa, and giresun and rize.
        gameField.setFieldData(new Field("sivas",6,-1))
                .setPriceData(new FieldPrice(100000,50000,100000).addLevelPrice(6000).addLevelPrice(30000).addLevelPrice(90000).addLevelPrice(270000)
                    .addLevelPrice(400000).addLevelPrice(550000));
        gameField.setFieldData(new Field("erzurum",7,-1))
                .setPriceData(new FieldPrice(100000,50000,100000).addLevelPrice(6000).addLevelPrice(30000).addLevelPrice(90000).addLevelPrice(270000)
                        .addLevelPrice(400000).addLevelPrice(550000));
        // The same name and third value, 6, are used again at position 27. Two positions can
        // therefore share a kind.
        gameField.setFieldData(new Field("Surprize",8,6));
        gameField.setFieldData(new Field("malatya",9,-1))
                .setPriceData(new FieldPrice(120000,50000,100000).addLevelPrice(8000).addLevelPrice(40000).addLevelPrice(100000).addLevelPrice(300000)
                        .addLevelPrice(450000).addLevelPrice(600000));
        gameField.setFieldData(new Field("cete reket",10,12));
        // The second and third FieldPrice values rise in tiers by position. They are 50000/100000
        // up to 9, 100000/200000 for 11 to 19, 150000/300000 for 21 to 29, 200000/400000 for 31 to
        // 34, and 200000/500000 for 37 and 39.
        gameField.setFieldData(new Field("diyarbakir",11,-1))
                .setPriceData(new FieldPrice(140000,100000,200000).addLevelPrice(10000).addLevelPrice(50000).addLevelPrice(150000).addLevelPrice(450000)
                        .addLevelPrice(625000).addLevelPrice(750000));
        gameField.setFieldData(new Field("Borsa",12,4));
        gameField.setFieldData(new Field("sanliurfa",13,-1))
                .setPriceData(new FieldPrice(140000,100000,200000).addLevelPrice(10000).addLevelPrice(50000).addLevelPrice(150000).addLevelPrice(450000)
                        .addLevelPrice(625000).addLevelPrice(750000));
        gameField.setFieldData(new Field("mardin",14,-1))
                .setPriceData(new FieldPrice(160000,100000,200000).addLevelPrice(12000).addLevelPrice(60000).addLevelPrice(180000).addLevelPrice(500000)
                        .addLevelPrice(700000).addLevelPrice(900000));
        // All four WayField entries, at 5, 15, 25 and 35, carry identical price tables.
        gameField.setFieldData(new WayField("demir yolu",15,-1))
                .setPriceData(new FieldPrice(200000,0,0).addLevelPrice(0).addLevelPrice(25000).addLevelPrice(50000).addLevelPrice(100000)
                        .addLevelPrice(200000));
        gameField.setFieldData(new Field("kayseri",16,-1))
                .setPriceData(new FieldPrice(180000,100000,200000).addLevelPrice(14000).addLevelPrice(70000).addLevelPrice(200000).addLevelPrice(550000)
                        .addLevelPrice(750000).addLevelPrice(950000));
        gameField.setFieldData(new Field("kahve fali",17,5));
        gameField.setFieldData(new Field("eskisehir",18,-1))
                .setPriceData(new FieldPrice(180000,100000,200000).addLevelPrice(14000).addLevelPrice(70000).addLevelPrice(200000).addLevelPrice(550000)
                        .addLevelPrice(750000).addLevelPrice(950000));
        gameField.setFieldData(new Field("konya",19,-1))
                .setPriceData(new FieldPrice(200000,100000,200000).addLevelPrice(16000).addLevelPrice(80000).addLevelPrice(220000).addLevelPrice(600000)
                        .addLevelPrice(800000).addLevelPrice(1000000));
        gameField.setFieldData(new Field("para agaci",20,13));
        // Level prices grow steeply within a table. For mersin the first level is 18000 and the
        // sixth is 1050000, more than fifty times higher.
        gameField.setFieldData(new Field("mersin",21,-1))
                .setPriceData(new FieldPrice(220000,150000,300000).addLevelPrice(18000).addLevelPrice(90000).addLevelPrice(250000).addLevelPrice(700000)
                        .addLevelPrice(875000).addLevelPrice(1050000));
        gameField.setFieldData(new Field("adana",22,-1))
                .setPriceData(new FieldPrice(220000,150000,300000).addLevelPrice(18000).addLevelPrice(90000).addLevelPrice(250000).addLevelPrice(700000)
                        .addLevelPrice(875000).addLevelPrice(1050000));
        gameField.setFieldData(new Field("Bonus",23,3));
        gameField.setFieldData(new Field("antalya",24,-1))
                .setPriceData(new FieldPrice(240000,150000,300000).addLevelPrice(20000).addLevelPrice(100000).addLevelPrice(300000).addLevelPrice(750000)
                        .addLevelPrice(925000).addLevelPrice(1100000));
        gameField.setFieldData(new WayField("deniz yolu",25,-1))
                .setPriceData(new FieldPrice(200000,0,0).addLevelPrice(0).addLevelPrice(25000).addLevelPrice(50000).addLevelPrice(100000)
                        .addLevelPrice(200000));
        gameField.setFieldData(new Field("denizli",26,-1))
                .setPriceData(new FieldPrice(260000,150000,300000).addLevelPrice(22000).addLevelPrice(110000).addLevelPrice(330000).addLevelPrice(800000)
                        .addLevelPrice(975000).addLevelPrice(1100000));
        gameField.setFieldData(new Field("Surprize",27,6));
        gameField.setFieldData(new Field("manisa",28,-1))
                .setPriceData(new FieldPrice(260000,150000,300000).addLevelPrice(22000).addLevelPrice(110000).addLevelPrice(330000).addLevelPrice(800000)
                        .addLevelPrice(975000).addLevelPrice(1100000));
        gameField.setFieldData(new Field("izmir",29,-1))
                .setPriceData(new FieldPrice(280000,150000,300000).addLevelPrice(24000).addLevelPrice(120000).addLevelPrice(360000).addLevelPrice(850000)
                        .addLevelPrice(1025000).addLevelPrice(1200000));
        gameField.setFieldData(new Field("Prison",30,15));
        // The 30000 gap between giresun's last two levels is the pattern repeated by rize.
        gameField.setFieldData(new Field("giresun",31,-1))
                .setPriceData(new FieldPrice(300000,200000,400000).addLevelPrice(26000).addLevelPrice(130000).addLevelPrice(390000).addLevelPrice(900000)
                        .addLevelPrice(1100000).addLevelPrice(1275000));
        gameField.setFieldData(new Field("mafya",32,10));
        gameField.setFieldData(new Field("rize",33,-1))
                .setPriceData(new FieldPrice(300000,200000,400000).addLevelPrice(26000).addLevelPrice(130000).addLevelPrice(390000).addLevelPrice(900000)
                        .addLevelPrice(1100000).addLevelPrice(1275000));
        gameField.setFieldData(new Field("trabzon",34,-1))
                .setPriceData(new FieldPrice(320000,200000,400000).addLevelPrice(28000).addLevelPrice(150000).addLevelPrice(450000).addLevelPrice(1000000)
                        .addLevelPrice(1200000).addLevelPrice(1400000));
        gameField.setFieldData(new WayField("hava yolu",35,-1))
                .setPriceData(new FieldPrice(200000,0,0).addLevelPrice(0).addLevelPrice(25000).addLevelPrice(50000).addLevelPrice(100000)
                        .addLevelPrice(200000));
        gameField.setFieldData(new Field("ask",36,14));
        gameField.setFieldData(new Field("ankara",37,-1))
                .setPriceData(new FieldPrice(350000,200000,500000).addLevelPrice(35000).addLevelPrice(175000).addLevelPrice(500000).addLevelPrice(1100000)
                        .addLevelPrice(1300000).addLevelPrice(1700000));
        gameField.setFieldData(new Field("vergi daires",38,9));
        // The last square has the highest table, running from a first level of 50000 to a sixth of
        // 2000000. Its first value, 400000, is also the largest on the board.
        gameField.setFieldData(new Field("istanbul",39,-1))
                .setPriceData(new FieldPrice(400000,200000,500000).addLevelPrice(50000).addLevelPrice(200000).addLevelPrice(600000).addLevelPrice(1400000)
                        .addLevelPrice(1700000).addLevelPrice(2000000));
        //setup groups
        gameField.addGroup(new Integer[]{1, 3}, 1);
        // Each ownable Field position appears in exactly one of these city groups, and no unpriced
        // position appears in any. All groups pass 1 as the second argument.
        gameField.addGroup(new Integer[]{6, 7, 9}, 1);
        gameField.addGroup(new Integer[]{11, 13, 14}, 1);
        gameField.addGroup(new Integer[]{16, 18, 19}, 1);
        gameField.addGroup(new Integer[]{21, 22, 24}, 1);
        gameField.addGroup(new Integer[]{26, 28, 29}, 1);
        gameField.addGroup(new Integer[]{31, 33, 34}, 1);
        // This group and the one at position 1 hold two squares each, while the others hold three.
        gameField.addGroup(new Integer[]{37, 39}, 1);
        //way group
        gameField.addGroup(new Integer[]{5,15,25,35}, 1);
        // By this point all 40 positions are set, and 9 groups cover every priced position once: 8
        // city groups plus 1 group of the four WayField squares.
        return gameField;
    }
}
