/*
 * Response wrapper holding html as an unparsed Gson JsonObject.
 */
package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonObject;

public class HtmlResponse extends BaseResp{
    private JsonObject html;

    public final JsonObject getHtml() {
        return html;
    }
}
