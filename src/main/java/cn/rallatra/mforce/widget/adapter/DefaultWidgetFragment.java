package cn.rallatra.mforce.widget.adapter;

/**
 * 按钮控件
 */
public class DefaultWidgetFragment extends ButtonWidget {

}
