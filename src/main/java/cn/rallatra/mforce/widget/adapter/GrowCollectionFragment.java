package cn.rallatra.mforce.widget.adapter;

/**
 * Collection button ("collectionButton"): a button row that opens the behavior configured in its property.
 */
public class GrowCollectionFragment extends ButtonWidget {
}
