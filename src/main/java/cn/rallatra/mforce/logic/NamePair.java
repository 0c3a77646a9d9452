/*
 * Pair of names where only the first is exposed through BusinessNodeIdHolder, as getNodeId; the
 * second has its own getter and setter.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.BusinessNodeIdHolder;

public final class NamePair implements BusinessNodeIdHolder {
    private String firstName;
    private String secondName;


    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    @Override
    public String getNodeId() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
