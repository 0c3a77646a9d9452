package cn.rallatra.mforce.utils;

/**
 * A list screen whose isSelectable() consumes the back key (see UiUtils.isFragmentBackHandled).
 */
public interface ListableFragment extends BooleanChecker {
}
