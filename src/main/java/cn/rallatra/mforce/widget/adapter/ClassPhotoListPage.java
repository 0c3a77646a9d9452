package cn.rallatra.mforce.widget.adapter;

/**
 * Picture list of a class page ("pictureList"), shown as the album grid.
 */
public class ClassPhotoListPage extends AttachmentAlbumFragment {
}
