/*
 * Empty final class with no members or behaviour.
 */
package cn.rallatra.mforce.extend.school.loader;

public final class ContactsPlaceholder {
}
