/*
 * Keeps one brand contact in the device address book in step with the brand contact data served by
 * UsdkHttp.fetchVbContacts. startSyncIfDue gates runs with a permission check and a four-hour
 * interval held in static fields, which apply to the whole process. When the gate opens,
 * syncBrandContacts starts the work with a callback that only logs. syncBrandContactsAsync runs on
 * ThreadPoolManager, checks a second permission and fetches the JSON. It then deletes the saved
 * contact, updates an existing contact found by its saved raw id or by name, or inserts a new one,
 * and reports through notifySuccess or notifyFailed.
 */
package com.yx.common.biz;

import android.content.Context;
import android.text.TextUtils;

import com.yx.common.account.ThreadPoolManager;
import com.yx.common.account.UserSession;
import com.yx.common.bean.BrandContacts;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.ContactsUtil;

import java.util.List;

import static com.yx.ytx.call.client.USDKCallClient.TAG_USDK;

/**
 * 品牌通讯录同步
 */

public class BrandCallLogSync {
    /**
     * Every log line here goes under the SDK's shared tag; logPrefix marks the lines written
     * during the contact merge.
     */
    private static final String logTag = TAG_USDK;
    private static final String logPrefix = "BrandC ";

    // 时间间隔
    private static long syncIntervalMillis = 4 * 60 * 60 * 1000;

    // 记录上一次请求的时间
    private static long lastSyncTime = 0;


    /**
     * 启动品牌通讯录业务处理
     *
     * @param context context
     */
    public static void startSyncIfDue(Context context) {
        // isSyncDue stamps lastSyncTime whenever it returns true, so the four-hour window restarts
        // when a run is started, whether or not that run later succeeds.
        boolean isOK = isSyncDue(context);
        if (!isOK) {
            return;
        }
        Logger.info(logTag, "条件满足，开始启动品牌通讯录业务处理");
        // Results of gated runs are visible only in the log, because the callback built in
        // syncBrandContacts does nothing but log.
        syncBrandContacts(context);
    }

    /**
     * 判断条件是否满足：请求接口时间间隔、是否有权限
     *
     * @param context context
     * @return boolean  true 业务可以开始  false业务失败
     */
    private static boolean isSyncDue(Context context) {

        // （无权限）不需要业务处理  失败
        if (!UserSession.hasBrandPermission(context)) {
            // Without this permission the interval state is left untouched, so if no run has
            // happened yet, a later call that has permission starts one at once.
            return false;
        }

        // （有权限）并且是第一次请求接口 开始业务处理
        if (lastSyncTime == 0) {
            // Zero means no run has started in this process, since the field is static and starts
            // at zero, so the first permitted call always runs.
            Logger.info(logTag, "lastTime=" + lastSyncTime);
            lastSyncTime = System.currentTimeMillis();
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // Worked example: syncIntervalMillis is 4*60*60*1000 = 14,400,000 ms. A call 3 hours after
        // the last run gives 10,800,000, which is below the limit and returns false. A call 5
        // hours later gives 18,000,000 and starts a run.
        long timeDinstance = currentTime - lastSyncTime;
        Logger.info(logTag, "timeDinstance=" + timeDinstance + "  lastTime=" + lastSyncTime + "  currentTime=" + currentTime);

        // （有权限）没有超过互动时间间隔  失败
        if (Math.abs(timeDinstance) < syncIntervalMillis) {
            // Because of Math.abs, a clock set back by more than four hours also makes the run
            // due, while a smaller backward jump blocks it.
            return false;
        }

        // （有权限）超过了互动时间间隔  开始业务处理
        lastSyncTime = currentTime;
        // lastSyncTime now holds currentTime, so the next interval is measured from this run.
        return true;
    }

    /**
     * 处理业务
     *
     * @param context
     */
    public static void syncBrandContacts(Context context) {
        // Both branches only log; callers that need the outcome call syncBrandContactsAsync
        // directly with their own callback.
        USDKCallBack usdkCallBack = new USDKCallBack() {
            @Override
            public void onSuccess(Object result) {
                Logger.info(logTag, "品牌通讯录业务处理成功 ");
            }

            @Override
            public void onFailed(Object result) {
                Logger.info(logTag, "品牌通讯录业务处理失败 resule=" + result);
            }
        };

        syncBrandContactsAsync(context, usdkCallBack);
    }


    /**
     * The whole merge runs inside a Runnable handed to ThreadPoolManager.executeSingle. callback
     * may be null, since every report goes through notifySuccess or notifyFailed.
     */
    public static void syncBrandContactsAsync(final Context context, final USDKCallBack callback) {

        ThreadPoolManager.executeSingle(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, "开始品牌通讯录业务处理");
                // 是否有权限处理品牌通讯录业务
                if (!UserSession.hasCommPermission(context)) {
                    // This check uses hasCommPermission, not the hasBrandPermission gate in
                    // isSyncDue. Failing it removes the saved brand contact before failure is
                    // reported.
                    Logger.info(logTag, logPrefix + "没权限");
                    BrandContacts.deleteSavedContact(context);
                    notifyFailed(callback, "没权限");
                    return;
                }

                // （有权限） 需要获取数据
                UsdkHttp.fetchVbContacts(context, new IUSDKHttpCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        try {

                            // A non-String result throws ClassCastException here, which the catch
                            // at the end turns into a failure report.
                            String json = (String) object;

                            // （脏数据）1.获取json数据不完整
                            BrandContacts brandContacts = BrandContacts.parse(json);
                            if (brandContacts == null) {
                                notifyFailed(callback, ("品牌通讯录业务处理解析数据失败 json=" + json));
                                return;
                            }

                            // （脏数据）2.解析json数据失败
                            if (!brandContacts.isValid()) {

                                // 业务自身请求失败 删除内容
                                if (brandContacts.hasData() == false) {
                                    // An invalid response with no data is treated as a removal:
                                    // the saved contact is deleted and the run counts as success.
                                    // An invalid response that still has data is a failure and
                                    // leaves everything as it was.
                                    BrandContacts.deleteSavedContact(context);
                                    notifySuccess(callback, "品牌通讯录业务处理成功");
                                    return;
                                }
                                notifyFailed(callback, "品牌通讯录业务处理解析数据失败 isSuccess=false");
                                return;
                            }

                            String bizName = brandContacts.getBizName();

                            // updataId starts at -1 and only ever takes the first id returned by a
                            // name lookup; it is the target passed to updateContacts and is
                            // logged.
                            long updataId = -1;

                            // The previously saved JSON decides the branch. Empty means no brand
                            // contact has been recorded yet; otherwise the saved raw contact id is
                            // tried first.
                            String oldJson = UserSession.getBrandContacts(context);
                            Logger.info(logTag, logPrefix + "newJson=" + json);
                            Logger.info(logTag, logPrefix + "oldJson=" + oldJson);

                            //（数据插入） 1.如果 oldJson为空
                            if (TextUtils.isEmpty(oldJson)) {

                                // With no saved JSON, a contact whose name matches the new bizName
                                // is reused. When several match, only the first id is updated; for
                                // example, ids [42, 57] updates 42.
                                List<Long> ids = ContactsUtil.getContactIdsByName(context, bizName);
                                if (ids != null && ids.size() > 0) {
                                    updataId = ids.get(0);
                                    boolean isOK = BrandContacts.updateContacts(context, updataId, json, brandContacts);
                                    Logger.info(logTag, logPrefix + "id 存在 ids.size()=" + ids.size() + " updataId =" + updataId + "  isOK=" + isOK);
                                    if (isOK) {
                                        notifySuccess(callback, "品牌通讯录业务处理插入成功");
                                        return;
                                    }
                                    notifyFailed(callback, "品牌通讯录业务处理插入失败");
                                    return;

                                } else {
                                    // No contact has the brand name, so a new contact is created
                                    // from the parsed bean and the raw JSON.
                                    boolean isOK = BrandContacts.insertBrand(context, brandContacts, json);
                                    Logger.info(logTag, logPrefix + "id 不存在 插入" + "isOK=" + isOK);
                                    if (isOK) {
                                        notifySuccess(callback, "品牌通讯录业务处理插入成功");
                                        return;
                                    }
                                    notifyFailed(callback, "品牌通讯录业务处理插入失败");
                                    return;
                                }
                            }


                            long rawContactsId = BrandContacts.loadRawContactsId(context);
                            // The saved raw id is used only if a contact with that id still exists
                            // in the address book; otherwise the name lookups below take over.
                            boolean isExist = ContactsUtil.isContactExist(context, rawContactsId);
                            Logger.info(logTag, logPrefix + "oldJson存在 rawContactsId=" + rawContactsId + "  isExist=" + isExist);

                            //（数据更新插入） 2.如果 oldJson不为空 && rawContactsId有值 （isContactsExist为true）
                            if (isExist) {

                                int oldVersion = BrandContacts.loadVersion(context);
                                int contactsVersion = ContactsUtil.getVersion(context, rawContactsId);
                                Logger.info(logTag, logPrefix + "oldVersion=" + oldVersion + "  contactsVersion=" + contactsVersion);
                                boolean infoEqual = true;
                                if (infoEqual) {
                                    // The data part of the new bean is replaced with the data
                                    // parsed from the saved JSON before the update. If the saved
                                    // JSON does not parse, the resulting null or exception ends in
                                    // the catch and the run fails.
                                    brandContacts.setData(BrandContacts.parse(oldJson).getData());

                                    boolean isEqual = false;
                                    if (isEqual) {
                                        Logger.info(logTag, logPrefix + "新旧json相等");
                                        notifySuccess(callback, "品牌通讯录业务处理插入成功");
                                        return;
                                    }
                                    // Updates the contact at the saved raw id with the new JSON
                                    // and the merged bean.
                                    boolean isOK = BrandContacts.updateContacts(context, rawContactsId, json,brandContacts);
                                    Logger.info(logTag, logPrefix + "新旧json不相等，需要更新 isOK=" + isOK);
                                    if (isOK) {
                                        notifySuccess(callback, "品牌通讯录业务处理插入成功");
                                        return;
                                    } else {
                                        notifyFailed(callback, "品牌通讯录业务处理插入失败");
                                        return;
                                    }
                                } else {
                                    // 通讯录有变化
                                    Logger.info(logTag, logPrefix + "通讯录有变化  需要更新bean");
                                    boolean isOK = BrandContacts.updateContacts(context, rawContactsId, json,brandContacts);
                                    if (isOK) {
                                        notifySuccess(callback, "品牌通讯录业务处理插入成功");
                                        return;
                                    } else {
                                        notifyFailed(callback, "品牌通讯录业务处理插入失败");
                                        return;
                                    }
                                }
                            }

                            //（数据更新插入） 3.如果 oldJson不为空 && rawContactsId值无效 （isExist为false、rawContactsId为初始值-1）

                            List<Long> ids = ContactsUtil.getContactIdsByName(context, bizName);
                            // Reached when the saved raw id is invalid or no longer exists. The
                            // contact is looked up by the new bizName, and the first match, if
                            // any, is updated.
                            Logger.info(logTag, logPrefix + "ids =" + ids);
                            if (ids != null && ids.size() > 0) {
                                updataId = ids.get(0);
                                boolean isOK = BrandContacts.updateContacts(context, updataId, json, brandContacts);
                                Logger.info(logTag, logPrefix + "id可能存在 ids.size()=" + ids.size() + " updataId =" + updataId + "  isOK=" + isOK);
                                if (isOK) {
                                    notifySuccess(callback, "品牌通讯录业务处理插入成功");
                                    return;
                                }
                                notifyFailed(callback, "品牌通讯录业务处理插入失败");
                                return;
                            }

                            // (数据更新插入） 4.oldJson有，但是oldJson转化没有name值，需要重新插入数据
                            BrandContacts bean = new BrandContacts(oldJson);
                            // Falls back to the brand name stored in the saved JSON, which matters
                            // when the new bizName finds no contact. The first match is updated
                            // with the new data.
                            ids = ContactsUtil.getContactIdsByName(context, bean.getBizName());
                            if (ids != null && ids.size() > 0) {
                                updataId = ids.get(0);
                                boolean isOK = BrandContacts.updateContacts(context, updataId, json, brandContacts);
                                Logger.info(logTag, logPrefix + "id可能存在 ids.size()=" + ids.size() + " updataId =" + updataId + "  isOK=" + isOK);
                                if (isOK) {
                                    notifySuccess(callback, "品牌通讯录业务处理插入成功");
                                    return;
                                }
                                notifyFailed(callback, "品牌通讯录业务处理插入失败");
                                return;
                            }

                            // No contact matched the saved id, the new name or the old name, so a
                            // new brand contact is inserted.
                            boolean isOK = BrandContacts.insertBrand(context, brandContacts, json);
                            Logger.info(logTag, logPrefix + "id不存在 插入新的数据 isOK=" + isOK);
                            if (isOK) {
                                notifySuccess(callback, "品牌通讯录业务处理插入成功");
                            } else {
                                notifyFailed(callback, "品牌通讯录业务处理插入失败");
                            }

                        } catch (Exception e) {
                            // Any exception ends here as one failure report with a fixed message,
                            // including one from the cast, the parsers, the contact queries or a
                            // callback that throws.
                            notifyFailed(callback, "品牌通讯录业务处理插入失败");
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        // A fetch failure from fetchVbContacts leaves the saved data and the
                        // contacts untouched.
                        notifyFailed(callback, "品牌通讯录业务处理 获取数据失败");
                    }
                });
            }
        });
    }

    /**
     * A null callback is allowed and simply drops the report; notifyFailed below follows the same
     * rule.
     */
    private static void notifySuccess(USDKCallBack callback, Object msg) {
        if (callback != null) {
            callback.onSuccess(msg);
        }
    }

    private static void notifyFailed(USDKCallBack callback, Object msg) {
        if (callback != null) {
            callback.onFailed(msg);
        }
    }
}
