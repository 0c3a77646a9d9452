/*
 * Maps rows of the AppMenuType table, reached through AmtpUri.uri, to menu type objects and back.
 * listByUserId reads typeId and name for one user in newSort order, and returns null when there
 * are no rows. fillValues writes only the fields that were set, using null, or -1 for sort, as the
 * unset mark.
 */
package cn.rallatra.mforce.logic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public final class AppMenuType extends BaseDao
{
    private static final Uri contentUri = AmtpUri.uri;
    
    private static final String[] typeIdColumns = new String[]{
        "typeId"
    };

        /**
         * listByUserId reads this projection by index: 0 is typeId and 1 is name. Reordering it
         * means changing those reads.
         */
        private static final String[] columns = new String[]{
            "typeId", "name",
        };

        public static ArrayList<AppMenuType> listByUserId(Context context,
            String userId)
        {
            ArrayList<AppMenuType> ret = null;
            Cursor cursor = queryRowsOrdered(context, contentUri, columns,
                "userId=?", new String[] {userId}, "newSort ASC");
            // As in the other list queries, the result is null rather than an empty list when no
            // rows come back.
            if (getRowCount(cursor) > 0)
            {
                ret = new ArrayList<AppMenuType>();
                while (cursor.moveToNext())
                {
                    AppMenuType amo = new AppMenuType();
                    ret.add(amo);
                    amo.typeId = cursor.getString(0);
                    amo.name = cursor.getString(1);
                }
            }
            closeCursor(cursor);
            return ret;
        }
        
        /**
         * Hands queryStringsIn the typeId projection, the typeId column paired with the given ids,
         * and the userId column paired with the user.
         */
        public static ArrayList<String> queryTypeIds(Context context,
            String[] typeIds, String userId)
        {
            return queryStringsIn(context, contentUri, typeIdColumns,
            		"typeId", typeIds,
            		"userId", userId);
        }

        public final String getTypeId()
        {
            return typeId;
        }
        
        public final void setSort(int sort)
        {
            this.sort = sort;
        }
        
        @Override
        public final void fillValues(ContentValues values)
        {
            if (typeId != null)
                values.put("typeId", typeId);
            if (name != null)
                values.put("name", name);
            // One sort value fills both sort and newSort, so the list order, which uses newSort,
            // follows it. setSort(5) writes 5 to each column.
            if (sort != -1)
            {
                values.put("sort", sort);
                values.put("newSort", sort);
            }
            if (status != null)
                values.put("status", status);
            if (createTime != null)
                values.put("createTime", createTime);
            // This table spells the column lastmodifytime, unlike AppMenuInfo's lastModifyTime;
            // the key must match the schema in MsgDbHelper.
            if (lastModifyTime != null)
                values.put("lastmodifytime", lastModifyTime);
           
            String userId = getUserId();
            if (userId != null)
                values.put("userId", userId);
        }

        public final void setTypeId(String typeId)
        {
            this.typeId = typeId;
        }

        public final String getName()
        {
            return name;
        }

        public final void setName(String name)
        {
            this.name = name;
        }

        public final String getStatus()
        {
            return status;
        }

        public final void setStatus(String status)
        {
            this.status = status;
        }

        public final String getLastModifyTime()
        {
            return lastModifyTime;
        }

        public final void setCreateTime(String createTime)
        {
            this.createTime = createTime;
        }

        public final void setLastModifyTime(String lastModifyTime)
        {
            this.lastModifyTime = lastModifyTime;
        }

    private String typeId;
    private String name;
    /**
     * -1 means unset, and fillValues then skips both sort columns.
     */
    private int sort = -1;
    private String status;
    private String createTime;
    private String lastModifyTime;
    // The server's remark for the type; the AppMenuType table has no column for it, so it is
    // kept on the object only.
    private String remark;

    public final void setRemark(String remark)
    {
        this.remark = remark;
    }
}
