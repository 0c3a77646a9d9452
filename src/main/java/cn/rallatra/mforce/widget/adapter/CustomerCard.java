package cn.rallatra.mforce.widget.adapter;

/**
 * Client row of a card ("clientShow"), shown like ClientCardWidget.
 */
public class CustomerCard extends ClientCardWidget {
}
