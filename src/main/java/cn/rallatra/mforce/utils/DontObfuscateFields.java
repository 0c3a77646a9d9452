/*
 * Empty interface with no methods; implementing it only marks a type.
 */
package cn.rallatra.mforce.utils;

public interface DontObfuscateFields {
}
