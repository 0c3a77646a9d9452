/*
 * Package-private subclass of ListWidgetBase that declares no members of its own.
 */
package cn.rallatra.mforce.widget.adapter;

class ReplyAdapterStub extends ListWidgetBase {
}
