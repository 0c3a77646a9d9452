/*
 * Declares a final class with no fields, constructors or methods.
 */
package cn.rallatra.mforce.logic.loader;

public final class EmptyLoaderHolder {
}
