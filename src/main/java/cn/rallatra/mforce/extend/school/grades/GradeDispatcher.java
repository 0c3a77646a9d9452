/*
 * Translates GradeManager's request ids into the numbers GradeRequest works with: 4608 becomes 1,
 * 4609 becomes 2, 4610 becomes 3 and 4611 becomes 4. Any other id is left to the superclass.
 */
package cn.rallatra.mforce.extend.school.grades;

import cn.rallatra.data.Request;
import cn.rallatra.mforce.extend.school.net.request.GradeRequest;

public final class GradeDispatcher extends GradeRequest {

    public GradeDispatcher(GradeManager manager) {
        super();
    }

    @Override
    protected final int resolveId(int id, Request request) {
        switch(id) {
            case 4608: {
                return 1;
            }
            case 4609: {
                return 2;
            }
            case 4610: {
                return 3;
            }
            case 4611: {
                return 4;
            }
        }
        return super.resolveId(id, request);
    }
}
