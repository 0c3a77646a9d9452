/*
 * Builds a list of property rows inside the child layout "props" from JSON field metadata, filling
 * each row's value from ContactProperty2 records queried by owner and source id. setData parses
 * the metadata, queries the stored records, returns the old rows to a per-layout pool and adds new
 * rows through addItem and addItemView. Those methods share extraFields, locationInfo and
 * customItem, which onClick reads later to open the matching editor or location screen through the
 * given fragment. onFinishInflate must have located the container before setData runs.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.ContactProperty2;
import cn.rallatra.mforce.logic.transport.data.FieldMeta;
import cn.rallatra.mforce.logic.transport.data.MetaDataList;
import cn.rallatra.mforce.logic.transport.data.Position;
import cn.rallatra.mforce.ui.MultiTextEditor;
import cn.rallatra.mforce.ui.NodeLocation;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 具体场景的属性编辑或是浏览界面
 */
public class PropertyView extends LinearLayout implements View.OnClickListener {
    /**
     * Field metadata for the current data. A row's view id is its position in this list, which
     * onClick uses to find the item again.
     */
    private List<FieldMeta>                         items;
    private Context                                 context;
    private MetaDataList                            group;
    /**
     * The editable custom-field item. setData keeps it out of the regular rows and adds it as the
     * last row.
     */
    private FieldMeta                               customItem;
    private LinearLayout                            container;
    private String                                  ownerId;
    private String                                  sourceId;
    private boolean                                 editable;
    /**
     * Maps a meta type, or a record's sub-key for custom fields, to the first matching stored
     * record. onClick takes the record's property id and value from here.
     */
    private HashMap<String, ContactProperty2>       extraFields;
    private Fragment                                fragment;
    /**
     * Parsed from the o_position record and used as the fallback source of longitude and latitude
     * values. It also supplies the address shown when a read-only position row is clicked.
     */
    private Position                                locationInfo;
    /**
     * Set only when a location was parsed before a longitude or latitude item was processed.
     * onClick then looks up those records' ids for the location editor.
     */
    private boolean                                 hasLongitude, hasLatitude;
    private LayoutInflater                          inflater;
    /**
     * Detached row views waiting for reuse, keyed by the layout resource they were inflated from.
     */
    protected SparseArray<Stack<View>>              viewPool;

    public PropertyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PropertyView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Pops a pooled view for the layout or inflates a new one. New views are tagged with the
     * layout id so recycleViews can return them to the right stack. Inflating against the
     * container gives correct layout params without attaching, since addItemView attaches the
     * view.
     */
    private View obtainView(LayoutInflater i, int layout) {
        Stack<View> views = null;
        if (viewPool == null) {
            viewPool = new SparseArray<Stack<View>>();
        }

        views = viewPool.get(layout);
        if (views == null) {
            views = new Stack<View>();
            viewPool.put(layout, views);
        }

        View v = null;
        if (views.empty()) {
            v = i.inflate(layout, container, false);
            v.setTag(R.id.tag_layout, layout);
        } else {
            v = views.pop();
        }

        return v;
    }

    /**
     * Read-only multi-line rows use the multi-line layout, and all other rows use the standard
     * one. Because && binds tighter than ||, a row is clickable either when editable and not
     * longitude or latitude, or whenever it is o_position, even read-only.
     */
    private View addItemView(LayoutInflater inflater,
                             String key,
                             String value,
                             int index,
                             String metaType,
                             boolean isMulti) {
        View itemView;

        if (editable || !isMulti) {
            itemView = obtainView(inflater, R.layout.user_info_other_view_item);
        } else {
            itemView = obtainView(inflater, R.layout.pref_item_multi_lines);
        }

        ImageView arrow = (ImageView) itemView.findViewById(R.id.arrow);

        UiUtils.setKeyText(itemView, key);
        if (value == null) {
            value = "";
        }
        UiUtils.setValueGravityEnd(itemView);
        UiUtils.setValueText(itemView, value);
        if (editable && !"o_longitude".equals(metaType) && !"o_latitude".equals(metaType)
                || "o_position".equals(metaType)) {
            // onClick reads the id as the item position and the tag as the row key.
            itemView.setId(index);
            itemView.setTag(key);
            itemView.setOnClickListener(this);
            if (arrow != null) {
                arrow.setVisibility(View.VISIBLE);
            }
        } else {
            // Clears any listener left on a recycled view from its previous use.
            itemView.setOnClickListener(null);
            if (arrow != null) {
                arrow.setVisibility(View.GONE);
            }
        }

        container.addView(itemView);

        return itemView;
    }

    /**
     * Finds the first queried record whose key equals the item's meta type. Custom records must
     * also have a sub-key equal to the item key, and position records are parsed into
     * locationInfo. The matched record is removed from the list, so the custom loop in setData
     * only sees records no regular item claimed.
     */
    private void addItem(ArrayList<ContactProperty2> queryProperties, FieldMeta item, int index) {
        if (item == null) {
            return;
        }

        String name = item.getTip();
        String key = item.getKey();
        String meta = item.getMetaType();
        String value = "";

        if (queryProperties != null && !queryProperties.isEmpty()) {
            Iterator<ContactProperty2> iterator = queryProperties.iterator();
            ContactProperty2 cp;
            while (iterator.hasNext()) {
                cp = iterator.next();
                if (cp == null) {
                    continue;
                }

                String tag = cp.getKey();
                // The record key is compared with the item's meta type, not its key; items with an
                // empty key never take a record.
                if (StringUtil.isEmpty(key) || !tag.equals(meta)) {
                    continue;
                }
                if ("o_position".equals(tag)) {
                    locationInfo = Position.fromJson(cp.getValue());
                    if (locationInfo != null) {
                        value = locationInfo.getName();
                    } else {
                        value = "";
                    }
                } else {
                    if ("o_custom".equals(tag)) {
                        // Custom records are stored in extraFields under their sub-key, matching
                        // what onClick looks up.
                        tag = cp.getSubKey();

                        if (!key.equals(cp.getSubKey())) {
                            continue;
                        }
                    }
                    value = cp.getValue();
                }

                // Keeps the first record stored under a tag.
                if (!extraFields.containsKey(tag)) {
                    extraFields.put(tag, cp);
                }

                iterator.remove();
                break;
            }
        }

        boolean isMulti = false;
        // The fallback only works for longitude and latitude items that come after the position
        // item. For example, with items o_position then o_longitude and no longitude record, the
        // row shows the longitude from the parsed position.
        if (locationInfo != null) {
            if ("o_longitude".equals(meta)) {
                hasLongitude = true;
                if (StringUtil.isEmpty(value)) {
                    value = locationInfo.getLongitude();
                }
            }

            if ("o_latitude".equals(meta)) {
                if (StringUtil.isEmpty(value)) {
                    value = locationInfo.getLatitude();
                }
                hasLatitude = true;
            }
        }

        // In edit mode an empty value is replaced by the field tip as a prompt.
        if (editable && StringUtil.isEmpty(value)) {
            value = name;
            isMulti = item.isAutoHeight();
        } else {
            isMulti = item.isAutoHeight();
        }

        // Read-only rows without a value are skipped. The caller still advances the index, so
        // later row ids still equal their item positions.
        if (StringUtil.isEmpty(value) && !editable) {
            return;
        }

        addItemView(getInflater(), key, value, index, meta, isMulti);
    }

    private LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater;
    }

    /**
     * Pushes every current row onto the stack for its layout tag, then detaches them all. This
     * relies on each child having been tagged by obtainView.
     */
    private void recycleViews() {
        ViewGroup container = this.container;
        int count = container.getChildCount();
        View child;
        int tag;
        Stack<View> views;

        for (int index = 0; index < count; index++) {
            child = container.getChildAt(index);
            tag = (Integer) child.getTag(R.id.tag_layout);
            if (viewPool == null) {
                viewPool = new SparseArray<Stack<View>>();
            }

            views = viewPool.get(tag);
            if (views == null) {
                views = new Stack<View>();
                viewPool.put(tag, views);
            }
            views.push(child);
        }

        container.removeAllViews();
    }

    /**
     * Drops pooled views, parsed metadata and the record map. Afterwards onClick returns at once,
     * because items is null.
     */
    public final void clear() {
        if (viewPool != null) {
            Stack<View> stack;
            for (int index = 0, size = viewPool.size(); index < size; index++) {
                stack = viewPool.valueAt(index);
                if (stack != null) {
                    stack.clear();
                }
            }
            viewPool.clear();
            viewPool = null;
        }

        if (group != null) {
            group = null;
        }

        if (items != null) {
            items.clear();
            items = null;
        }

        if (extraFields != null) {
            extraFields.clear();
            extraFields = null;
        }
    }

    /**
     * Returns without changes on empty or unparseable data. If no records are found and editing is
     * off, the previous rows are left as they are; otherwise the rows are rebuilt from scratch.
     */
    public final void setData(String data, boolean editable, String ownerId, String sourceId, Fragment fragment) {
        if (StringUtil.isEmpty(data)) {
            return;
        }

        group = MetaDataList.fromJson(data);
        if (group == null) {
            return;
        }

        this.ownerId = ownerId;
        this.sourceId = sourceId;

        items = group.getMetaDatas();
        this.editable = editable;
        this.fragment = fragment;

        ArrayList<ContactProperty2> queryProperties = null;

        // Distinct, non-empty meta types, so each type is queried once.
        List<String> metas = new ArrayList<String>();
        if (items != null && !items.isEmpty()) {
            String key;
            for (FieldMeta _item : items) {
                key = _item.getMetaType();
                if (!StringUtil.isEmpty(key)) {
                    if (!metas.contains(key)) {
                        metas.add(key);
                    }
                }
            }
        }

        if (!metas.isEmpty()) {
            queryProperties = ContactProperty2.queryProperties(context,
                                                               this.ownerId,
                                                               this.sourceId,
                                                               metas.toArray(new String[metas.size()]));
            // Parsed as (records found) || editable.
            if (queryProperties != null && !queryProperties.isEmpty() || this.editable) {
                String tag;
                if (extraFields == null) {
                    extraFields = new HashMap<String, ContactProperty2>();
                }
                extraFields.clear();

                // Returns the old rows to the pool first, so the rebuild reuses them instead of
                // inflating new ones.
                recycleViews();

                // the editable custom item is kept aside and not counted
                int index = 0;
                for (FieldMeta item : items) {
                    tag = item.getMetaType();
                    String inputType = item.getInputType();
                    if ("o_custom".equals(tag) && editable && "o_custom".equals(inputType)) {
                        customItem = item;
                        continue;
                    }

                    addItem(queryProperties, item, index);
                    index++;
                }

                // Records not consumed by addItem and having a sub-key become extra custom rows.
                // Their ids continue after the regular items, so onClick routes them to customItem
                // and finds the record by the row key.
                if (queryProperties != null && !queryProperties.isEmpty() && customItem != null) {
                    String _tag;
                    String _value;
                    for (ContactProperty2 cp : queryProperties) {
                        _tag = cp.getSubKey();
                        if (StringUtil.isEmpty(_tag)) {
                            continue;
                        }
                        _value = cp.getValue();
                        if (!extraFields.containsKey(_tag)) {
                            extraFields.put(_tag, cp);
                        }

                        addItemView(getInflater(), _tag, _value, index++, "o_custom", customItem.isAutoHeight());
                    }
                    queryProperties.clear();
                }

                // In edit mode the custom item's tip is added as the last row, for entering a new
                // custom field.
                if (editable && customItem != null) {
                    addItemView(getInflater(),
                                customItem.getKey(),
                                customItem.getTip(),
                                index,
                                "o_custom",
                                customItem.isAutoHeight());
                }

                // Styles the container's rows once all of them are in place.
                UiUtils.setSingleItemBackgrounds(container);
            }
        }
    }

    /**
     * Maps the row id back to an item, finds its stored record in extraFields, then opens the
     * screen that fits the meta type.
     */
    @Override
    public void onClick(View view) {
        if (items == null || items.isEmpty()) {
            return;
        }

        int index = view.getId();
        String _key = (String) view.getTag();

        FieldMeta item;
        // Ids below the regular item count map to items (the editable custom item is not counted);
        // any higher id goes to customItem and is looked up by the row key.
        int limit = editable && customItem != null ? items.size() - 1 : items.size();
        if (index < limit) {
            item = items.get(index);
        } else {
            item = customItem;
        }

        if (item == null) {
            return;
        }

        String meta = item.getMetaType();
        ContactProperty2 cp;
        if (index < limit) {
            if ("o_custom".equals(meta)) {
                meta = item.getKey();
            }
            if (extraFields.containsKey(meta)) {
                cp = extraFields.get(meta);
            } else {
                cp = null;
            }
        } else {
            if (!StringUtil.isEmpty(_key) && extraFields.containsKey(_key)) {
                cp = extraFields.get(_key);
            } else {
                cp = null;
            }
        }

        String localId = null;
        String value = null;
        if (cp != null) {
            localId = cp.getPropertyId();
            value = cp.getValue();
        }

        // An editable position opens the location editor with the ids of the position, longitude
        // and latitude records. Its result, code 4003, goes back to the fragment. A read-only
        // position opens the address view, and only when both coordinates are non-empty.
        if ("o_position".equals(meta)) {
            if (editable) {
                String longLocalId = null;
                String latLocalId = null;
                if (hasLongitude && extraFields.containsKey("o_longitude")) {
                    ContactProperty2 cpLong = extraFields.get("o_longitude");
                    longLocalId = cpLong.getPropertyId();
                }

                if (hasLatitude && extraFields.containsKey("o_latitude")) {
                    ContactProperty2 cpLat = extraFields.get("o_latitude");
                    latLocalId = cpLat.getPropertyId();
                }
                Intent intent = NodeLocation.newIntent(context, sourceId, localId, hasLongitude, hasLatitude, longLocalId, latLocalId);
                fragment.startActivityForResult(intent, 4003);
            } else if (locationInfo != null) {
                String longitude = locationInfo.getLongitude();
                String latitude = locationInfo.getLatitude();
                if (!StringUtil.isEmpty(longitude) && !StringUtil.isEmpty(latitude)) {
                    Intent intent = NodeLocation.newAddressIntent(context,
                                                                  Double.parseDouble(locationInfo.getLongitude()),
                                                                  Double.parseDouble(locationInfo.getLatitude()),
                                                                  locationInfo.getName());
                    fragment.startActivity(intent);
                }
            }

            return;
        }

        String inputType = item.getInputType();
        String key = item.getKey();
        int length = item.getLength();
        // Fields longer than 128 characters get a three-line editor, all others one line; e.g.
        // length 200 gives 3 and length 128 gives 1.
        int lineCount = 128 < length ? 3 : 1;

        // Custom fields are edited under the record's sub-key, falling back to the item key when
        // there is no record or the sub-key is empty.
        if ("o_custom".equals(meta)) {
            if (cp != null) {
                key = cp.getSubKey();
            }

            if (StringUtil.isEmpty(key)) {
                key = item.getKey();
            }

            Intent intent = MultiTextEditor.createNodeIntent(context, key, _key, value, sourceId, localId);
            fragment.startActivity(intent);
        } else {
            Intent i = SingleTextEditor.newOrgIntent(context,
                                                     sourceId,
                                                     key,
                                                     value,
                                                     context.getString(R.string.hint_input_what, key),
                                                     length,
                                                     lineCount,
                                                     inputType,
                                                     localId,
                                                     item.getMetaType());
            fragment.startActivity(i);
        }
    }

    /**
     * Locates the row container once child views are inflated. setData and addItemView depend on
     * it being set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        container = (LinearLayout) findViewById(R.id.props);
    }
}
