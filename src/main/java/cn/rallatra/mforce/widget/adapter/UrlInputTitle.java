package cn.rallatra.mforce.widget.adapter;

/**
 * Title input of a shared link ("urlInputTitle"): the message title input of NoteTextWidget.
 */
public class UrlInputTitle extends NoteTextWidget {
}
