package cn.rallatra.mforce.widget.adapter;

/**
 * Picture messages of an event tag ("itemEventTagPicMsgList"), shown as the album grid.
 */
public class AttachmentListFragment2 extends AttachmentAlbumFragment {
}
