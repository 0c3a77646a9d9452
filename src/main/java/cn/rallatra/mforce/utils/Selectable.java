package cn.rallatra.mforce.utils;

/**
 * A screen whose isSelectable() consumes the back key (see UiUtils.isFragmentBackHandled).
 */
public interface Selectable extends BooleanChecker {
}
