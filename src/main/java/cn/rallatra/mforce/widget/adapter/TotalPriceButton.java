package cn.rallatra.mforce.widget.adapter;

/**
 * Sum button of the title bar ("sumButton"): the OK button of SubmitButton2, which sends the message; BaseButtonItem keeps the keyboard open for this type.
 */
public class TotalPriceButton extends SubmitButton2 {
}
