package cn.rallatra.mforce.widget.adapter;

/**
 * Check result table ("checkResultTable"), built like ContactInfoList.
 */
public class ContactTableFragment extends ContactInfoList {
}
