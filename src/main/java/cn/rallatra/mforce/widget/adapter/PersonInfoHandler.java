/*
 * Fills a PersonInfoWidget's name, position and avatar on each ACTION_LOAD message. It first looks
 * up an app message by app id, a fixed summary key, the current user and the widget's from-user
 * id. It then reads a user object from that message's JSON content. If the content parses to a
 * JSON object, the method stops there. Otherwise it falls back to the local contact for the
 * widget's userId, and shows the default person icon when there is no avatar or no contact.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class PersonInfoHandler extends Handler {
    final PersonInfoWidget owner;
    PersonInfoHandler(PersonInfoWidget owner) {
        this.owner = owner;
    }
    @Override
    public final void handleMessage(Message mes) {
        switch (mes.what) {
            case PersonInfoWidget.ACTION_LOAD:
                WidgetEnvironment environment = owner.getHost();
                Context context = environment.getContext();
                String appId = environment.getAppId();
                String userId = UserInfo.getInstance().getUserId();
                String from_userId = owner.userId;
                // A null from-user id becomes an empty string for this lookup only. The contact
                // fallback below still passes the raw owner.userId.
                if(from_userId == null){
                    from_userId = "";
                }
                AppMsg msg = AppMsg.findByJoinSummary(context, appId, "717171_1", userId, from_userId);
                // The defaults are empty strings, so a missing JSON key leaves blank text and, for
                // avatar, the default icon.
                String data = null, name="" , prefix = "",avatar = "",userid="";
                // The user info carried in the message content wins over the local contact
                if (msg != null) {
                    data = msg.getData();
                    if (!StringUtil.isEmpty(data)) {
                        MqttMessage mms = MqttMessage.parse(data);
                        if (mms != null) {
                            String content = mms.getContent();
                            if (!StringUtil.isEmpty(content)) {                            		
                        		// Content that parses to a JSON array or primitive skips this
                        		// block and falls through to the contact lookup.
                        		JsonElement JElement = (new JsonParser()).parse(content);
                        		if(JElement.isJsonObject()){
                            		JsonObject JObject = JElement.getAsJsonObject();
                            		if(JObject.has("user")){
                            			// Gson's getAsJsonObject throws when user is not an
                            			// object, and getAsString throws for a field that is not a
                            			// primitive.
                            			JsonObject JUser = JObject.get("user").getAsJsonObject(); 
                            			if(JUser.has("name")){
                                            name = JUser.get("name").getAsString();  
                                        }
                            			if(JUser.has("prefix")){
                                            prefix = JUser.get("prefix").getAsString();
                                        }
                            			if(JUser.has("avatar")){
                                            avatar = JUser.get("avatar").getAsString();
                                        }
                            			if(JUser.has("userId")){
                                            userid = JUser.get("userId").getAsString();
                                        }
                            			owner.nameView.setText(name==null?"":name);
                      	 				owner.positionView.setText(prefix==null?"":prefix);
                            			if(!StringUtil.isEmpty(avatar)){
                	                    	// Passes type -1 with the message's own user id and
                	                    	// avatar. The contact path instead passes the
                	                    	// contact's type and id.
                	                    	owner.icon.setIconByType(-1,
                	                    			userid,
                	                    			avatar);
                            			} else {
                	                    	owner.icon.setImageResource(R.drawable.ic_person);
                	                    }
                            		}
                            		// Reached whenever the content is a JSON object, with or
                            		// without a user entry. In both cases the contact lookup is
                            		// skipped.
                            		break;
                        		}
                            }
                        }
                    }
                }
                // Fallback path. When no contact is found, only the icon is reset and the name and
                // position text are left as they were.
                Contact contact = Contact.getContactById(environment.getContext(),
                        owner.userId, UserInfo.getInstance().getUserId());
                if (contact != null) {
                	owner.nameView.setText(contact.getName());
                    owner.positionView.setText(contact.getPosition());
                    if (!StringUtil.isEmpty(contact.getAvatar())) {
                        owner.icon.setIconByType(contact.getType(), contact.getContactId(),
                                contact.getAvatar());
                    } else {
                        owner.icon.setImageResource(R.drawable.ic_person);
                    }
                } else {
                    owner.icon.setImageResource(R.drawable.ic_person);
                }
               
                break;
            default:
        }
        
        super.handleMessage(mes);
    }
}
