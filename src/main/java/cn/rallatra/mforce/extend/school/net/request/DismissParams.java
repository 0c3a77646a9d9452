/*
 * Supplies the id placed in the dismiss-class URL path.
 */
package cn.rallatra.mforce.extend.school.net.request;

public interface DismissParams {

    public String getId();
}
