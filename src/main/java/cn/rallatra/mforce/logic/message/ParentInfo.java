/*
 * Adds a card type and a relation to PersonInfo. StudentPersonInfo lists its parents as instances
 * of this class. It extends the raw PersonInfo type, so its own related-persons list is typed only
 * by PersonInfo's bound.
 */
package cn.rallatra.mforce.logic.message;

public final class ParentInfo extends PersonInfo {
    private String cardType;
    private String parentsRelation;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setParentsRelation(String parentsRelation) {
        this.parentsRelation = parentsRelation;
    }

    public String getCardType() {
        return cardType;
    }

    public String getParentsRelation() {
        return parentsRelation;
    }

    /**
     * The parent's contact type (13), kept as the user type.
     */
    public void setUserType(String userType) {
        setType(userType);
    }
}
