package cn.rallatra.mforce.widget.adapter;

/**
 * Popular pictures of a theme event ("itemThemeEventPopList"), listed like AttachmentAlbumFragment.
 */
public class ThemeEventPopList extends AttachmentAlbumFragment {
}
