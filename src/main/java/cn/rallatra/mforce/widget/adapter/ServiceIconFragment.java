package cn.rallatra.mforce.widget.adapter;

/**
 * Share card ("shareCard"): the card of ContactCard, with the sender icon, name and time above its rows.
 */
public class ServiceIconFragment extends ContactCard {
}
