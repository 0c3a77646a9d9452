package cn.rallatra.mforce.logic.loader;

/**
 * A service-item row of the home list; it keeps the plain row backgrounds.
 */
public final class ServiceListItem extends HomeListItem {
}
