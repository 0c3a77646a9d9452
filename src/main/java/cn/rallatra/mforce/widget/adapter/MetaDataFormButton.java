package cn.rallatra.mforce.widget.adapter;

/**
 * Node manager button ("nodeManagerButton"): a row that opens the behavior configured in its property.
 */
public class MetaDataFormButton extends ButtonWidget {
}
