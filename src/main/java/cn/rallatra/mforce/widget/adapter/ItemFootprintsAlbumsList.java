package cn.rallatra.mforce.widget.adapter;

/**
 * Footprint albums ("itemFootprintsAlbumsList"), shown as the album grid.
 */
public class ItemFootprintsAlbumsList extends AttachmentAlbumFragment {
}
