/*
 * Response wrapper listing DemoItem entries in its demos field.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class DemoResponse extends BaseResp{
    private List<DemoItem> demos;

    public final List<DemoItem> getDemos() {
        return demos;
    }
}
