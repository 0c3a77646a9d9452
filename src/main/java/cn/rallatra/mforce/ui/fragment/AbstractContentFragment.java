package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.ui.base.ProgressDialogFragment;

/**
 * 内容显示基类
 */
public abstract class AbstractContentFragment extends ProgressDialogFragment {

}
