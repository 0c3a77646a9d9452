/*
 * Common view of a message body: ids, content and media, plus a position and a contact list as
 * supplements. AppMessage answers both supplements with null.
 */
package cn.rallatra.mforce.logic.message;

import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;

import java.util.List;

public interface MessageBody {
    public String getAppId();
    public String getId();
    public String getContent();
    public List<Media> getMedias();
    public cn.rallatra.mforce.logic.transport.data.Position getSupplement();
    public List<cn.rallatra.mforce.logic.transport.data.ContactUser> getSupplementList();
}
