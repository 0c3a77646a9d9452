/*
 * Stores the product data the server returns for one user into five local tables: products,
 * product relations, product-user relations, product properties and app-product relations. Each
 * saver makes two passes over its list. First it collects the ids not marked as deleted and asks
 * the database which of them this user already has. Then it turns each usable entry into a delete,
 * update or insert. The writes either run straight on the SQLite database inside one transaction,
 * followed by change notifications, or are gathered as ContentProviderOperation objects and
 * applied as one provider batch. Replies to requests 3072 and 3073 come back through onResult,
 * which saves the returned item info through the batch path.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.db.AprUri;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.PersonalProfileUris;
import cn.rallatra.mforce.logic.db.PictureUris;
import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.rallatra.mforce.logic.db.ProductRelation;
import cn.rallatra.mforce.logic.db.ProductRelation2;
import cn.rallatra.mforce.logic.db.ProfileUris;
import cn.rallatra.mforce.logic.db.PurchaseUris;
import cn.rallatra.mforce.logic.db.StoreProductRelation;
import cn.rallatra.mforce.logic.transport.data.AppItemRelation;
import cn.rallatra.mforce.logic.transport.data.Item;
import cn.rallatra.mforce.logic.transport.data.ItemInfo;
import cn.rallatra.mforce.logic.transport.data.ItemMetaData;
import cn.rallatra.mforce.logic.transport.data.ItemRelation;
import cn.rallatra.mforce.logic.transport.data.ItemResp;
import cn.rallatra.mforce.logic.transport.data.ProductUserRelation;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own ResultCallback so that request replies can be saved here; besides the context
 * given to the super constructor, the lazily built handler is the only state kept between calls.
 */
public final class ProductManager extends ContextHolder implements ResultCallback {
   /**
    * Sends requests; built on the first sendRequest call and reused after that.
    */
   private ErrorCodeMapperC handler;

   public ProductManager(Context context) {
      super(context);
   }

   /**
    * Combines this manager, which handles replies in onResult, with the caller's callback into one
    * ChainedResultCallback, and that is what each request carries.
    */
   private ResultCallback wrapCallback(ResultCallback callback) {
      return new ChainedResultCallback(this, callback);
   }

   /**
    * Turns each Item into a delete, update or insert on the ProductInfo table for userId. With
    * isDebug the statements run on the writable database at once, and the caller must hold the
    * transaction; otherwise they are appended to insertList, which must then be non-null. args is
    * reused as scratch space for each row, and a null or empty list does nothing.
    */
   private static void saveProductItems(Context context, ArrayList<ContentProviderOperation> insertList, String userId, List<Item> list, ContentValues args, boolean isDebug, boolean isVerbose) {
      if(list != null && !list.isEmpty()) {
         final int size = list.size();
         SQLiteDatabase database = null;
         // The database is fetched only for direct writes; in batch mode it stays null, and every
         // use of it below is guarded by isDebug.
         if(isDebug) {
            database = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
         }
         // First pass: distinct, non-empty ids of items that are not delete markers, since only
         // these can need an update. Duplicates are dropped with contains, which scans the list
         // once per item.
         Object idList = new ArrayList();
         Iterator iterator = list.iterator();
         String id;
         while(iterator.hasNext()) {
            Item item = (Item)iterator.next();
            if(item != null) {
               id = item.getId();
               if(!StringUtil.isEmpty(id) && !AppManager.isDeleteMarker(item.getStatus()) && !((ArrayList)idList).contains(id)) {
                  ((ArrayList)idList).add(id);
               }
            }
         }
         // ids already stored for this user decide between update and insert
         ArrayList<String> queryList = null;
         // If no id qualifies, the query is skipped and queryList stays null, which the checks
         // below treat as an empty set. The id array is cleared once the query has it.
         if(!((ArrayList)idList).isEmpty()) {
            queryList = ProductInfo.queryIdsByUser(context, (String[])((ArrayList)idList).toArray(new String[((ArrayList)idList).size()]), userId);
            ((ArrayList)idList).clear();
         }
         ProductInfo productInfo = new ProductInfo();
         productInfo.setUserId(userId);
         // Every update and delete matches on both the item id and the user, so the same product
         // id stored for another user is left alone.
         String where = "infoId=? AND userId=?";
         String userArg = String.valueOf(userId);
         // Yielding applies only to direct writes in verbose mode on lists of at least 150
         // entries. With 400 valid entries, count reaches 150 and 300, so the loop yields twice.
         boolean yieldsEnsured = isDebug && isVerbose && size >= 150;
         iterator = list.iterator();
         int count = 0;
         // Second pass: a null item or an empty id is skipped without counting. Every other entry
         // ends as a delete, an update, an insert or a logged skip.
         while(iterator.hasNext()) {
            Item item = (Item)iterator.next();
            if(item == null) {
               continue;
            }
            String infoId = item.getId();
            if(StringUtil.isEmpty(infoId)) {
               continue;
            }
            String status = item.getStatus();
            // A delete marker removes the row whatever its state and drops the id from queryList,
            // so a later entry with the same id in this list is treated as new.
            if(AppManager.isDeleteMarker(status)) {
               if(isDebug) {
                  database.delete("ProductInfo", where, new String[] {infoId, userArg});
               } else {
                  insertList.add(ContentProviderOperation.newDelete(PictureUris.uri).withSelection(where, new String[] {infoId, userArg}).build());
               }
               if(queryList != null) {
                  queryList.remove(infoId);
               }
               ++count;
            } else {
               boolean exists = queryList != null && queryList.contains(infoId);
               // A "3" status on an id that is neither stored nor inserted earlier in this list is
               // logged and skipped, so it never creates a row. Any other status on an unknown id
               // becomes an insert.
               if(!exists && "3".equals(status)) {
                  AppLogger.logWarning("ProductManager", "Server update product but [id:" + infoId + "] not exist.");
                  continue;
               } else {
                  // A fresh ProductInfo per row keeps the create timestamp, which is set only when
                  // present, from carrying over from the previous item.
                  productInfo = new ProductInfo();
                  productInfo.setUserId(userId);
                  productInfo.setInfoId(item.getId());
                  productInfo.setType(item.getType());
                  productInfo.setName(item.getName());

                  // A missing inventory is stored as -1. A present one must parse as an int, or
                  // NumberFormatException leaves this method. On the direct path that rolls back
                  // the transaction; on the batch path it escapes saveProductsInternal, because
                  // this call sits outside that method's try.
                  String count2 = item.getInventory();
                  if(count2 != null) {
                     productInfo.setInventory(Integer.parseInt(count2));
                  } else {
                     productInfo.setInventory(-1L);
                  }

                  // A missing price becomes -1.0. The variable id is reused here as scratch for
                  // the price and time strings.
                  id = item.getPrice();
                  if(id != null) {
                     productInfo.setPrice(Float.parseFloat(id));
                  } else {
                     productInfo.setPrice(-1.0F);
                  }

                  productInfo.setCreatorId(item.getCreatorId());
                  productInfo.setCompanyId(item.getCompanyId());
                  productInfo.setStatus(item.getStatus());

                  id = item.getCreateTime();
                  if(id != null) {
                     productInfo.setCreateTimestamp(TimeFormatUtil.getTimeMillis(id));
                  }

                  // An empty or missing modify time falls back to the create timestamp as set
                  // above, so both columns then hold the same value.
                  id = item.getLastModifyTime();
                  if(!StringUtil.isEmpty(id)) {
                     productInfo.setLastModifyTimestamp(TimeFormatUtil.getTimeMillis(id));
                  } else {
                     productInfo.setLastModifyTimestamp(productInfo.getCreateTimestamp());
                  }

                  // args is cleared before each fill so that no column from the previous row is
                  // sent with this one.
                  if(args == null) {
                     args = new ContentValues();
                  } else {
                     args.clear();
                  }

                  productInfo.fillValues(args);
                  if(exists) {
                     if(isDebug) {
                        database.update("ProductInfo", args, where, new String[] {infoId, userArg});
                     } else {
                        insertList.add(ContentProviderOperation.newUpdate(PictureUris.uri).withValues(args).withSelection(where, new String[] {infoId, userArg}).build());
                     }
                  } else {
                     if(isDebug) {
                        database.insert("ProductInfo", null, args);
                     } else {
                        insertList.add(ContentProviderOperation.newInsert(PictureUris.uri).withValues(args).build());
                     }

                     // An inserted id joins queryList so a repeat later in the list becomes an
                     // update, not a second insert. Example: entries A, then A with status "3",
                     // where A is not stored. The first inserts A; the second finds A in queryList
                     // and updates it.
                     if(queryList == null) {
                        queryList = new ArrayList();
                     }

                     queryList.add(infoId);
                  }

                  ++count;
               }
            }

            // let other threads reach the database during large writes
            if(isDebug && yieldsEnsured) {
               // When another thread is waiting, yieldIfContendedSafely commits the transaction so
               // far and starts a new one. A later failure then rolls back only the rows written
               // after the yield.
               if(count % 150 == 0) {
                  database.yieldIfContendedSafely();
               }
            }
         }

         if(queryList != null) {
            queryList.clear();
         }

      }
   }

   /**
    * Wraps reqId, reqData and the callback in a Request and hands it to the handler. A true result
    * only says executeAsyncForId returned a non-negative value; the outcome is reported through
    * the callback.
    */
   private boolean sendRequest(int reqId, Object reqData, ResultCallback resultCallback) {
      boolean succeeded = false;
      if(this.handler == null) {
         this.handler = new ErrorCodeMapperC();
      }

      Request request = new Request();
      request.setId(reqId);
      request.setData(reqData);
      request.setCallback(resultCallback);
      if(this.handler.executeAsyncForId(request) >= 0) {
         succeeded = true;
      }

      return succeeded;
   }

   /**
    * Saves all five lists of itemInfo for userId and returns whether the writes went through.
    * Being synchronized, saves through one manager run one at a time, whether they come from
    * saveProducts or onResult. When every list is null or empty, nothing is written and the result
    * is still true.
    */
   private synchronized boolean saveProductsInternal(ItemInfo itemInfo, String userId, boolean isVerbose, boolean isDebug) {
      boolean isProductsNull = true;
      List<Item> products = itemInfo.getItems();
      List<ItemRelation> relations = itemInfo.getItemRelations();
      List<ProductUserRelation> productUserRelations = itemInfo.getProductUserRelations();
      List<ItemMetaData> metaDatas = itemInfo.getItemMetaDatas();
      List<AppItemRelation> aprs = itemInfo.getAppItemRelations();
      if((products == null || products.isEmpty()) && (relations == null || relations.isEmpty()) && (productUserRelations == null || productUserRelations.isEmpty()) && (metaDatas == null || metaDatas.isEmpty()) && (aprs == null || aprs.isEmpty())) {
         AppLogger.logVerbose("ProductManager", "saveProducts products and relations and productUserRelations and metaDatas and productRelations is Null.");
      } else if(isDebug) {
         // write straight to the database in one transaction
         SystemClock.uptimeMillis();
         Context context = this.getContext();
         ContentValues pictureInfoValues = new ContentValues();
         // The flag starts false here and turns true only after setTransactionSuccessful, so any
         // failure in the five savers makes the method return false.
         isProductsNull = false;
         SQLiteDatabase database = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();

         try {
            database.beginTransaction();
            // The savers get a null operation list and fetch the database with the same helper
            // call as above. Products are written first, then relations, user relations,
            // properties and app links.
            saveProductItems(context, null, userId, products, pictureInfoValues, isDebug, isVerbose);
            saveProductRelations(context, null, userId, relations, pictureInfoValues, isDebug, isVerbose);
            saveProductUserRelations(context, null, userId, productUserRelations, pictureInfoValues, isDebug, isVerbose);
            saveProductProperties(context, null, userId, metaDatas, pictureInfoValues, isDebug, isVerbose);
            saveAppInfoProductRelations(context, null, userId, aprs, pictureInfoValues, isDebug, isVerbose);
            database.setTransactionSuccessful();
            isProductsNull = true;
         } catch (Exception e) {
            AppLogger.logError("ProductManager", "saveProducts error.", e);
         } finally {
            database.endTransaction();
         }
         // Direct writes do not pass through the content provider, so observers are told here.
         // Each URI whose list was non-empty gets one notification, and only after a committed
         // transaction.
         if(isProductsNull && isDebug) {
            ContentResolver resolver = context.getContentResolver();
            if(products != null && !products.isEmpty()) {
               resolver.notifyChange(PictureUris.uri, null);
            }

            if(relations != null && !relations.isEmpty()) {
               resolver.notifyChange(ProfileUris.uri, null);
            }

            if(productUserRelations != null && !productUserRelations.isEmpty()) {
               resolver.notifyChange(PurchaseUris.uri, null);
            }

            if(metaDatas != null && !metaDatas.isEmpty()) {
               resolver.notifyChange(PersonalProfileUris.uri, null);
            }

            if(aprs != null && !aprs.isEmpty()) {
               resolver.notifyChange(AprUri.uri, null);
            }
         }
      } else {
         // go through the content provider as one batch
         SystemClock.uptimeMillis();
         // Here the savers only append operations; nothing touches the database until applyBatch.
         // The order of the five calls fixes the order of operations in the batch.
         ArrayList<ContentProviderOperation> operationList = new ArrayList();
         ContentValues pictureInfoValues = new ContentValues();
         saveProductItems(this.getContext(), operationList, userId, products, pictureInfoValues, isDebug, isVerbose);
         saveProductRelations(this.getContext(), operationList, userId, relations, pictureInfoValues, isDebug, isVerbose);
         saveProductUserRelations(this.getContext(), operationList, userId, productUserRelations, pictureInfoValues, isDebug, isVerbose);
         saveProductProperties(this.getContext(), operationList, userId, metaDatas, pictureInfoValues, isDebug, isVerbose);
         saveAppInfoProductRelations(this.getContext(), operationList, userId, aprs, pictureInfoValues, isDebug, isVerbose);

         try {
            SystemClock.uptimeMillis();
            ContentProviderResult[] results = this.getContext().getContentResolver().applyBatch("cn.soldalix.mforce", operationList);
            // The batch counts as failed when the provider returns no results, returns a different
            // number of results than operations, or MFProvider.isBatchSuccessful rejects them. An
            // exception also counts as failure, and in each case the method returns false.
            if(results == null || results.length != operationList.size() || !MFProvider.isBatchSuccessful(results)) {
               isProductsNull = false;
               AppLogger.logWarning("ProductManager", "saveProducts failed.");
            }
         } catch (Exception e) {
            isProductsNull = false;
            AppLogger.logError("ProductManager", "saveProducts error.", e);
         } finally {
            operationList.clear();
         }
      }

      return isProductsNull;
   }

   /**
    * Same two-pass scheme as saveProductItems, for ItemRelation entries in the ProductRelation
    * table. Rows are keyed by relationId and userId, and batch operations go to ProfileUris.
    */
   private static void saveProductRelations(Context context, ArrayList<ContentProviderOperation> insertList, String userId, List<ItemRelation> list, ContentValues args, boolean isDebug, boolean isVerbose) {
      if(list != null && !list.isEmpty()) {
         final int size = list.size();
         SQLiteDatabase database = null;
         if(isDebug) {
            database = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
         }

         Object idList = new ArrayList();
         Iterator iterator = list.iterator();
         String id;
         while(iterator.hasNext()) {
            ItemRelation item = (ItemRelation)iterator.next();
            if(item != null) {
               id = item.getId();
               if(!StringUtil.isEmpty(id) && !AppManager.isDeleteMarker(item.getStatus()) && !((ArrayList)idList).contains(id)) {
                  ((ArrayList)idList).add(id);
               }
            }
         }
         ArrayList<String> queryList = null;
         if(!((ArrayList)idList).isEmpty()) {
            queryList = ProductRelation2.queryIdsByUser(context, (String[])((ArrayList)idList).toArray(new String[((ArrayList)idList).size()]), userId);
            ((ArrayList)idList).clear();
         }

         // One ProductRelation2 is reused for every row. This works because the setters below
         // write the same four item fields again for each row before it is filled.
         ProductRelation2 productRelation = new ProductRelation2();
         productRelation.setUserId(userId);
         String where = "relationId=? AND userId=?";
         String userArg = String.valueOf(userId);
         boolean yieldsEnsured = isDebug && isVerbose && size >= 150;
         iterator = list.iterator();
         int count = 0;
         while(iterator.hasNext()) {
            ItemRelation item = (ItemRelation)iterator.next();
            if(item == null) {
               continue;
            }
            id = item.getId();
            if(StringUtil.isEmpty(id)) {
               continue;
            }

            String status = item.getStatus();
            if(AppManager.isDeleteMarker(status)) {
               if(isDebug) {
                  database.delete("ProductRelation", where, new String[] {id, userArg});
               } else {
                  insertList.add(ContentProviderOperation.newDelete(ProfileUris.uri).withSelection(where, new String[] {id, userArg}).build());
               }
               if(queryList != null) {
                  queryList.remove(id);
               }
               ++count;
            } else {
               boolean exists = queryList != null && queryList.contains(id);
               if(!exists && "3".equals(status)) {
                  AppLogger.logWarning("ProductManager", "Server update productRelation but [id:" + id + "] not exist.");
                  continue;
               } else {
                  productRelation.setRelationId(item.getId());
                  // The relation's product id is stored in the infoId column and its parent id in
                  // parentInfoId.
                  productRelation.setInfoId(item.getProductId());
                  productRelation.setParentInfoId(item.getParentId());
                  productRelation.setStatus(item.getStatus());
                  if(args == null) {
                     args = new ContentValues();
                  } else {
                     args.clear();
                  }

                  productRelation.fillValues(args);
                  if(exists) {
                     if(isDebug) {
                        database.update("ProductRelation", args, where, new String[] {id, userArg});
                     } else {
                        insertList.add(ContentProviderOperation.newUpdate(ProfileUris.uri).withValues(args).withSelection(where, new String[] {id, userArg}).build());
                     }
                  } else {
                     if(isDebug) {
                        database.insert("ProductRelation", null, args);
                     } else {
                        insertList.add(ContentProviderOperation.newInsert(ProfileUris.uri).withValues(args).build());
                     }
                     if(queryList == null) {
                        queryList = new ArrayList();
                     }
                     queryList.add(id);
                  }
                  ++count;
               }
            }
            if(isDebug && yieldsEnsured) {
               if(count % 150 == 0) {
                  database.yieldIfContendedSafely();
               }
            }
         }
         if(queryList != null) {
            queryList.clear();
         }
      }
   }

   /**
    * Same scheme for ProductUserRelation entries, looked up through StoreProductRelation and sent
    * to PurchaseUris in batch mode. The userId argument stays the owner used in every where
    * clause.
    */
   private static void saveProductUserRelations(Context context, ArrayList<ContentProviderOperation> insertList, String userId, List<ProductUserRelation> list, ContentValues args, boolean isDebug, boolean isVerbose) {
      if(list != null && !list.isEmpty()) {
         final int size = list.size();
         SQLiteDatabase database = null;
         if(isDebug) {
            database = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
         }

         Object idList = new ArrayList();
         Iterator<ProductUserRelation> iterator = list.iterator();
         String id;
         while(iterator.hasNext()) {
            ProductUserRelation item = iterator.next();
            if(item != null) {
               id = item.getId();
               if(!StringUtil.isEmpty(id) && !AppManager.isDeleteMarker(item.getStatus()) && !((ArrayList)idList).contains(id)) {
                  ((ArrayList)idList).add(id);
               }
            }
         }

         ArrayList<String> queryList = null;
         if(!((ArrayList)idList).isEmpty()) {
            queryList = StoreProductRelation.queryIdsByUser(context, (String[])((ArrayList)idList).toArray(new String[((ArrayList)idList).size()]), userId);
            ((ArrayList)idList).clear();
         }

         StoreProductRelation productRelation = new StoreProductRelation();
         productRelation.setUserId(userId);
         String where = "relationId=? AND userId=?";
         String userArg = String.valueOf(userId);
         boolean yieldsEnsured = isDebug && isVerbose && size >= 150;
         iterator = list.iterator();
         int count = 0;
         while(iterator.hasNext()) {
            ProductUserRelation item = iterator.next();
            if(item == null) {
               continue;
            }
            id = item.getId();
            if(StringUtil.isEmpty(id)) {
               continue;
            }

            String status = item.getStatus();
            if(AppManager.isDeleteMarker(status)) {
               if(isDebug) {
                  database.delete("ProductUserRelation", where, new String[] {id, userArg});
               } else {
                  insertList.add(ContentProviderOperation.newDelete(PurchaseUris.uri).withSelection(where, new String[] {id, userArg}).build());
               }
               if(queryList != null) {
                  queryList.remove(id);
               }
               ++count;
            } else {
               boolean exists = queryList != null && queryList.contains(id);
               if(!exists && "3".equals(status)) {
                  AppLogger.logWarning("ProductManager", "Server update productRelation but [id:" + id + "] not exist.");
                  continue;
               } else {
                  // A new StoreProductRelation per row, because the create time is set only when
                  // present and must not carry over from the previous item.
                  productRelation = new StoreProductRelation();
                  productRelation.setUserId(userId);
                  productRelation.setRelationId(item.getId());
                  productRelation.setProductId(item.getProductId());
                  String createTime = item.getCreateTime();
                  if(createTime != null) {
                     productRelation.setCreateTime(TimeFormatUtil.getTimeMillis(createTime));
                  }
                  // The item's own user id is stored as the store id, separate from the owning
                  // userId set above.
                  productRelation.setStoreId(item.getUserId());
                  productRelation.setStatus(item.getStatus());
                  if(args == null) {
                     args = new ContentValues();
                  } else {
                     args.clear();
                  }
                  productRelation.fillValues(args);
                  if(exists) {
                     if(isDebug) {
                        database.update("ProductUserRelation", args, where, new String[] {id, userArg});
                     } else {
                        insertList.add(ContentProviderOperation.newUpdate(PurchaseUris.uri).withValues(args).withSelection(where, new String[] {id, userArg}).build());
                     }
                  } else {
                     if(isDebug) {
                        database.insert("ProductUserRelation", null, args);
                     } else {
                        insertList.add(ContentProviderOperation.newInsert(PurchaseUris.uri).withValues(args).build());
                     }
                     if(queryList == null) {
                        queryList = new ArrayList();
                     }
                     queryList.add(id);
                  }
                  ++count;
               }
            }
            if(isDebug && yieldsEnsured) {
               if(count % 150 == 0) {
                  database.yieldIfContendedSafely();
               }
            }
         }

         if(queryList != null) {
            queryList.clear();
         }
      }
   }

   /**
    * Same scheme for ItemMetaData in the ProductProperty table, keyed by propertyId. Unlike the
    * other savers, an entry counts as a deletion when AppManager.isDeleteValue or isZeroValue
    * accepts its status, and a missing create or modify time is stored as 0.
    */
   private static void saveProductProperties(Context context, ArrayList<ContentProviderOperation> insertList, String userId, List<ItemMetaData> list, ContentValues args, boolean isDebug, boolean isVerbose) {
      if(list != null && !list.isEmpty()) {
         final int size = list.size();
         SQLiteDatabase database = null;
         if(isDebug) {
            database = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
         }

         Object idList = new ArrayList();
         Iterator iterator = list.iterator();
         String id;
         while(iterator.hasNext()) {
            ItemMetaData item = (ItemMetaData)iterator.next();
            if(item != null) {
               // String.valueOf gives the id the text form used both in the lookup and in the
               // where clause.
               id = String.valueOf(item.getId());
               if(!StringUtil.isEmpty(id)) {
                  String status = item.getStatus();
                  // The lookup uses the same two status checks as the delete branch below, so an
                  // id about to be deleted is never queried.
                  if(!AppManager.isDeleteValue(status) && !AppManager.isZeroValue(status) && !((ArrayList)idList).contains(id)) {
                     ((ArrayList)idList).add(id);
                  }
               }
            }
         }

         ArrayList<String> queryList = null;
         if(!((ArrayList)idList).isEmpty()) {
            queryList = cn.rallatra.mforce.logic.db.ProductProperty.queryIdsByUser(context, (String[])((ArrayList)idList).toArray(new String[((ArrayList)idList).size()]), userId);
            ((ArrayList)idList).clear();
         }
         cn.rallatra.mforce.logic.db.ProductProperty productProperty = new cn.rallatra.mforce.logic.db.ProductProperty();
         productProperty.setUserId(userId);
         String where = "propertyId=? AND userId=?";
         String userArg = String.valueOf(userId);
         boolean yieldsEnsured = isDebug && isVerbose && size >= 150;
         int count = 0;
         iterator = list.iterator();
         while(iterator.hasNext()) {
            ItemMetaData item = (ItemMetaData)iterator.next();
            if(item == null) {
               continue;
            }
            id = String.valueOf(item.getId());
            if(StringUtil.isEmpty(id)) {
               continue;
            }

            String status = item.getStatus();
            if(AppManager.isDeleteValue(status) || AppManager.isZeroValue(status)) {
               if(isDebug) {
                  database.delete("ProductProperty", where, new String[] {id, userArg});
               } else {
                  insertList.add(ContentProviderOperation.newDelete(PersonalProfileUris.uri).withSelection(where, new String[] {id, userArg}).build());
               }
               if(queryList != null) {
                  queryList.remove(id);
               }
               ++count;
            } else {
               boolean exists = queryList != null && queryList.contains(id);
               if(!exists && "3".equals(status)) {
                  AppLogger.logWarning("ProductManager", "Server update metaData but [id:" + id + "] not exist.");
                  continue;
               } else {
                  productProperty.setPropertyId(item.getId());
                  productProperty.setKey(item.getKey());
                  // getObj becomes the property value and getMetaType its type; every field is set
                  // again for each row, so the shared ProductProperty carries nothing over.
                  productProperty.setValue(item.getObj());
                  productProperty.setProductId(item.getProductId());
                  productProperty.setType(item.getMetaType());
                  productProperty.setStatus(item.getStatus());
                  String createTime = item.getCreateTime();
                  String timeStr = item.getLastModifyTime();
                  if(createTime != null) {
                     productProperty.setCreateTime(TimeFormatUtil.getTimeMillis(createTime));
                  } else {
                     productProperty.setCreateTime(0L);
                  }

                  if(timeStr != null) {
                     productProperty.setLastModifyTime(TimeFormatUtil.getTimeMillis(timeStr));
                  } else {
                     productProperty.setLastModifyTime(0L);
                  }

                  if(args == null) {
                     args = new ContentValues();
                  } else {
                     args.clear();
                  }
                  productProperty.fillValues(args);
                  if(exists) {
                     if(isDebug) {
                        database.update("ProductProperty", args, where, new String[] {id, userArg});
                     } else {
                        insertList.add(ContentProviderOperation.newUpdate(PersonalProfileUris.uri).withValues(args).withSelection(where, new String[] {id, userArg}).build());
                     }
                  } else {
                     if(isDebug) {
                        database.insert("ProductProperty", null, args);
                     } else {
                        insertList.add(ContentProviderOperation.newInsert(PersonalProfileUris.uri).withValues(args).build());
                     }
                     if(queryList == null) {
                        queryList = new ArrayList();
                     }
                     queryList.add(id);
                  }
                  ++count;
               }
            }
            if(isDebug && yieldsEnsured) {
               if(count % 150 == 0) {
                  database.yieldIfContendedSafely();
               }
            }
         }
         if(queryList != null) {
            queryList.clear();
         }
      }
   }

   /**
    * Same scheme for AppItemRelation entries in the AppInfoProductRelation table. Ids are looked
    * up with ProductRelation.findRelationIds, and batch operations go to AprUri.
    */
   private static void saveAppInfoProductRelations(Context context, ArrayList<ContentProviderOperation> insertList, String userId, List<AppItemRelation> list, ContentValues args, boolean isDebug, boolean isVerbose) {
      if(list != null && !list.isEmpty()) {
         final int size = list.size();
         SQLiteDatabase database = null;
         if(isDebug) {
            database = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
         }
         ArrayList idList = new ArrayList();
         Iterator<AppItemRelation> iterator = list.iterator();
         String id;
         while(iterator.hasNext()) {
            AppItemRelation item = iterator.next();
            if(item != null) {
               id = item.getId();
               if(!StringUtil.isEmpty(id) && !AppManager.isDeleteMarker(item.getStatus()) && !idList.contains(id)) {
                  idList.add(id);
               }
            }
         }

         ArrayList<String> queryList = null;
         if(!idList.isEmpty()) {
            queryList = ProductRelation.findRelationIds(context, (String[])idList.toArray(new String[idList.size()]), userId);
            idList.clear();
         }
         ProductRelation appProductRelation = new ProductRelation();
         appProductRelation.setUserId(userId);
         String where = "relationId=? AND userId=?";
         String userArg = String.valueOf(userId);
         boolean yieldsEnsured = isDebug && isVerbose && size >= 150;
         iterator = list.iterator();
         int count = 0;
         while(iterator.hasNext()) {
            AppItemRelation item = iterator.next();
            if(item == null) {
               continue;
            }
            id = item.getId();
            if(StringUtil.isEmpty(id)) {
               continue;
            }

            String status = item.getStatus();
            if(AppManager.isDeleteMarker(status)) {
               if(isDebug) {
                  database.delete("AppInfoProductRelation", where, new String[] {id, userArg});
               } else {
                  insertList.add(ContentProviderOperation.newDelete(AprUri.uri).withSelection(where, new String[] {id, userArg}).build());
               }
               if(queryList != null) {
                  queryList.remove(id);
               }
               ++count;
            } else {
               boolean exists = queryList != null && queryList.contains(id);
               if(!exists && "3".equals(status)) {
                  AppLogger.logWarning("ProductManager", "Server update productRelation but [id:" + id + "] not exist.");
                  continue;
               } else {
                  appProductRelation.setRelationId(item.getId());
                  // The item's bid becomes the product id and its aid the app id.
                  appProductRelation.setProductId(item.getBid());
                  appProductRelation.setAppId(item.getAid());
                  appProductRelation.setStatus(item.getStatus());
                  String createTime = item.getCreateTime();
                  // Here an empty create time, not only a null one, is stored as 0.
                  if(!StringUtil.isEmpty(createTime)) {
                     appProductRelation.setCreateTime(TimeFormatUtil.getTimeMillis(createTime));
                  } else {
                     appProductRelation.setCreateTime(0L);
                  }
                  if(args == null) {
                     args = new ContentValues();
                  } else {
                     args.clear();
                  }
                  appProductRelation.fillValues(args);
                  if(exists) {
                     if(isDebug) {
                        database.update("AppInfoProductRelation", args, where, new String[] {id, userArg});
                     } else {
                        insertList.add(ContentProviderOperation.newUpdate(AprUri.uri).withValues(args).withSelection(where, new String[] {id, userArg}).build());
                     }
                  } else {
                     if(isDebug) {
                        database.insert("AppInfoProductRelation", null, args);
                     } else {
                        insertList.add(ContentProviderOperation.newInsert(AprUri.uri).withValues(args).build());
                     }
                     if(queryList == null) {
                        queryList = new ArrayList();
                     }
                     queryList.add(id);
                  }
                  ++count;
               }
            }
            if(isDebug && yieldsEnsured) {
               if(count % 150 == 0) {
                  database.yieldIfContendedSafely();
               }
            }
         }

         if(queryList != null) {
            queryList.clear();
         }
      }
   }

   /**
    * Saves the item info from a reply to request 3072 or 3073 when the response code is 1; any
    * other id or code is ignored. The user id is read back from the request data: the label of a
    * PrimaryItem for 3072, the hint of a SecondaryItem for 3073. The save always uses the batch
    * path with verbose off, and its result is not passed on.
    */
   @Override
   public final void onResult(Result result) {
      Request request = result.getRequest();
      switch(request.getId()) {
      case 3072:
      case 3073:
         ItemResp response = (ItemResp)result.getData();
         if(response != null && response.getCode() == 1) {
            ItemInfo productInfo = response.getItemInfo();
            // A successful response without item info is only logged, and nothing is saved.
            if(productInfo == null) {
               AppLogger.logWarning("ProductManager", "addProductItem is Null.");
               return;
            }
            this.saveProductsInternal(productInfo, request.getId() == 3072?((PrimaryItem)request.getData()).label:((SecondaryItem)request.getData()).hint, false, false);
         }
      default:
      }
   }

   /**
    * MForceApp.isEnabled() chooses between the direct transaction and the provider batch.
    */
   public final boolean saveProducts(ItemInfo itemInfo, String userId, boolean isVerbose) {
      return this.saveProductsInternal(itemInfo, userId, isVerbose, MForceApp.isEnabled());
   }

   /**
    * Sends request 3073 with a SecondaryItem. The first argument is stored in caption and the
    * second in hint, and hint is what onResult uses as the user id when saving the reply.
    */
   public final boolean requestProductAdd(String hint, String caption, ResultCallback callback) {
      SecondaryItem item = new SecondaryItem(this);
      item.caption = hint;
      item.hint = caption;
      return this.sendRequest(3073, item, this.wrapCallback(callback));
   }

   /**
    * Sends request 3072 with a PrimaryItem. Its label is what onResult later uses as the user id,
    * and the given ItemResp travels in the icon field.
    */
   public final boolean requestProductItemAdd(String label, String description, ItemResp icon, ResultCallback callback) {
      PrimaryItem item = new PrimaryItem(this);
      item.description = description;
      item.label = label;
      item.icon = icon;
      return this.sendRequest(3072, item, this.wrapCallback(callback));
   }
}
