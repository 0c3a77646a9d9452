package cn.rallatra.mforce.widget.adapter;

/**
 * Popular pictures of an event tag ("itemEventTagPopMsgList"), listed like AttachmentAlbumFragment.
 */
public class PraiseSortedAttachmentListFragment extends AttachmentAlbumFragment {
}
