/*
 * Holds one section of a chat list: its header info, its ChatMessage rows and a list of Contact
 * filters. ChatListLoader walks getMessages to collect contact ids and then writes a score onto
 * each message.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;

final public class ChatGroup {
    private ArrayList<ChatMessage> messages;
    private ChatSectionInfo info;
    private ArrayList<Contact> filters;

    public final ChatSectionInfo getInfo() {
        return info;
    }

    public final void setInfo(ChatSectionInfo info) {
        this.info = info;
    }

    public final void setMessages(ArrayList<ChatMessage> messages) {
        this.messages = messages;
    }

    public final ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    public final void setFilters(ArrayList<Contact> filters) {
        this.filters = filters;
    }

    public final ArrayList<Contact> getFilters() {
        return filters;
    }
}
