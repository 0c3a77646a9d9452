/*
 * Declares a final class with no fields or methods.
 */
package cn.rallatra.mforce.logic.db;

public final class Constants
{
}
