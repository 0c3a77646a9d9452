/*
 * Translates ContactActiveManager's request ids into the numbers OrgActiveRequest works with: 4096
 * becomes 1, 4097 becomes 2 and 4098 becomes 3. Any other id is resolved by the superclass.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.data.Request;
import cn.rallatra.mforce.extend.school.net.request.OrgActiveRequest;

public final class ContactDispatcher extends OrgActiveRequest {

    public ContactDispatcher(ContactActiveManager manager) {
        super();
    }

    @Override
    protected final int resolveId(int id, Request request) {
        switch(id) {
            case 4096: {
                return 1;
            }
            case 4097: {
                return 2;
            }
            case 4098: {
                return 3;
            }
        }
        return super.resolveId(id, request);
    }
}
