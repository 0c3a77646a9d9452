package cn.rallatra.mforce.widget.adapter;

/**
 * Next button of the album pages ("nextButton"): the title button of SubmitItem, which opens the behavior configured in its property.
 */
public class PhotoPickButton extends SubmitItem {
}
