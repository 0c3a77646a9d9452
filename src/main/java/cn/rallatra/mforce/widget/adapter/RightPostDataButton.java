package cn.rallatra.mforce.widget.adapter;

/**
 * Right title button that posts the form ("rightPostDataButton"): the OK button of SubmitButton2, which sends the message.
 */
public class RightPostDataButton extends SubmitButton2 {
}
