package cn.rallatra.mforce.widget.adapter;

/**
 * Sum input ("sum"): the amount typed is kept in the message extension, as TextFieldItem keeps it.
 */
public class PriceCalcField extends TextFieldItem {
}
