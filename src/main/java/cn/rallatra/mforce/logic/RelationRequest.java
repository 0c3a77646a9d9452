/*
 * Base relation payload holding a name, a boolean flag and a user id; getId reports the name and
 * isCompany reports the flag, and subclasses fill it through the setters instead of the
 * three-argument constructor.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.StatisticsScope;

public class RelationRequest implements StatisticsScope {

    private String name;
    private boolean flag;
    private String userId;

    public RelationRequest() {

    }

    public RelationRequest(String name, boolean type, String userId) {
        this.name = name;
        this.flag = type;
        this.userId = userId;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final void setFlag(final boolean flag) {
        this.flag = flag;
    }

    @Override
    public final String getId() {

        return name;
    }

    @Override
    public final boolean isCompany() {

        return flag;
    }

}
