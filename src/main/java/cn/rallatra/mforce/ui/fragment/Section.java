/*
 * A list section: a header value plus its items.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.List;

public interface Section<G, I> {
    G getHeader();

    List<? extends I> getItems();
}
