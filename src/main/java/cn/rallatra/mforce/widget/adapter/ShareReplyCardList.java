package cn.rallatra.mforce.widget.adapter;

/**
 * Share cards with their replies ("shareReplyCardList"), listed like ShareCardList.
 */
public class ShareReplyCardList extends ShareCardList {
}
