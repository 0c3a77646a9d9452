/*
 * Sorts a list in place by the string form of each item's key, then records in a SectionIndex
 * where each run of equal labels begins. Keys are computed once into a map that both the
 * comparator and the labelling pass read, and the map is cleared at the end. When a header
 * provider returns a non-empty string, that string is inserted into the list just before the
 * section's first item, so the recorded position points at the header. build and createIndex both
 * run this on a new SectionIndex.
 */
package cn.rallatra.android.framework.ui.section;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Section索引构建器
 *
 */
public final class SectionIndexBuilder {

    @SuppressWarnings("unchecked")
    private static SectionIndex buildIndex(SectionIndex index, List list, SectionKeyProvider keyProvider, SectionLabelProvider labelProvider, SectionHeaderProvider headerProvider) {
        // A null or empty list leaves the index as it is and returns it unchanged.
        if (list != null && !list.isEmpty()) {
            index.clear(); // 清空索引
            // 获取索引缓存
            HashMap<Object, String> provided = new HashMap<Object, String>();
            for (Object each : list) {
                provided.put(each, String.valueOf(keyProvider.getKey(each)));
            }
            Object[] oldArray = list.toArray();
            final SectionComparator sectionComparator = new SectionComparator(provided);
            sectionComparator.reset();
            Arrays.sort(oldArray, sectionComparator);
            list.clear();
            list.addAll(Arrays.asList(oldArray));
            int size = list.size();
            String oldSection = " ";
            for (int i = 0; i < size; i++) {
                Object each = list.get(i);
                String itemKey = provided.get(each);
                String section = labelProvider.getLabel(each, itemKey);
                if (i == 0 || !oldSection.equals(section)) {
                    oldSection = section;
                    index.add(section, i);
                    if (headerProvider != null) {
                        String header = headerProvider.getHeader(each, itemKey, section);
                        if (header != null && header.length() > 0) {
                            // The insert shifts the current item one place right, so i and size
                            // both grow by one and the loop goes on after that item; e.g. a header
                            // added at 0 moves the first item to 1, and the next step reads index
                            // 2.
                            list.add(i, header);
                            i++;
                            size++;
                        }
                    }
                } else {
                    section = oldSection;
                }
            }
            provided.clear(); // 清空索引缓存
        }
        return index;
    }

    public static SectionIndex build(List list, SectionKeyProvider keyProvider, SectionLabelProvider labelProvider, SectionHeaderProvider headerProvider) {
        SectionIndex result = new SectionIndex();
        return buildIndex(result, list, keyProvider, labelProvider, headerProvider);
    }

    /**
     * 创建索引
     */
    public static SectionIndex createIndex(List list, SectionKeyProvider keyProvider, SectionLabelProvider labelProvider, SectionHeaderProvider headerProvider) {
        return buildIndex(new SectionIndex(), list, keyProvider, labelProvider, headerProvider);
    }

}
