package cn.rallatra.mforce.widget.adapter;

/**
 * Food submit button of the title bar ("submitFoodButton"): the table submit button of ProductSelectButton2.
 */
public class ProductSelectButton extends ProductSelectButton2 {
}
