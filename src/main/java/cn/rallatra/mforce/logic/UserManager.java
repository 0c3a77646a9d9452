/*
 * Signs users in and registers them, and keeps the stored account state in line with what the
 * server returns. Each public request method builds a payload object, wraps it in a Request with
 * newRequest and passes it to a MemberHelper that is created on first use. sendRequest hands it to
 * execute and returns the Result; postRequest queues it and returns whether an id was given.
 * Results for ids 0, 6, 10, 11 and 14 are sent with wrapCallback, and onResult saves them: the
 * login account, user row, app config and related contacts go into SQLite inside one transaction,
 * or into one content-provider batch, and the process-wide UserInfo is then filled. The static
 * helpers read that state back (restoreUserInfo, getUpdateType) or wipe it (logout,
 * clearUserData), and device identifiers feed the user-agent string that login, registerAsync and
 * the ContactInfo2 requests carry.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.rallatra.android.framework.async.ChainedResultCallback;
import cn.rallatra.android.framework.util.Base64Util;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.db.AbUri;
import cn.rallatra.mforce.logic.db.AcUri;
import cn.rallatra.mforce.logic.db.AdContract;
import cn.rallatra.mforce.logic.db.AiUri;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AmcgUri;
import cn.rallatra.mforce.logic.db.AmdUri;
import cn.rallatra.mforce.logic.db.AmeUri;
import cn.rallatra.mforce.logic.db.AmiUri;
import cn.rallatra.mforce.logic.db.AmnUris;
import cn.rallatra.mforce.logic.db.AmqcUri;
import cn.rallatra.mforce.logic.db.AmtUris;
import cn.rallatra.mforce.logic.db.AmtpUri;
import cn.rallatra.mforce.logic.db.AnrUri;
import cn.rallatra.mforce.logic.db.AprUri;
import cn.rallatra.mforce.logic.db.AtUri;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.BannerUri;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.ConversationUris;
import cn.rallatra.mforce.logic.db.CpUris;
import cn.rallatra.mforce.logic.db.CrUris;
import cn.rallatra.mforce.logic.db.DatabaseHelper;
import cn.rallatra.mforce.logic.db.DraftUris;
import cn.rallatra.mforce.logic.db.HqcUris;
import cn.rallatra.mforce.logic.db.ImUris;
import cn.rallatra.mforce.logic.db.InviteUris;
import cn.rallatra.mforce.logic.db.LatestActivityUris;
import cn.rallatra.mforce.logic.db.LoginAccount;
import cn.rallatra.mforce.logic.db.MassMessageUris;
import cn.rallatra.mforce.logic.db.MessageAttachmentUris;
import cn.rallatra.mforce.logic.db.MessageCommentUris;
import cn.rallatra.mforce.logic.db.MessageDetailUris;
import cn.rallatra.mforce.logic.db.MessageListContract;
import cn.rallatra.mforce.logic.db.MessagePoolUris;
import cn.rallatra.mforce.logic.db.MessageTemplateUris;
import cn.rallatra.mforce.logic.db.MessageUnreadCountUris;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.db.NotificationDetailUris;
import cn.rallatra.mforce.logic.db.NotificationPushUris;
import cn.rallatra.mforce.logic.db.NotificationReadUris;
import cn.rallatra.mforce.logic.db.NotificationUris;
import cn.rallatra.mforce.logic.db.OperationUris;
import cn.rallatra.mforce.logic.db.PersonalProfileUris;
import cn.rallatra.mforce.logic.db.PictureUris;
import cn.rallatra.mforce.logic.db.ProfileUris;
import cn.rallatra.mforce.logic.db.PurchaseUris;
import cn.rallatra.mforce.logic.db.RecentContactUris;
import cn.rallatra.mforce.logic.db.ScheduleUris;
import cn.rallatra.mforce.logic.db.SessionUris;
import cn.rallatra.mforce.logic.db.StringCipher;
import cn.rallatra.mforce.logic.db.TypedInfo;
import cn.rallatra.mforce.logic.db.User;
import cn.rallatra.mforce.logic.db.UserConfigUris;
import cn.rallatra.mforce.logic.db.UserSetting;
import cn.rallatra.mforce.logic.db.UserUris;
import cn.rallatra.mforce.logic.transport.data.AppConfig;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.CompanyUser;
import cn.rallatra.mforce.logic.transport.data.DemoItem;
import cn.rallatra.mforce.logic.transport.data.DemoResponse;
import cn.rallatra.mforce.logic.transport.data.MenuItem2;
import cn.rallatra.mforce.logic.transport.data.MetaData;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.PackageUserData;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.transport.data.PimInfo;
import cn.rallatra.mforce.logic.transport.data.PimTokenResp;
import cn.rallatra.mforce.logic.transport.data.ServerInfo;
import cn.rallatra.mforce.logic.transport.data.UserResponse;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.data.ResultCallback;
import cn.soldalix.mforce.logic.content.MFProvider;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves as its own ResultCallback: wrapCallback passes this instance to ChainedResultCallback
 * along with the caller's callback, and onResult saves the replies it recognizes. These request
 * ids are used: 0 login, 2 bindAccount, 3 checkAccount, 4 queryUserStatus, 5 queryRelated, 6
 * addStaff, 7 modifyPhoneNumber, 8 queryUserInfo, 9 logoutAsync, 10 requestExperiencePackages, 11
 * registerAsync, 13 requestRelated, 14 setUserAlias and 15 queryServerInfo.
 */
public final class UserManager extends ContextHolder implements ResultCallback
{
    private static final String TAG = "UserManager";
    
    /**
     * Null until the first sendRequest or postRequest call creates it. Every later request from
     * this instance reuses it.
     */
    private MemberHelper dispatcher;

    public UserManager(final Context callerContext)
    {
        super(callerContext);
    }

    /**
     * Puts the id, payload and callback into one Request. onResult switches on the id and casts
     * the payload it reads back from the Request, for example to UserSession for id 0 or to
     * StaffInfo for id 6. The object passed here must therefore be of the type that onResult
     * expects for that id.
     */
    private static Request newRequest(
            final int reqId, final Object reqData, final ResultCallback callback)
    {
        Request request = new Request();
        request.setId(reqId);
        request.setData(reqData);
        ResultCallback wrapCallback = callback;
        request.setCallback(wrapCallback);
        return request;
    }

    /**
     * Builds the payload for login request 0 by reusing UserSession slots: besides the ones
     * described at saveLoginResult, phone holds an HMAC authorization, avatarUrl the signing date,
     * sessionToken the user agent, password the union account and remark the nick name. It then
     * copies in a stored company account, or marks the session userInit when no stored account is
     * found.
     */
    private UserSession buildLoginData(final String userId, final String userName,
            final String userSecret, final int source, final String unionAccount,
            final String nickName)
    {
        // The GMT date text is signed below and also stored in the session's avatarUrl slot, so
        // the date that is sent and the date that is signed are the same string.
        String json = new Date().toGMTString();
        String authorization = null;

        try
        {
            // HMAC-SHA1, keyed with the UTF-8 bytes of the secret, over the text secret, newline,
            // date. The digest is Base64-encoded and prefixed with the user name, which gives
            // userName:base64. Any exception, a null secret among them, is logged and leaves
            // authorization null, so the session then carries a null phone.
            SecretKeySpec key = new SecretKeySpec(userSecret.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            byte[] macDigest = mac.doFinal((new StringBuilder()).append(userSecret).append('\n')
                    .append(json).toString().getBytes("UTF-8"));
            authorization = String.format("%s:%s", userName, new String(Base64Util.encode(macDigest)));
        }
        catch(Exception e)
        {
            AppLogger.logError(
                    TAG, "Generate authorization error.", e);
        }
        
        UserSession loginSession = new UserSession();
        UserSession session = loginSession;
        session.setUserId(userId);
        session.setNickname(userName);
        session.setEmail(userSecret);
        session.setPhone(authorization);
        session.setAvatarUrl(json);
        // The session starts with the init flag cleared. It is set again below only when no stored
        // company account is found or when the stored one is the userinit marker.
        session.clearInitialized();
        session.setSessionToken(buildUserAgent(getContext()));
        session.setUnreadCount(source);
        session.setPassword(unionAccount);
        session.setRemark(nickName);
        // With a union account, the company account comes from that account's User row. Without
        // one, it comes from the saved LoginAccount, matched by name and user id when an id is
        // given and by name alone otherwise.
        if(!StringUtil.isEmpty(unionAccount))
        {
            User contact = User.query(getContext(), unionAccount);
            if(contact != null)
            {
                loginSession.setCompanyAccount(contact.getCompanyAccount());
            } 
            else
            {
                loginSession.markUserInit();
            }
        } else
        {
            LoginAccount lastAccount;
            if(!StringUtil.isEmpty(userId))
            {
                lastAccount = LoginAccount.find(getContext(), userName, userId);
            } else
            {
                lastAccount = LoginAccount.queryByAccountName(getContext(), userName);
            }

            if(lastAccount != null)
            {
                loginSession.setCompanyAccount(lastAccount.getCompanyAccount());
            } else
            {
                loginSession.markUserInit();
            }
        }
        
        // A "userinit" company account is treated as having none
        if("userinit".equals(loginSession.getCompanyAccount()))
        {
            loginSession.setCompanyAccount(null);
            loginSession.markUserInit();
        }
        AppLogger.logVerbose(TAG,
                String.format("buildLoginData syncId: %s,userInit: %s", loginSession.getCompanyAccount() != null ? loginSession.getCompanyAccount() : "",
                        loginSession.isUserInit()));
        return loginSession;
    }

    /**
     * Builds the ContactInfo2 payload for requests 2, 3 and 4 by reusing slots: name holds the
     * account, department the sex, position the avatar URL, phone the uuid and email the user
     * agent. The nickname goes into the avatarUrl slot only when both the account and the nickname
     * are non-empty, so the empty strings from checkAccount and queryUserStatus leave that slot
     * unset.
     */
    private ContactInfo2 buildRegisterData(final String account, final String sex,
            final String nickname, final String avatarUrl, final String uuid)
    {
        ContactInfo2 contact = new ContactInfo2();
        contact.setName(account);
        contact.setDepartment(sex);
        contact.setPosition(avatarUrl);
        contact.setPhone(uuid);
        contact.setEmail(buildUserAgent(getContext()));
        
        if(!StringUtil.isEmpty(account) && !StringUtil.isEmpty(nickname))
        {
            contact.setAvatarUrl(nickname);
        }
        return contact;
    }

    /**
     * saveUserInitConfig uses this only for source 1 with account type 2. An id of 515151 is held
     * back and put first, 10002 is always added, and 1000 and 1001 are added when the menu lacks
     * them. Example: ids 1000, 2000, 515151 and 1001 give 1000,2000,1001, then 10002 is added,
     * then 515151 goes in front, which gives 515151,1000,2000,1001,10002.
     */
    private static String buildUserInitAppIds(final UserResponse userResponse)
    {
        String userInitAppIds = null;
        AppConfig appConfig = userResponse.getUserApp();
        List<MenuItem2> menuList;
        if(appConfig != null)
        {
            menuList = appConfig.getRecipients();
        } else
        {
            menuList = null;
        }

        // A null app config or an empty menu gives just 10002.
        if(menuList != null && !menuList.isEmpty())
        {
            StringBuilder builder = new StringBuilder();
            boolean hide1001 = false;
            boolean showMessage = false;
            boolean hide515151 = false;

            for(MenuItem2 msgItem : menuList)
            {
                // An entry with an empty default message is skipped before its id is even looked
                // at.
                if(StringUtil.isEmpty(msgItem.getDefMessage()))
                {
                    continue;
                }

                String appId = msgItem.getId();
                Boolean valueOf = msgItem.getLink();
                // The entry is also skipped when its id is empty, blocked by isBlockedCode, has a
                // true link flag, or is 10002, because 10002 is appended after the loop in every
                // case.
                if(!(StringUtil.isEmpty(appId) || isBlockedCode(appId) || valueOf != null && ((boolean)(valueOf)) || "10002".equals(appId)))
                {
                    if("515151".equals(appId))
                    {
                        hide515151 = true;
                        continue;
                    }

                    if("1000".equals(appId))
                    {
                        showMessage = true;
                    } else
                    if("1001".equals(appId))
                    {
                        hide1001 = true;
                    }
                    builder.append(appId);
                    builder.append(',');
                }
            }
            
            builder.append("10002");
            builder.append(',');
            
            if(!showMessage)
            {
                builder.append("1000");
                builder.append(',');
            }
            
            if(!hide1001)
            {
                builder.append("1001");
                builder.append(',');
            }

            // The held-back 515151 goes ahead of everything, including the 10002, 1000 and 1001
            // added above.
            if(hide515151)
            {
                builder.insert(0, ',');
                builder.insert(0, "515151");
            }

            if(builder.length() <= 0)
            {
                return userInitAppIds;
            }
            // Drops the trailing comma that each append leaves behind.
            builder.deleteCharAt(builder.length() - 1);
            userInitAppIds = builder.toString();
        } else
        {
            userInitAppIds = "10002";
        }
        return userInitAppIds;
    }

    /**
     * Stores a protocol and an address as one column value, split by the \001 control character;
     * splitKeyValue undoes this in restoreUserInfo. Example: socket and host:9000 become
     * socket\001host:9000.
     */
    private static String joinWithSeparator(final String companyName, final String userName)
    {
        return new StringBuilder().append(companyName).append('\001').append(userName).toString();
    }

    /**
     * Clears only the credentials and the server URLs. userId, ticket, signature, age and remark
     * keep their values, and logout relies on that to read the user id after this call.
     */
    public static void clearUserInfo()
    {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setToken(null);
        userInfo.setPhone(null);
        userInfo.setRealName(null);
        userInfo.setAddress(null);
        userInfo.setAvatarUrl(null);
        userInfo.setEmail(null);
    }

    /**
     * The LoginAccount values that mark an account as signed out. clearLoginInfo uses them for one
     * user, and saveLoginAccount uses them for every row before it turns autoLogin to 0.
     */
    private static void resetLoginValues(final ContentValues contentValues)
    {
        contentValues.put("password", (String)null);
        contentValues.put("token", (String)null);
        contentValues.put("mapKey", (String)null);
        contentValues.put("autoLogin", Integer.valueOf(1));
    }

    /**
     * Reads the user id after clearUserInfo, which leaves that slot set, then uses clearLoginInfo
     * to reset that user's LoginAccount row and delete the user's related contacts. A failure
     * there is only logged and is not reported to the caller.
     */
    public static void logout(final Context context)
    {
        clearUserInfo();
        UserInfo userInfo = UserInfo.getInstance();
        String userId = userInfo.getUserId();
        clearLoginInfo(context, userId);
    }

    /**
     * Deletes every row for the user from each listed provider URI in one batch, then deletes the
     * user's local message files on a background thread. Nothing happens unless a User row exists
     * for the id. The file paths are collected before the batch runs. The file thread starts
     * whenever applyBatch returns without throwing, even when the result check only logs a
     * warning.
     */
    public static void clearUserData(final Context context, final String userId)
    {
        boolean exists = User.exists(context, userId);
        if(exists)
        {
            ArrayList<String> filePaths = MsgFile.findLocalUris(context, userId);
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            operations.add(ContentProviderOperation.newDelete(LatestActivityUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(UserUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(UserConfigUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(ContactUris.contactUri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(OperationUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(CrUris.crUri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(CpUris.cpUri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(RecentContactUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AiUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmnUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AbUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AtUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmeUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmdUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(ImUris.imUri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(ConversationUris.messagesUri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AttaUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(MassMessageUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(MessageCommentUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(MessageTemplateUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(PictureUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(ProfileUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(InviteUris.baseUri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(DraftUris.draftUri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AcUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(BannerUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(SessionUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AdContract.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmqcUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmtUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(PurchaseUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(PersonalProfileUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(NotificationDetailUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(NotificationReadUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(NotificationPushUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AnrUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AprUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmcgUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(ScheduleUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(MessageListContract.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(MessageAttachmentUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(MessageDetailUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmiUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(AmtpUri.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(NotificationUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(HqcUris.hqcUri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(MessagePoolUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            operations.add(ContentProviderOperation.newDelete(MessageUnreadCountUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
            try
            {
                // All the deletes go to the provider in one applyBatch call. A null result, a
                // result count that differs from the number of operations, or an entry that
                // MFProvider.isBatchSuccessful rejects is logged as a warning, and the method goes
                // on.
                ContentProviderResult[] contentProviderResults = context.getContentResolver()
                        .applyBatch("cn.soldalix.mforce", operations);
                if(contentProviderResults == null
                        || contentProviderResults.length != operations.size()
                        || !MFProvider.isBatchSuccessful(contentProviderResults))
                {
                    AppLogger.logWarning(TAG, "clearUserData failed.");
                }
                
                if(filePaths != null && !filePaths.isEmpty())
                {
                    new FileDeleteThread(filePaths).start();
                }
            }
            catch(Exception e)
            {
                AppLogger.logError(
                        TAG, "clearUserData error.", e);
            } finally
            {
                operations.clear();
            }
        }
    }

    /**
     * On a first login, writes the user_init_contact flag with value 1 and, when a list can be
     * built, the user_init_app_ids list. The writes go straight into the UserConfig table, or are
     * added as operations to the caller's list. Both keys are deleted for the user first, so a
     * repeat call leaves one row per key. With databaseEnabled the operations list is not touched
     * and may be null. Otherwise the writes are only queued and run when the caller applies the
     * batch.
     */
    private static void saveUserInitConfig(final Context context,
            final ArrayList<ContentProviderOperation> operations, final UserResponse userResponse,
            final int source, final ContentValues contentValues, final boolean databaseEnabled)
    {
        String userInitContact;
        UserSetting userSetting;
        SQLiteDatabase userConfigOper = null;
        if(databaseEnabled)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
            userConfigOper = databaseHelper.getWritableDatabase();
        }

        String userId = String.valueOf(userResponse.getUserInfo().getId());
        if(databaseEnabled)
        {
            userConfigOper.delete(
                    "UserConfig", "key IN (?,?) AND userId=?", new String[] { "user_init_app_ids",
                            "user_init_contact", userId });
        } else
        {
            operations.add(ContentProviderOperation
                    .newDelete(UserConfigUris.uri)
                    .withSelection("key IN (?,?) AND userId=?",
                            new String[] { "user_init_app_ids", "user_init_contact", userId })
                    .build());
        }

        userInitContact = "user_init_contact";
        userSetting = new UserSetting();
        UserSetting userConfig = userSetting;
        userConfig.setKey(userInitContact);
        userConfig.setValue("1");
        userConfig.setUserId(userId);

        // The caller's ContentValues is reused and cleared before each row, so no column from an
        // earlier row carries over. A new one is made only when none was passed in.
        ContentValues values = contentValues;
        if(values == null)
        {
            values = new ContentValues();
        } else
        {
            values.clear();
        }
        userConfig.toValues(values);
        if(databaseEnabled)
        {
            userConfigOper.insert("UserConfig", null, values);
        } else
        {
            operations.add(ContentProviderOperation.newInsert(UserConfigUris.uri)
                    .withValues(values).build());
        }

        String userInitAppIds;

        int accountType = userResponse.getAccountType();
        // The builder is chosen by source and account type. Only source 1 with account type 2 uses
        // buildUserInitAppIds. Every other pair uses buildAppIdsForInit, which can return null; an
        // example is source 0, which register saves pass.
        if(source != 1 || !"2".equals(String.valueOf(accountType)))
        {
            userInitAppIds = buildAppIdsForInit(userResponse);
        } else
        {
            userInitAppIds = buildUserInitAppIds(userResponse);
        }

        // A null list writes no user_init_app_ids row, while the user_init_contact row has already
        // been written above.
        if(userInitAppIds != null)
        {
            AppLogger.logVerbose(TAG,
                    String.format("userInitAppIds: %s", userInitAppIds));

            userInitContact = "user_init_app_ids";
            userSetting = new UserSetting();
            userConfig = userSetting;
            userConfig.setKey(userInitContact);
            userConfig.setValue(userInitAppIds);
            userConfig.setUserId(userId);

            if(values == null)
            {
                values = new ContentValues();
            } else
            {
                values.clear();
            }
            userConfig.toValues(values);
            if(databaseEnabled)
            {
                userConfigOper.insert("UserConfig", null, values);
            } else
            {
                operations.add(ContentProviderOperation.newInsert(UserConfigUris.uri)
                        .withValues(values).build());
            }
        }
    }

    /**
     * Writes the signed-in account, the user's row and the user's related contacts from a login or
     * register reply. Server addresses are stored joined by joinWithSeparator, and the password
     * and token are stored through StringCipher.encode; restoreUserInfo reverses both. As in
     * saveUserInitConfig, databaseEnabled chooses between direct SQLite writes and operations
     * queued on the caller's list.
     */
    private static void saveLoginAccount(final Context context,
            final ArrayList<ContentProviderOperation> operations, final UserResponse userResponse,
            final String accountName, final String companyAccount, final String password,
            final int autoLogin, final ContentValues contentValues, final boolean databaseEnabled)
    {
        SQLiteDatabase sqlLiteDataBase = null;
        if(databaseEnabled)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
            sqlLiteDataBase = databaseHelper.getWritableDatabase();
        }

        CompanyUser companyUser = userResponse.getUserInfo();
        // The user id is the reply's numeric id as text. It is the key for every delete and insert
        // below.
        String userId = String.valueOf(companyUser.getId());

        ServerInfo serverInfo = userResponse.getChannelServer();
        String channelServer = joinWithSeparator(serverInfo.getProtocol(), serverInfo.getUri());

        serverInfo = userResponse.getFileServer();
        String fileServer = joinWithSeparator(serverInfo.getProtocol(), serverInfo.getUri());

        serverInfo = userResponse.getBusinessServer();
        String businessServer = joinWithSeparator(serverInfo.getProtocol(), serverInfo.getUri());

        // Reuses the caller's ContentValues when one is given. Each row below clears it first.
        ContentValues values = contentValues != null ? contentValues : new ContentValues();
        // A signed-in save (autoLogin 2) first clears password, token and mapKey on every stored
        // account and sets their autoLogin to 0, because the update has no selection.
        // resetLoginValues puts 1, which is overwritten with 0 on the next line.
        if(autoLogin == 2)
        {
            values.clear();
            resetLoginValues(values);

            values.put("autoLogin", Integer.valueOf(0));
            if(databaseEnabled)
            {
                sqlLiteDataBase.update("LoginAccount", values, null, null);
            } else
            {
                operations.add(ContentProviderOperation.newUpdate(LatestActivityUris.uri).withValues(values).build());
            }
        }

        // The persistent type: 1 a company account, 2 a trial, whose save (saveRegisterSession)
        // has no company account. LogoutNavigationRunnable sends a trial back to the trial list.
        int type = companyAccount == null ? 2 : 1;
        long lastLoginTime = System.currentTimeMillis();

        // Removes rows that share the account name or the user id before the insert, so afterwards
        // exactly one row holds this account name and this user id.
        if(databaseEnabled)
        {
            sqlLiteDataBase.delete("LoginAccount", "accountName=?", new String[] { accountName });
            sqlLiteDataBase.delete("LoginAccount", "userId=?", new String[] { userId });
        } else
        {
            operations.add(ContentProviderOperation.newDelete(LatestActivityUris.uri)
                    .withSelection("accountName=?", new String[] { accountName }).build());
            operations.add(ContentProviderOperation.newDelete(LatestActivityUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
        }

        LoginAccount account = new LoginAccount();
        account.setCompanyAccount(companyAccount);
        account.setAccountName(accountName);
        account.setPassword(StringCipher.encode(password));
        account.setToken(StringCipher.encode(userResponse.getTokenId()));
        account.setPersistent(type);
        account.setLastLoginTime(lastLoginTime);
        account.setUserId(userId);
        account.setChannelServer(channelServer);
        account.setFileServer(fileServer);
        account.setBusinessServer(businessServer);
        account.setMapKey(userResponse.getMapKey());
        account.setSyncId(userResponse.getProfile());
        account.setAutoLogin(autoLogin);
        // The multi-user flag is stored as 1 or 0 in the multiId column. saveLoginInfo also passes
        // the same flag to IdentityNotifyStore.
        int isMultiUsers = userResponse.isMultiUsers() ? 1 : 0;
        int hasOther = isMultiUsers;
        account.setMultiId(hasOther);

        values.clear();
        account.toValues(values);
        if(databaseEnabled)
        {
            sqlLiteDataBase.insert("LoginAccount", null, values);
        } else
        {
            operations.add(ContentProviderOperation.newInsert(LatestActivityUris.uri)
                    .withValues(values).build());
        }

        // The user's row is deleted and then inserted again from the reply, not updated in place.
        if(databaseEnabled)
        {
            sqlLiteDataBase.delete("User", "userId=?", new String[] { userId });
        } else
        {
            operations.add(ContentProviderOperation.newDelete(UserUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
        }
        User loginUser = new User();

        String name = companyUser.getName();
        loginUser.setName(name);

        String avatar = companyUser.getAvatar();
        loginUser.setAvatar(avatar);

        String mobile = companyUser.getMobile();
        loginUser.setMobile(mobile);

        String department = companyUser.getDepartment();
        loginUser.setDepartment(department);

        String position = companyUser.getPosition();
        loginUser.setPosition(position);

        Long rawDepartmentId = companyUser.getDepartmentId();
        String departmentId = rawDepartmentId != null ? String.valueOf(rawDepartmentId)
                : null;
        loginUser.setDepartmentId(departmentId);

        String sign = companyUser.getSignature();
        loginUser.setSignature(sign);

        String sysUserId = companyUser.getSysUserId();
        loginUser.setSysUserId(sysUserId);

        Long rawCompanyId = companyUser.getCompanyId();
        String companyId = rawCompanyId != null ? String.valueOf(rawCompanyId) : null;
        loginUser.setCompanyId(companyId);

        String id = String.valueOf(companyUser.getId());
        loginUser.setUserId(id);

        int accountType = userResponse.getAccountType();
        loginUser.setAccountType(accountType);

        loginUser.setPhoto(companyUser.getPhoto());

        String stepCode = userResponse.getUseStep();
        loginUser.setUseStep(stepCode);

        String profile = userResponse.getProfile();
        loginUser.setProfile(profile);

        // The role falls back to 1 when the reply has no role or a role that is not an integer.
        // For example, "13" stores 13 and "admin" stores 1.
        int role = 1;
        String roleStr = companyUser.getRole();
        if(roleStr != null)
        {
            try
            {
                role = Integer.parseInt(roleStr);
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
        }

        loginUser.setRole(role);

        values.clear();
        loginUser.toValues(values);
        if(databaseEnabled)
        {
            sqlLiteDataBase.insert("User", null, values);
        } else
        {
            operations.add(ContentProviderOperation.newInsert(UserUris.uri)
                    .withValues(values).build());
        }
        // The user's related contacts are replaced as a whole: all existing rows are deleted, then
        // one row is added for each PersonInfo in the reply. One TypedInfo is reused for every
        // person, so any field that copyPersonToContact does not set carries over from the
        // previous person. values.clear() stops columns from one row leaking into the next.
        if(databaseEnabled)
        {
            sqlLiteDataBase.delete("RelatedContact", "userId=?", new String[] { userId });
        } else
        {
            operations.add(ContentProviderOperation.newDelete(RecentContactUris.uri)
                    .withSelection("userId=?", new String[] { userId }).build());
        }
        List<PersonInfo> relatedContact = companyUser.getRelatedContacts();
        if(relatedContact != null && !relatedContact.isEmpty())
        {
            TypedInfo info = new TypedInfo();
            info.setUserId(userId);

            for(PersonInfo person : relatedContact)
            {
                ContactManager.copyPersonToContact(person, info);

                values.clear();
                info.toValues(values);
                if(databaseEnabled)
                {
                    sqlLiteDataBase.insert("RelatedContact", null, values);
                } else
                {
                    operations.add(ContentProviderOperation
                            .newInsert(RecentContactUris.uri).withValues(values)
                            .build());
                }
            }
        }
    }

    /**
     * Loads the reply into the process-wide UserInfo through its reused slots. token holds the
     * account name, ticket the password, phone the server token id, realName the caller's id
     * string, and email, avatarUrl and address the channel, file and business URLs. age holds the
     * role and remark the company id. restoreUserInfo fills the same slots from stored rows, and
     * getUserRole and getUserAccount read age and remark back.
     */
    private static void fillUserInfo(final UserResponse userResponse, final String userAccount,
            final String accountName, final String id)
    {
        UserInfo userInfo = UserInfo.getInstance();
        String userId = String.valueOf(userResponse.getUserInfo().getId());
        userInfo.setUserId(userId);
        userInfo.setToken(userAccount);
        userInfo.setTicket(accountName);

        String tokenId = userResponse.getTokenId();
        userInfo.setPhone(tokenId);
        userInfo.setRealName(id);

        ServerInfo serverInfo = userResponse.getChannelServer();
        String channelUrl = buildServerUrl(serverInfo.getProtocol(), serverInfo.getUri());
        userInfo.setEmail(channelUrl);

        serverInfo = userResponse.getFileServer();
        String fileUrl = buildServerUrl(serverInfo.getProtocol(), serverInfo.getUri());
        userInfo.setAvatarUrl(fileUrl);

        serverInfo = userResponse.getBusinessServer();
        String businessUrl = buildServerUrl(serverInfo.getProtocol(), serverInfo.getUri());
        userInfo.setAddress(businessUrl);

        CompanyUser companyUser = userResponse.getUserInfo();
        String signature = companyUser.getSignature();
        userInfo.setSignature(signature);

        // The role string is parsed with ContactManager.parseIntOrOne. saveLoginAccount stores the
        // same role in the User row, with its own fallback of 1.
        String ageString = companyUser.getRole();
        int age = ContactManager.parseIntOrOne(ageString);
        userInfo.setAge(age);

        Long orgId = companyUser.getCompanyId();
        String orgIdString = orgId != null ? String.valueOf(orgId) : null;
        userInfo.setRemark(orgIdString);
    }

    /**
     * Writes the demo list as UTF-8 JSON into the app-private file exPackages, replacing anything
     * there before; loadExperiencePackages reads it back. A null list is written as an empty JSON
     * array. Returns true once the writer has been flushed, and false after any error, which is
     * only logged.
     */
    private static boolean saveExperiencePackages(final Context context, final List<DemoItem> demoItems)
    {
        boolean transfer = false;
        FileOutputStream fou = null;
        try
        {
            fou = context.openFileOutput("exPackages", Context.MODE_PRIVATE);

            Gson gson = GsonHolder.getGsonExcludeStatic();
            List<DemoItem> itemList = demoItems != null ? demoItems : new ArrayList<DemoItem>();

            OutputStreamWriter writer = new OutputStreamWriter(fou, "UTF-8");
            gson.toJson(itemList, writer);
            writer.flush();
            transfer = true;
        }
        catch(Exception e)
        {
            AppLogger.logError(TAG,
                    "saveExperiencePackages error", e);
        } 
        finally
        {
            FileUtil.closeQuietly(fou);
        }
        return transfer;
    }

    /**
     * Register saves use autoLogin 2 (signed in) and source 0. The company account and password
     * are null.
     */
    private synchronized boolean saveRegisterSession(final UserResponse userResponse,
            final ProfileInfo profileInfo)
    {
        // The account name comes from the ProfileInfo email slot, which registerAsync fills from
        // its phoneType argument.
        String account = profileInfo.getEmail();
        boolean success = saveLoginInfo(userResponse, account, null, null, 2, 0);
        return success;
    }

    /**
     * Login saves use autoLogin 2, the signed-in account that Welcome, Login and the others read;
     * logout (resetLoginValues) turns it to 1, the remembered account. The session's nickname slot is the account name, email is the
     * password, and unreadCount is the source.
     */
    private synchronized boolean saveLoginResult(final UserResponse userResponse,
            final UserSession userSession)
    {
        String accountName = userSession.getNickname();
        String companyAccount = userResponse.getCompanyAccount();
        String remark = userSession.getEmail();
        boolean userInit = userSession.isUserInit();

        boolean success = saveLoginInfo(
                userResponse, accountName, companyAccount, remark, 2, userSession.getUnreadCount());
        return success;
    }

    /**
     * Saves a successful login or register reply as one unit: the account and user rows, the app
     * data, the metadata properties and, for a user with no User row yet, the init config. When
     * MForceApp.isEnabled() is true, the writes go straight to SQLite in one transaction.
     * Otherwise they are queued and applied in one provider batch. Returns false after an
     * exception or, in batch mode, after a failed batch check. On success it then records the
     * multi-user flag in IdentityNotifyStore.
     */
    private synchronized boolean saveLoginInfo(final UserResponse userResponse,
            final String accountName, final String companyAccount, final String remark,
            final int autoLogin, final int source)
    {
        SystemClock.uptimeMillis();
        Context context = getContext();
        ContentValues contentValues = new ContentValues();
        boolean databaseEnabled = MForceApp.isEnabled();
        String userId = String.valueOf(userResponse.getUserInfo().getId());
        // Read before any write, so it shows whether a User row existed before this save;
        // saveLoginAccount inserts that row below.
        boolean userInit = !User.exists(context, userId);
        AppLogger.logVerbose(TAG,
                String.format("saveLoginInfo userInit: %s", userInit));

        AppConfig appConfig = userResponse.getUserApp();
        if(databaseEnabled)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context.getApplicationContext());
            SQLiteDatabase sqlLiteDataBase = databaseHelper.getWritableDatabase();
            List<MetaData> metaDataList = userResponse.getMetaDatas();
            boolean metaChanged;
            try
            {
                // Every helper gets a null operation list and databaseEnabled true, so all their
                // writes land in this transaction. An exception skips setTransactionSuccessful, so
                // endTransaction in the finally block rolls everything back before false is
                // returned.
                sqlLiteDataBase.beginTransaction();
                saveLoginAccount(context, (ArrayList<ContentProviderOperation>)null, userResponse,
                        accountName, companyAccount, remark, autoLogin, contentValues, true);
                
                // metaChanged is false when there is no app config. It decides whether the four
                // app URIs are notified after the commit.
                metaChanged = appConfig != null
                        && AppManager.saveAppData(context,
                                (ArrayList<ContentProviderOperation>)null, userId, appConfig,
                                userInit, contentValues, true);

                ContactManager.applyPropertyOperations(
                        context, (ArrayList<ContentProviderOperation>)null, userId,
                        metaDataList, contentValues, true, false, true);
                if(userInit)
                {
                    saveUserInitConfig(context, (ArrayList<ContentProviderOperation>)null, userResponse, source,
                            contentValues, true);
                }

                sqlLiteDataBase.setTransactionSuccessful();
            }
            catch(Exception e)
            {
                AppLogger.logError(
                        TAG, "saveLoginInfo error.", e);
                return false;
            } 
            finally
            {
                sqlLiteDataBase.endTransaction();
            }
            // Direct SQLiteDatabase writes do not notify content observers, so the changed URIs
            // are notified by hand after the commit. The property URI is notified only when the
            // reply carried metadata.
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(LatestActivityUris.uri, null);
            resolver.notifyChange(UserUris.uri, null);
            if(metaChanged)
            {
                resolver.notifyChange(AbUri.uri, null);
                resolver.notifyChange(AtUri.uri, null);
                resolver.notifyChange(AiUri.uri, null);
                resolver.notifyChange(AmnUris.uri, null);
            }

            if(metaDataList != null && !metaDataList.isEmpty())
            {
                resolver.notifyChange(CpUris.cpUri, null);
            }
            // Recorded only after a commit, so a save that was rolled back leaves the flag as it
            // was.
            IdentityNotifyStore.setHasOther(context, userId, userResponse.isMultiUsers(), false);
            return true;
        }
        else
        {
            // Batch mode: the same helpers append to one operation list, which then runs as a
            // single applyBatch call.
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            saveLoginAccount(context, operations, userResponse, accountName, companyAccount,
                    remark, autoLogin, contentValues, false);

            if(appConfig != null)
            {
                AppManager.saveAppData(context, operations, userId, appConfig, userInit,
                        contentValues, false);
            }

            ContactManager.applyPropertyOperations(
                    context, operations, userId, userResponse.getMetaDatas(), contentValues, false,
                    false, true);
            if(userInit)
            {
                saveUserInitConfig(context, operations, userResponse, source, contentValues,
                        false);
            }
            try
            {
                ContentResolver resolver = context.getContentResolver();
                ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce",
                        operations);
                // The batch counts as failed on a null result, on a result count that differs from
                // the operation count, or on any entry that MFProvider.isBatchSuccessful rejects.
                if(results == null || results.length != operations.size()
                        || !(MFProvider.isBatchSuccessful(results)))
                {
                    AppLogger.logWarning(TAG, "saveLoginInfo failed.");
                    return false;
                }
                IdentityNotifyStore.setHasOther(context, userId, userResponse.isMultiUsers(), false);
                return true;
            }
            catch(Exception e)
            {
                AppLogger.logError(
                        TAG, "saveLoginInfo error.", e);
                return false;
            } finally
            {
                operations.clear();
            }
        }
    }

    /**
     * Saves the account from a staff reply as a persistent (1) LoginAccount, all in one provider
     * batch. autoLogin goes to 0, any row with the same account name and company account is
     * removed, and a new row with only these three fields is inserted. The account name comes from
     * the StaffInfo avatar slot, which addStaff fills with its accountName, and the company
     * account comes from the reply's PimInfo.
     */
    private boolean saveRegisterResult(final PimTokenResp pimTokenResponse, final StaffInfo staffInfo)
    {
        boolean updateValues = true;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // This update has no selection, so it applies to every row under LatestActivityUris.uri.
        operations.add(ContentProviderOperation
                .newUpdate(LatestActivityUris.uri).withValue("autoLogin", Integer.valueOf(0)).build());

        String accountName = staffInfo.getAvatar();
        PimInfo pimInfo = pimTokenResponse.getPimInfo();
        String companyAccount = pimInfo.getCompanyAccount();
        operations.add(ContentProviderOperation.newDelete(LatestActivityUris.uri)
                .withSelection("accountName=? AND companyAccount=?",
                        new String[] { accountName, companyAccount })
                .build());
        LoginAccount account = new LoginAccount();
        account.setAccountName(accountName);
        account.setCompanyAccount(companyAccount);
        account.setPersistent(1);
        operations.add(ContentProviderOperation.newInsert(LatestActivityUris.uri)
                .withValues(account.toContentValues()).build());
        try
        {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.mforce",
                    operations);
            if(results == null || results.length != operations.size()
                    || !(MFProvider.isBatchSuccessful(results)))
            {
                AppLogger.logWarning(TAG, "saveRegisterResult failed.");
                updateValues = false;
            }
        }
        catch(Exception e)
        {
            AppLogger.logError(
                    TAG, "saveRegisterResult error.", e);
            updateValues = false;
        }
        return updateValues;
    }

    /**
     * Splits a value made by joinWithSeparator. String.split reads the delimiter as a regex, which
     * matches the control character literally, and it drops trailing empty parts, so a value whose
     * address part is empty gives a one-element array.
     */
    public static String[] splitKeyValue(final String keyValue)
    {
        String delimiter = String.valueOf('\001');
        return keyValue.split(delimiter);
    }

    /**
     * Passes the request to MemberHelper.execute and returns the Result it gives back.
     * postRequest, by contrast, only reports whether an id was assigned.
     */
    private Result sendRequest(final int i, final Object obj, final ResultCallback resultCallback)
    {
        Object dispatcher = this.dispatcher;
        if(dispatcher == null)
        {
            dispatcher = new MemberHelper();
            this.dispatcher = ((MemberHelper) dispatcher);
        }

        Request httpRequest = newRequest(i, obj, resultCallback);
        dispatcher = this.dispatcher;
        MemberHelper requestDispatcher = (MemberHelper)dispatcher;
        Result result = requestDispatcher.execute(httpRequest);
        return result;
    }

    /**
     * Reads the ro.serialno system property by calling the hidden
     * android.os.SystemProperties.get(key, default) through reflection, with unknown as the
     * default. Both unknown and any reflection failure give null, and failures are logged under
     * the critical tag.
     */
    public static String getSerialNo()
    {
        String value = null;
        try
        {
            Class c = Class.forName("android.os.SystemProperties");
            Class clazz = c;
            Method m = c.getMethod("get", String.class, String.class);
            Method method = m;
            Object[] arguments = new Object[2];
            Object[] args = arguments;
            arguments[0] = "ro.serialno";
            args[1] = "unknown";

            value = (String)method.invoke(clazz, arguments);
            if("unknown".equals(value))
            {
                value = null;
            }
            return value;
        }
        catch(Exception e)
        {
            AppLogger.logError("critical",
                    "getSerialNo error", e);
        }
        
        return value;
    }

    /**
     * saveUserInitConfig uses this for every case except source 1 with account type 2. Unlike
     * buildUserInitAppIds, it ignores the default message and returns null for a missing or empty
     * menu. 1001 is moved to the front, or added there when absent; 10002 and 515151 are kept only
     * when listed; 1000 is always added. Example: 2000, 1001, 10002, 1000, 515151 gives
     * 1001,2000,10002,1000,515151.
     */
    private static String buildAppIdsForInit(final UserResponse userResponse)
    {
        String appIdFromInit = null;
        AppConfig appConfig = userResponse.getUserApp();
        List<MenuItem2> menuList;
        if(appConfig != null)
        {
            menuList = appConfig.getRecipients();
        } else
        {
            menuList = null;
        }

        if(menuList != null && !menuList.isEmpty())
        {
            StringBuilder builder = new StringBuilder();
            boolean has1001 = false;
            boolean has10002 = false;
            boolean has1000 = false;
            boolean has515151 = false;
            
            String appId;
            Boolean link;
            for(MenuItem2 menuItem : menuList)
            {
                appId = menuItem.getId();
                link = menuItem.getLink();
                
                // An entry with an empty id, an id blocked by isBlockedCode or a true link flag is
                // skipped entirely.
                if(!StringUtil.isEmpty(appId) && !isBlockedCode(appId) && (link == null || !link))
                {
                    // Each 1001 is inserted at the front, so a menu that lists it twice gets it
                    // twice.
                    if("1001".equals(appId))
                    {
                        builder.insert(0, ',');
                        builder.insert(0, appId);
                        has1001 = true;
                        continue;
                    }
                    else if("515151".equals(appId))
                    {
                        has515151 = true;
                        continue;
                    }
                    else if("10002".equals(appId))
                    {
                        has10002 = true;
                        continue;
                    }
                    else if("1000".equals(appId))
                    {
                        has1000 = true;
                        continue;
                    }
                    builder.append(appId);
                    builder.append(',');
                }
            }
            
            if(has10002)
            {
                builder.append("10002");
                builder.append(',');
            }
            
            builder.append("1000");
            builder.append(',');
            
            if(!has1001)
            {
                builder.insert(0, ',');
                builder.insert(0, "1001");
            }

            if(has515151)
            {
                builder.append("515151");
                builder.append(',');
            }
            if(builder.length() > 0)
            {
                builder.deleteCharAt(builder.length() - 1);
                appIdFromInit = builder.toString();
            } else
            {
                appIdFromInit = null;
            }
        } else
        {
            appIdFromInit = null;
        }
        return appIdFromInit;
    }

    private static String buildServerUrl(final String serverType, final String serverAddress)
    {
        String serverUrl;
        if("socket".equalsIgnoreCase(serverType))
        {
            serverUrl = String.format("tcp://%s", serverAddress);
        } else
        {
            serverUrl = String.format("%s://%s", serverType.toLowerCase(),
                    serverAddress);
        }

        return serverUrl;
    }

    /**
     * Reads the list that saveExperiencePackages wrote. Returns null when the file is missing or
     * cannot be parsed, and the error is logged. DemoItemListTypeToken supplies the generic
     * List<DemoItem> type that Gson needs to build the elements.
     */
    public static List<DemoItem> loadExperiencePackages(final Context context)
    {
        List<DemoItem> localDemoItems = null;
        FileInputStream fileIn = null;
        try
        {
            fileIn = context.openFileInput("exPackages");
            Gson gson = GsonHolder.getGsonExcludeStatic();

            InputStreamReader reader = new InputStreamReader(fileIn, "UTF-8");
            Type listDemoType = (new DemoItemListTypeToken()).getType();
            Object object = gson.fromJson(reader, listDemoType);

            List<DemoItem> listDemo = (List<DemoItem>)object;
            localDemoItems = listDemo;
        }
        catch(Exception e)
        {
            AppLogger.logError(TAG,
                    "getCachedExperiencePackages error", e);
        } 
        finally
        {
            FileUtil.closeQuietly(fileIn);
        }
        return localDemoItems;
    }

    /**
     * Puts the given account into the phone slot, which fillUserInfo and restoreUserInfo use for
     * the server token id, and refreshes the user-agent string in realName.
     */
    public static void setUserAccount(final Context context, final String userAccount)
    {
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.setPhone(userAccount);

        String userAgent = buildUserAgent(context);
        userInfo.setRealName(userAgent);
    }

    /**
     * True for the stored update types 1, 2 and 3 and for the two markers that getUpdateType
     * builds. null and any other value give false.
     */
    public static boolean isValidUpdateType(final String updateType)
    {
        boolean success;
        if(!("1".equals(updateType) || "2".equals(updateType) || "3".equals(updateType) || "update_mine".equals(updateType)))
        {
            if(!"update_my_child".equals(updateType))
            {
                success = false;
                return success;
            }
        }
        success = true;
        return success;
    }

    /**
     * fillUserInfo and restoreUserInfo keep the role in UserInfo's age slot.
     */
    public static int getUserRole()
    {
        int role = UserInfo.getInstance().getAge();
        return role;
    }

    /**
     * Every request whose reply onResult saves (ids 0, 6, 10, 11 and 14) is sent through this
     * wrapper. Ids 5, 9, 13 and 15 pass the caller's callback unwrapped.
     */
    private ResultCallback wrapCallback(final ResultCallback resultCallback)
    {
        return new ChainedResultCallback(this, resultCallback);
    }

    /**
     * Prefers the company id cached in UserInfo's remark slot, and falls back to the stored User
     * row when nothing is cached.
     */
    public static String getUserAccount(final Context context, final String userId)
    {
        String remark = UserInfo.getInstance().getRemark();
        return remark == null ? User.queryCompanyId(context, userId) : remark;
    }

    /**
     * Queues the request through MemberHelper.executeAsyncForId. true means a non-negative request
     * id came back, not that the request succeeded; the result arrives later on the callback.
     */
    private boolean postRequest(final int i, final Object obj, final ResultCallback resultCallback)
    {
        Object dispatcher = this.dispatcher;
        if(dispatcher == null)
        {
            dispatcher = new MemberHelper();
            this.dispatcher = ((MemberHelper)dispatcher);
        }

        Request request = newRequest(i, obj, resultCallback);
        dispatcher = this.dispatcher;
        boolean success = ((MemberHelper)dispatcher).executeAsyncForId(request) >= 0;
        return success;
    }

    /**
     * Rebuilds UserInfo from the most recent LoginAccount row, into the same slots that
     * fillUserInfo uses. The password and token are decoded with StringCipher. The channel and
     * file servers are always read, while the business server is used only when stored. Returns
     * false when no login row is found.
     */
    public static boolean restoreUserInfo(final Context context)
    {
        boolean restored = true;
        LoginAccount account = LoginAccount.findLastLogin(context);
        if(account != null)
        {
            UserInfo userInfo = UserInfo.getInstance();
            userInfo.setUserId(account.getUserId());
            userInfo.setToken(account.getAccountName());
            userInfo.setTicket(StringCipher.decode(account.getPassword()));
            userInfo.setRealName(buildUserAgent(context));
            userInfo.setPhone(StringCipher.decode(account.getToken()));

            // Each stored server value is a protocol and an address joined by joinWithSeparator;
            // index 0 is the protocol and index 1 the address.
            String[] channelServer = splitKeyValue(account.getChannelServer());
            userInfo.setEmail(buildServerUrl(channelServer[0], channelServer[1]));

            String[] fileServer = splitKeyValue(account.getFileServer());
            userInfo.setAvatarUrl(buildServerUrl(fileServer[0], fileServer[1]));

            if(!StringUtil.isEmpty(account.getBusinessServer()))
            {
                String[] businessServer = splitKeyValue(account.getBusinessServer());
                userInfo.setAddress(buildServerUrl(businessServer[0], businessServer[1]));
            }

            // Signature, role and company id are filled only when a User row exists. Otherwise
            // those slots keep whatever values they held before.
            User user = User.query(context, account.getUserId());
            if(user != null)
            {
                userInfo.setSignature(user.getSignature());
                userInfo.setAge(user.getRole());
                userInfo.setRemark(user.getCompanyId());
            }
        } else
        {
            restored = false;
        }
        return restored;
    }

    /**
     * Ids that both app-id builders leave out of the list.
     */
    private static boolean isBlockedCode(final String appId)
    {
        return "505050".equals(appId) || "1004".equals(appId) || "1002".equals(appId)
                || "1132".equals(appId);
    }

    /**
     * Prefers the telephony device id. An id longer than 2 characters made of one repeated
     * character, such as 1111111111, is rejected. The Android ID is used when the device id is
     * null, empty or rejected. A two-character repeat such as 11 is kept, because the length test
     * needs more than 2.
     */
    public static String getDeviceIdentifier(final Context context)
    {
        String deviceId = getDeviceId(context);
        if(deviceId != null && deviceId.length() > 2
                && Pattern.matches("([a-zA-z0-9])(\\1)*", deviceId))
        {
            deviceId = null;
        }
        return StringUtil.isEmpty(deviceId) ? getAndroidId(context) : deviceId;
    }

    public static boolean restoreLoginInfo(final Context context)
    {
        return restoreUserInfo(context);
    }

    public static boolean needsAccountInit(final Context context, final String userId)
    {
        return needsUpdate(context, userId);
    }

    /**
     * True whenever getUpdateType returns anything, because every non-null value it can return
     * passes isValidUpdateType.
     */
    public static boolean needsUpdate(final Context context, final String userId)
    {
        boolean valid = isValidUpdateType(getUpdateType(context, userId));
        
        return valid;
    }

    /**
     * getSystemService("phone") gives the TelephonyManager. Any exception while reading, a missing
     * permission among them, is logged and gives null.
     */
    public static String getDeviceId(final Context context)
    {
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        try
        {
            deviceId = telephonyManager.getDeviceId();
            return deviceId;
        }
        catch(Exception e)
        {
            AppLogger.logError("critical",
                    "getDeviceId error", e);
        }
        return deviceId;
    }

    /**
     * Gives the kind of profile update the user still needs, or null when none is needed.
     */
    public static String getUpdateType(final Context context, final String userId)
    {
        String updateType = User.queryUpdateType(context, userId);
        if("1".equals(updateType) || "2".equals(updateType) || "3".equals(updateType))
        {
            PickerBridge service = cn.rallatra.mforce.AppConfig.defaultService;
            if(StringUtil.isEmpty(""))
            {
                return updateType;
            }
        }

        // A User row that lacks a name or a signature gives update_mine. A user with no User row
        // at all counts as complete.
        User user = User.query(context, userId);
        boolean success = false;
        if(user != null)
        {
            String name = user.getName();
            String signature = user.getSignature();
            if(!StringUtil.isEmpty(name) && !StringUtil.isEmpty(signature))
            {
                success = true;
            }
        } else
        {
            success = true;
        }
        // canUserUpdate runs only for a complete profile. If it refuses, the result is
        // update_my_child; otherwise it is null.
        if(!success)
        {
            return "update_mine";
        } else if(!canUserUpdate(context, userId))
        {
            return "update_my_child";
        }
        return null;
    }

    /**
     * Returns the user's first related contact only while that contact still lacks a name or
     * avatar; a complete one gives null. If the related row is incomplete but the matching Contact
     * has both values, they are copied into the related-contact row and null is returned. When the
     * user has no related rows, the first contact of relation type 12 is checked in the same way,
     * without any copy.
     */
    public static Contact findRelatedContact(final Context context, final String userId)
    {
        Contact result = null;
        ArrayList<TypedInfo> relatedContactList = TypedInfo.queryByUser(context, userId);
        if(relatedContactList != null && !relatedContactList.isEmpty())
        {
            TypedInfo typedInfo = relatedContactList.get(0);
            result = typedInfo;
            // Only this first entry is ever checked. The rest of the list is discarded.
            relatedContactList.clear();

            String name = typedInfo.getName();
            String avatar = typedInfo.getAvatar();
            if(StringUtil.isEmpty(name) || StringUtil.isEmpty(avatar))
            {
                // The related row lacks a name or avatar, so the Contact with the same contact id
                // is looked up to supply them.
                Contact contact = Contact.getContactById(context, typedInfo.getContactId(), userId);
                if(contact != null)
                {
                    String contactName = contact.getName();
                    String contactAvatar = contact.getAvatar();
                    if(!StringUtil.isEmpty(contactName) && !StringUtil.isEmpty(contactAvatar))
                    {
                        ContentValues values = new ContentValues();
                        values.put("name", contactName);
                        values.put("avatar", contactAvatar);
                        context.getContentResolver().update(RecentContactUris.uri, values,
                                "contactId=? AND userId=?",
                                new String[] { typedInfo.getContactId(), userId });
                        result = null;
                    }
                }
            }
            else
            {
                result = null;
            }
        }
        else
        {
            ArrayList<Contact> contactList = ContactRelation.findContactsByType(context, userId, 12, userId);
            if(contactList != null && !contactList.isEmpty())
            {
                Contact contact = contactList.get(0);
                result = contact;
                contactList.clear();

                String name = contact.getName();
                String avatar = contact.getAvatar();
                if(!StringUtil.isEmpty(name) && !StringUtil.isEmpty(avatar))
                {
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Reads the SIM subscriber id, with the same error handling as getDeviceId.
     */
    public static String getSubscriberId(final Context context)
    {
        String subscriberId = null;
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        try
        {
            subscriberId = telephonyManager.getSubscriberId();
            return subscriberId;
        }
        catch(Exception e)
        {
            AppLogger.logError("critical",
                    "getSubscriberId error", e);
        }
        
        return subscriberId;
    }

    /**
     * Reads the Settings.Secure android_id value. Errors are logged and give null.
     */
    public static String getAndroidId(final Context context)
    {
        String androidId = null;
        try
        {
            ContentResolver resolver = context.getContentResolver();
            androidId = Settings.Secure.getString(resolver, "android_id");
            return androidId;
        }
        catch(Exception e)
        {
            AppLogger.logError("critical",
                    "getAndroidId error", e);
        }
        return androidId;
    }

    /**
     * Refuses the update only when all three hold: the edition is SCHOOL, the role in UserInfo's
     * age slot is 13, and findRelatedContact still finds an incomplete related contact. Any other
     * edition or role short-circuits to true before the contact lookup runs.
     */
    public static boolean canUserUpdate(final Context context, final String userId)
    {
        return cn.rallatra.mforce.AppConfig.edition != Versions.SCHOOL
                || UserInfo.getInstance().getAge() != 13
                || findRelatedContact(context, userId) == null;
    }

    private static String buildUserAgent(final Context context)
    {
        String appPackage = MForceApp.getAppPackage(context);
        String packageSuffix = appPackage.substring(appPackage.indexOf('.') + 1);
        String deviceIdentifier = getDeviceIdentifier(context);
        // Format is "A-<device identifier>(<package after the first dot>)". For example, package
        // "cn.soldalix.mforce" gives "A-<id>(soldalix.mforce)". A package with no dot is used whole,
        // because indexOf returns -1 and the substring starts at 0. A null identifier is printed
        // as "null".
        String userAgent = String.format("A-%s(%s)", deviceIdentifier, packageSuffix);
        return userAgent;
    }

    /**
     * A company user is one whose stored account type is 2, the same value that saveUserInitConfig
     * tests.
     */
    public static boolean isCompanyUser(final Context context, final String userId)
    {
        int accountType = User.queryAccountType(context, userId);
        boolean success = (2 == accountType);
        return success;
    }

    /**
     * Signs one user out in a single batch: it resets that user's LoginAccount values through
     * resetLoginValues and deletes the user's related contacts. Returns true only when the batch
     * gives one successful result per operation.
     */
    private static boolean clearLoginInfo(final Context context, final String userId)
    {
        ContentValues contentValues = new ContentValues();

        resetLoginValues(contentValues);

        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        contentProviderOperations.add(ContentProviderOperation
                .newUpdate(LatestActivityUris.uri).withValues(contentValues)
                .withSelection("userId=?", new String[] { userId }).build());
        contentProviderOperations.add(ContentProviderOperation
                .newDelete(RecentContactUris.uri)
                .withSelection("userId=?", new String[] { userId }).build());
        try
        {
            ContentResolver resolver = context.getContentResolver();
            ContentProviderResult[] accountList = resolver.applyBatch("cn.soldalix.mforce",
                    contentProviderOperations);

            if(accountList != null && accountList.length == contentProviderOperations.size()
                    && (MFProvider.isBatchSuccessful(accountList)))
            {
                return true;
            } else
            {
                AppLogger.logWarning(TAG, "clearLoginInfo failed.");
                return false;
            }
        }
        catch(Exception e)
        {
            AppLogger.logError(
                    TAG, "clearLoginInfo error.", e);
            return false;
        } 
        finally
        {
            contentProviderOperations.clear();
        }
    }

    /**
     * Sends request 0 with the session from buildLoginData. onResult saves the reply through the
     * wrapped callback. The returned Result is whatever MemberHelper.execute gives.
     */
    public final Result login(final String userId, final String userName, final String userSecret,
            final int source, final String unionAccount, final String nickName,
            final ResultCallback callback)
    {
        UserSession userSession = buildLoginData(userId, userName, userSecret, source,
                unionAccount, nickName);
        Result result = sendRequest(0, userSession, wrapCallback(callback));
        return result;
    }

    /**
     * Builds a ProfileInfo from reused slots: avatarUrl holds wxId, email phoneType, phone the
     * number as text, id the user agent, name the name and remark contacId. It then sends request
     * 11. On a code-1 reply, onResult saves it with the email slot as the account name and puts
     * the id slot into UserInfo's realName.
     */
    public final Result registerAsync(final String wxId, final String phoneType,
            final String name, final long phone, final String contacId,
            final ResultCallback callback)
    {
        ProfileInfo profileInfo = new ProfileInfo();
        profileInfo.setAvatarUrl(wxId);
        profileInfo.setEmail(phoneType);
        profileInfo.setPhone(String.valueOf(phone));
        profileInfo.setId(buildUserAgent(this.getContext()));
        profileInfo.setName(name);
        profileInfo.setRemark(contacId);
        return this.sendRequest(11, profileInfo, this.wrapCallback(callback));
    }

    /**
     * Acts only on results with status 2 and, within each case, only on reply code 1. It sets
     * error code 1 when it accepts a reply, and login sets 2 when the reply's use step is 2. Ids
     * without a case fall to default and are left as they are.
     */
    @Override
    public final void onResult(final Result httpResult)
    {
        if(httpResult.getStatus() == 2)
        {
            Request httpRequest = httpResult.getRequest();
            switch(httpRequest.getId())
            {
                case 0:
                {
                    UserResponse userResponse = (UserResponse)httpResult.getData();
                    if(userResponse != null && userResponse.getCode() == 1)
                    {
                        UserSession userSession = (UserSession)httpRequest.getData();
                        // Source 2 only checks that the reply carries user info, and saves
                        // nothing.
                        if(userSession.getUnreadCount() == 2)
                        {
                            if(userResponse.getUserInfo() != null)
                            {
                                httpResult.setErrorCode(1);
                            }
                            break;
                        }
                        
                        // A reply at use step 2 is flagged with error code 2 and is not saved.
                        if("2".equals(userResponse.getUseStep()))
                        {
                            httpResult.setErrorCode(2);
                            break;
                        }
                        
                        // fillUserInfo runs only after the save succeeds, so UserInfo is filled
                        // only for an account that was stored. The ticket slot gets the secret
                        // from the session's email slot, and realName gets the session's client
                        // id.
                        if(saveLoginResult(userResponse, userSession))
                        {
                            fillUserInfo(userResponse,
                                    userSession.getNickname(),
                                    userSession.getEmail(),
                                    userSession.getClientId());
                            httpResult.setErrorCode(1);
                        }
                    }
                    break;
                }
                case 6:
                {
                    StaffInfo staffInfo = (StaffInfo)httpRequest.getData();
                    PimTokenResp pimTokenResponse = (PimTokenResp)httpResult.getData();
                    if(pimTokenResponse != null && pimTokenResponse.getCode() == 1)
                    {
                        PimInfo pimInfo = pimTokenResponse.getPimInfo();
                        // A status-1 staff request only checks that a PimInfo came back. Any other
                        // status saves the account through saveRegisterResult.
                        if(staffInfo.getStatus() == 1)
                        {
                            if(pimInfo != null)
                            {
                                httpResult.setErrorCode(1);
                            }
                            break;
                        }
                        
                        // pimInfo is checked first, so saveRegisterResult never runs with a null
                        // PimInfo.
                        if(pimInfo != null && saveRegisterResult(pimTokenResponse, staffInfo))
                        {
                            httpResult.setErrorCode(1);
                        }
                    }
                    break;
                }
                case 10:
                {
                    DemoResponse demoResponse = (DemoResponse)httpResult.getData();
                    if(demoResponse != null && demoResponse.getCode() == 1)
                    {
                        List<DemoItem> demos = demoResponse.getDemos();
                        // Whether the file write succeeds has no effect on the result's error
                        // code.
                        saveExperiencePackages(getContext(), demos);
                    }
                    
                    break;
                }
                case 11:
                {
                    UserResponse response = (UserResponse)httpResult.getData();
                    if(response != null && response.getCode() == 1)
                    {
                        ProfileInfo request = (ProfileInfo)httpRequest.getData();
                        if(saveRegisterSession(response, request))
                        {
                            // The register account is the ProfileInfo email slot. ticket is set to
                            // null, and realName gets the user-agent id.
                            fillUserInfo(response, request.getEmail(), null,
                                    request.getId());
                            httpResult.setErrorCode(1);
                        }
                    }

                    break;
                }
                case 14:
                {
                    BaseResp proxyResponse = (BaseResp)httpResult.getData();
                    if(proxyResponse != null && proxyResponse.getCode() == 1)
                    {
                        KeyValuePair pair = (KeyValuePair)httpRequest.getData();
                        String key = pair.getKey();
                        String value = pair.getValue();
                        // The alias is stored locally only after a code-1 reply, with the value
                        // passed before the key.
                        User.setAlias(getContext(), value, key);
                    }
                    
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Sends request 9 with no payload and with the caller's callback unwrapped. onResult has no
     * case for this id.
     */
    public final boolean logoutAsync(final ResultCallback resultCallback)
    {
        boolean success = postRequest(9, null, resultCallback);
        return success;
    }

    /**
     * Sends request 3 with only the account and the user agent filled in. The empty nickname
     * leaves the avatarUrl slot unset.
     */
    public final boolean checkAccount(final String account, final ResultCallback resultCallback)
    {
        ContactInfo2 contactInfos = buildRegisterData(account, "", "", "", "");
        boolean success = postRequest(3, contactInfos, wrapCallback(resultCallback));
        return success;
    }

    /**
     * Request 5 carries the account in userName and the user id in sessionId. Its callback is not
     * wrapped.
     */
    public final boolean queryRelated(final String account, final String userId,
            final ResultCallback resultCallback)
    {
        SessionInfo2 data = new SessionInfo2();
        SessionInfo2 sessionInfo = data;
        sessionInfo.setSessionId(userId);
        sessionInfo.setUserName(account);
        boolean success = postRequest(5, data, resultCallback);
        return success;
    }

    /**
     * Request 2 carries every register field. The nickname reaches the avatarUrl slot only when
     * both the account and the nickname are non-empty.
     */
    public final boolean bindAccount(final String account, final String sex, final String nickname,
            final String avatarUrl, final String uuid, final ResultCallback resultCallback)
    {
        ContactInfo2 contactInfo = buildRegisterData(account, sex, nickname, avatarUrl, uuid);
        boolean success = postRequest(2, contactInfo, wrapCallback(resultCallback));
        return success;
    }

    /**
     * Builds the request 6 payload: one OrgUser with the password sent twice (pwd and rePwd), one
     * o_shortName metadata entry and the joined package ids, all wrapped in a StaffInfo whose
     * avatar slot repeats the account for saveRegisterResult. Status 1 puts the token in remark,
     * or the token id cached in UserInfo's phone slot when the token is null, and onResult then
     * skips the save. Any other status puts the token in department.
     */
    public final boolean addStaff(final String accountName, final String token, final String password,
            final String name, final String avatar, final String companyName,
            final String shortName, final ArrayList<String> pkgList, final String publicSector,
            final String mobile, final int status,
            final ResultCallback callback)
    {
            ArrayList<MetaData> metaDataList = new ArrayList<MetaData>();
            ArrayList<OrgUser> orgUserList = new ArrayList<OrgUser>();

            PackageUserData packageUserData = new PackageUserData();
            OrgUser orgUser = new OrgUser();
            MetaData metaData = new MetaData();

            // The person's name and picture; the account (the mobile) is the user's mobile.
            orgUser.setName(name);
            orgUser.setMobile(accountName);
            orgUser.setPwd(password);
            orgUser.setRePwd(password);
            orgUser.setAvatar(avatar);
            orgUser.setCompanyName(companyName);
            orgUser.setPublicSector(publicSector);
            orgUserList.add(orgUser);
            metaData.setObj(shortName);
            metaData.setMetaType("o_shortName");
            metaDataList.add(metaData);
            packageUserData.setUsers(orgUserList);
            packageUserData.setMetaDatas(metaDataList);
            
            // Joins the package ids by prefixing each with a comma and dropping the first
            // character: [a, b] gives ,a,b and then a,b. A null or empty list leaves pkgIds unset.
            if(pkgList != null && !pkgList.isEmpty())
            {
                StringBuilder builder = new StringBuilder();
                for(String pkg : pkgList)
                {
                    builder.append(',').append(pkg);
                }
                
                builder.deleteCharAt(0);
                packageUserData.setPkgIds(builder.toString());
            }
            StaffInfo staffInfo = new StaffInfo();
            staffInfo.setExtra(packageUserData);
            staffInfo.setAvatar(accountName);
            if(status == 1)
            {
                staffInfo.setRemark(token == null ? UserInfo.getInstance().getPhone() : token);
            } else
            {
                staffInfo.setDepartment(token);
            }
            staffInfo.setJobTitle(password);
            staffInfo.setUid(companyName);
            staffInfo.setRealName(shortName);
            staffInfo.setMobile(mobile);
            staffInfo.setStatus(status);
            
            return postRequest(6, staffInfo, wrapCallback(callback));
    }

    /**
     * Registers the account: the same request (6, or 16 with a token) as addStaff.
     */
    public final boolean register(final String accountName, final String token,
            final String password, final String name, final String avatar,
            final String companyName, final String shortName, final ArrayList<String> pkgList,
            final String publicSector, final String mobile, final int status,
            final ResultCallback callback)
    {
        // Passes every argument to addStaff unchanged.
        return addStaff(accountName, token, password, name, avatar, companyName, shortName,
                pkgList, publicSector, mobile, status, callback);
    }

    /**
     * Asks for a verify code sent to the account (request 8).
     */
    public final boolean getVerifyCode(final String account, final ResultCallback resultCallback)
    {
        // Delegates to queryUserInfo, which sends the account as the TokenBean token under request
        // 8.
        return queryUserInfo(account, resultCallback);
    }

    /**
     * The service packages that can be bought (request 9).
     */
    public final boolean getServicePackages(final ResultCallback resultCallback)
    {
        // Delegates to logoutAsync, so it posts request 9 with no payload and an unwrapped
        // callback.
        return logoutAsync(resultCallback);
    }

    /**
     * The user's account (company) id, as getUserAccount gives it.
     */
    public static String getAccountId(final Context context, final String userId)
    {
        return getUserAccount(context, userId);
    }

    /**
     * Sends request 10. On a code-1 reply, onResult writes the returned demo list to the
     * exPackages file.
     */
    public final boolean requestExperiencePackages(final ResultCallback resultCallback)
    {
            boolean success = postRequest(10, null, wrapCallback(resultCallback));
            return success;
    }

    /**
     * Request 8 carries the token in a TokenBean. onResult saves nothing for it.
     */
    public final boolean queryUserInfo(final String token, final ResultCallback resultCallback)
    {
        TokenBean tokenBean = new TokenBean();
        TokenBean tokenBean2 = tokenBean;
        tokenBean.setToken(token);
        return this.postRequest(8, tokenBean2, this.wrapCallback(resultCallback));
    }

    /**
     * Same payload as queryRelated, but sent as request 13. The callback is not wrapped.
     */
    public final boolean requestRelated(final String account, final String userId,
            final ResultCallback resultCallback)
    {
        SessionInfo2 data = new SessionInfo2();
        SessionInfo2 sessionInfo = data;
        sessionInfo.setSessionId(userId);
        sessionInfo.setUserName(account);
        
        boolean success = postRequest(13, data, resultCallback);
        return success;
    }

    /**
     * Request 15 carries the ticket in a TicketBean. The callback is not wrapped.
     */
    public final boolean queryServerInfo(final String ticket, final ResultCallback resultCallback)
    {
        TicketBean data = new TicketBean();
        TicketBean ticketBean = data;
        ticketBean.setTicket(ticket);
        boolean success = postRequest(15, data, resultCallback);
        return success;
    }

    /**
     * Request 4 carries the account and the sex, plus the user agent that buildRegisterData always
     * adds.
     */
    public final boolean queryUserStatus(final String account, final String sex,
            final ResultCallback resultCallback)
    {
        ContactInfo2 contactInfo = buildRegisterData(account, sex, "", "", "");
        boolean success = postRequest(4, contactInfo, wrapCallback(resultCallback));
        return success;
    }

    /**
     * Request 7 puts the account into the CompanyInfo2 companyId slot and the name into
     * companyName.
     */
    public final boolean modifyPhoneNumber(final String account, final String companyName,
            final ResultCallback resultCallback)
    {
        CompanyInfo2 data = new CompanyInfo2();
        CompanyInfo2 companyInfo = data;
        companyInfo.setCompanyId(account);
        companyInfo.setCompanyName(companyName);
        boolean success = postRequest(7, data, wrapCallback(resultCallback));
        return success;
    }

    /**
     * Request 14. onResult stores the alias locally only after a code-1 reply.
     */
    public final boolean setUserAlias(final String key, final String value,
            final ResultCallback resultCallback)
    {
        KeyValuePair data = new KeyValuePair();
        KeyValuePair keyValuePair = data;
        keyValuePair.setKey(key);
        keyValuePair.setValue(value);
        boolean success = postRequest(14, data, wrapCallback(resultCallback));
        return success;
    }
}
