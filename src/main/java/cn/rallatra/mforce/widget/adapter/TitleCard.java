package cn.rallatra.mforce.widget.adapter;

/**
 * Title of a company notice ("companyNoticeTitie"): the message title, shown like TitleTextItem.
 */
public class TitleCard extends TitleTextItem {
}
