/*
 * An empty final class with no fields, methods or constructors declared.
 */
package cn.rallatra.mforce.logic.loader;

final public class ChatPlaceholder
{
    
}
