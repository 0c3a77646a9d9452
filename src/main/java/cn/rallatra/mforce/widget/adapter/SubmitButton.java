package cn.rallatra.mforce.widget.adapter;

/**
 * Submit button ("submitBtn"): the OK button of SubmitButton2, which sends the message.
 */
public class SubmitButton extends SubmitButton2 {
}
