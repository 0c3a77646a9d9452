package cn.rallatra.mforce.widget.adapter;

/**
 * Picture messages of a theme event tag ("itemThemeEventTagPicMsgList"), shown as the album grid.
 */
public class ItemThemeEventTagPicMsgList extends AttachmentAlbumFragment {
}
