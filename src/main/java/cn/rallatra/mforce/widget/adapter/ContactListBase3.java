/*
 * Declares a public subclass of ContactCursorProvider that adds no members.
 */
package cn.rallatra.mforce.widget.adapter;

public class ContactListBase3 extends ContactCursorProvider {
    
}
