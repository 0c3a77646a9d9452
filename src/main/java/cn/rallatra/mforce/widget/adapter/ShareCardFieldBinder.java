package cn.rallatra.mforce.widget.adapter;

/**
 * Introduction input of a share card ("introduceInputText"): the text area of ReplyTextAreaCell.
 */
public class ShareCardFieldBinder extends ReplyTextAreaCell {
}
