/*
 * Parses a server JSON reply that describes one business contact (name, phone numbers, avatar URI)
 * and writes it into the Android contacts provider as a raw contact through ContactsUtil. After a
 * successful insert or update, the raw contact id, the provider's version for it and the reply
 * JSON are saved through PrefsManager and UserSession, so later calls can find, sync or delete the
 * same contact. An update works step by step: the avatar is replaced, the phone numbers are
 * compared with the rows already stored and only the differences are written, and then the name is
 * set. Avatar bitmaps are cached in the contacts directory under the MD5 of their URI and are
 * downloaded only the first time.
 */
package com.yx.common.bean;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.yx.common.account.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.PrefsManager;
import com.yx.ytx.call.utils.ContactsUtil;
import com.yx.ytx.call.utils.CryptoUtils;
import com.yx.ytx.call.utils.ImageSaver;
import com.yx.ytx.call.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家通讯录联系人
 */
public class BrandContacts {

    /**
     * Shared logging tag for every message in this class.
     */
    private static final String TAG = USDKCallClient.TAG_USDK;

    /**
     * Put in front of the log messages from the sync and avatar paths so they can be told apart
     * from the insert path.
     */
    private static final String LOG_PREFIX = "CRM ";


    /**
     * Group name passed as the first key to PrefsManager, so the version and the raw contact id
     * are stored together.
     */
    private static final String TAG_BIZ_KEY = "TAG_BIZ";                            //tag

    /**
     * Key for the provider version of the saved raw contact; loadVersion returns -1 when nothing
     * is stored.
     */
    private static final String VERSION_KEY = "SP_KEY_VERSION";                     //通讯录数据版本号

    /**
     * Key for the saved raw contact id; loadRawContactsId returns 0 when nothing is stored.
     */
    private static final String RAWCONTACTS_ID_KEY = "SP_KEY_RAWCONTACTSID";        //通讯录id

    // ============字段================

    private ContactsData data;

    private String msg;

    /**
     * Stays -1 unless the reply has a "result" key; only 0 lets isValid pass.
     */
    private int result = -1;

    /**
     * Set only by insertContacts, and only after the name and phones are written; otherwise 0.
     */
    private long rawContactsId;

    // ============方法================

    public BrandContacts(String responseStr) {
        // A null or empty reply leaves data null and result -1, so isValid is false.
        if (TextUtils.isEmpty(responseStr)) {
            return;
        }
        // A JSON error is logged and swallowed. Fields read before the failure keep their values,
        // e.g. msg may be set while result is still -1.
        try {
            JSONObject jsonObj = new JSONObject(responseStr);
            String key = "msg";
            if (jsonObj.has(key)) {
                this.msg = jsonObj.getString(key);
            }
            key = "result";
            if (jsonObj.has(key)) {
                this.result = jsonObj.getInt(key);
            }
            key = "data";
            if (jsonObj.has(key)) {
                JSONObject jsonObject = jsonObj.getJSONObject(key);
                // The nested object has its own parsed flag, and isValid relies on that flag.
                this.data = new ContactsData(jsonObject);
            }
        } catch (Exception e) {
            Logger.error(TAG, "e=" + e.getLocalizedMessage());
        }
    }

    //头像路径
    public String getAvatarUri() {
        if (this.data == null) {
            return null;
        }
        return this.data.getAvatarUri();
    }

    //号码
    public List<String> getPhones() {
        return this.data.getPhones();
    }

    //名称
    public String getBizName() {
        if (this.data == null) {
            return "";
        }
        return this.data.getBizName();
    }

    // 做精准的非空判断
    public boolean isValid() {
        // A valid reply needs all three checks. For example {"result":0,"data":{}} passes, with an
        // empty phone list and a null name, because the nested parse completes; insertContacts
        // then rejects it at the name check.
        if (this.result != 0) {
            return false;
        }
        if (this.data == null) {
            return false;
        }

        return this.data.isParsed();
    }

    public void setData(ContactsData data) {
        this.data = data;

    }

    public ContactsData getData() {
        return data;

    }

    public void setMsg(String msg) {
        this.msg = msg;

    }

    public String getMsg() {
        return msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "USDKBrandContacts [data=" + data + ", msg=" + msg + ", result=" + result + "]";
    }

    // ============getter setter================
    public long getRawContactsId() {
        return rawContactsId;
    }

    public void setRawContactsId(long rawContactsId) {
        this.rawContactsId = rawContactsId;
    }

    //推送通讯 头像目录
    public String getContactsDir() {
        // Creates the avatar cache directory if it is missing, so the files written by ImageSaver
        // have a parent.
        String contactsDir = USDKCallClient.getContactsDir();
        File dir = new File(contactsDir);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return USDKCallClient.getContactsDir();
    }

    public boolean hasData() {
        // True whenever a data object exists, even one whose parse failed, unlike isValid.
        if (data != null) {
            return true;
        }
        return false;
    }


    // *******************************解析**************************************


    class ContactsData {

        private String avatarUri;

        private String bizName;

        private List<String> phones;

        /**
         * Set to true only when the constructor reaches its end without an exception; stays false
         * for null JSON.
         */
        public boolean parsed = false;


        public ContactsData(JSONObject dataJson) {
            if (dataJson == null) {
                return;
            }
            try {
                String key = "avatarUri";
                if (dataJson.has(key)) {
                    this.avatarUri = dataJson.getString(key);
                }
                key = "bizname";
                if (dataJson.has(key)) {
                    this.bizName = dataJson.getString(key);
                }
                // Created before the "phones" key is read, so a parsed object without that key has
                // an empty list, not null.
                this.phones = new ArrayList<String>();
                key = "phones";
                if (dataJson.has(key)) {
                    JSONArray jsonArray = dataJson.getJSONArray(key);
                    if (jsonArray == null) {
                        return;
                    }
                    String phone = null;
                    // Numbers are read as strings in array order; isSameAs depends on this order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        phone = jsonArray.getString(i);
                        this.phones.add(phone);
                    }
                }

                this.parsed = true;
            } catch (Exception e) {
                Logger.error(TAG, "e=" + e.getLocalizedMessage());
            }
        }

        public void setAvatarUri(String avatarUri) {
            this.avatarUri = avatarUri;
        }

        public String getAvatarUri() {
            return avatarUri;
        }

        public void setBizName(String bizName) {
            this.bizName = bizName;
        }

        public String getBizName() {
            return bizName;
        }

        public void setPhones(List<String> phones) {
            this.phones = phones;
        }

        public List<String> getPhones() {
            return phones;
        }


        public boolean isParsed() {
            return parsed;
        }

        public void setParsed(boolean parsed) {
            this.parsed = parsed;
        }

        @Override
        public String toString() {
            return "Data [avatarUri=" + avatarUri + ", bizname=" + bizName + ", phones=" + phones + "]";
        }


        /**
         * Compares avatarUri, then bizName, then phones, and stops at the first difference. The
         * phone lists must match in order too, so ["1","2"] and ["2","1"] count as different.
         */
        public boolean isSameAs(ContactsData other) {

            if (other == null) {
                return false;
            }
            // 所有字段都要进行比较
            boolean check;
            // If one of this object's fields is null, its equals call throws; the exception is
            // caught and the method returns false.
            try {
                
                check = avatarUri.equals(other.avatarUri);
                
                if (!check) {
                    return check;
                }
                
                check = bizName.equals(other.bizName);
                
                if (!check) {
                    return check;
                }
                
                check = phones.equals(other.phones);
                
                return check;
                
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return false;

        }


    }


    // *******************************静态方法**************************************


    public static BrandContacts parse(String responseStr) {
        return new BrandContacts(responseStr);
    }


    /** 插入商家联系人,成功后保存版本号和id */
    public static boolean insertBrand(Context context, BrandContacts brandBean, String json) {
        // On success, insertContacts stores the new raw contact id in brandBean, and this method
        // reads it back below.
        boolean isOk = BrandContacts.insertContacts(context, brandBean);
        
        Logger.info(TAG, "BrandC id 不存在 插入商家号到通讯录 isOk=" + isOk);
        
        if (isOk) {
            long rawContactsId = brandBean.getRawContactsId();
            // The version is read after all rows are written, so the saved value matches the
            // stored contact.
            int version = ContactsUtil.getVersion(context, rawContactsId);
            Logger.info(TAG, "BrandC rawContactsId=" + rawContactsId + "  version=" + version);
            BrandContacts.saveVersion(context, version); //保存数据
            BrandContacts.saveRawContactsId(context, rawContactsId);
            // The reply JSON is saved so that deleteLastInserted can rebuild this bean later.
            UserSession.setBrandContacts(context, json);
            return true;
        }
       
        return false;
    }

    /** 插入图片和姓名和号码 */
    public static boolean insertContacts(Context context, BrandContacts bean) {
        if (context == null) {
            return false;
        }
        if (bean == null) {
            return false;
        }
        // isValid covers the result code and the nested parse; the name and phone checks below
        // cover the content.
        if (!bean.isValid()) {
            return false;
        }

        String bizName = bean.getBizName();

        if (TextUtils.isEmpty(bizName)) {
            Logger.debug(TAG, "name=" + bizName);
            return false;
        }

        List<String> phones = bean.getPhones();
        // At least one number is required before anything is written to the provider.
        if (phones == null || phones.size() <= 0) {

            Logger.debug(TAG, "phones=" + phones);
            return false;
        }

        //电话簿
        long newId = ContactsUtil.insertRawContact(context);

        // A negative id means the raw contact could not be created; nothing else has been written
        // yet.
        if (newId < 0) {
            Logger.error(TAG, "getNewId false =" + newId);
            return false;
        }
        //插入号码头像
        Bitmap bitmap = null;
        // A failure while loading the avatar is only logged; the contact is still inserted,
        // without a photo.
        try {
            String avatarUri = bean.getAvatarUri();
            Logger.info(TAG, "通讯录头像地址=" + avatarUri);
            if (!TextUtils.isEmpty(avatarUri)) {
                String contactsDir = bean.getContactsDir();
                // The cache file is named by the MD5 of the URI, so the same URL reuses the local
                // file instead of downloading again.
                File file = new File(contactsDir, CryptoUtils.md5(avatarUri));
                if (!file.exists()) {
                    Logger.info(TAG, "通讯录头像来自网络");
                    bitmap = NetUtils.downloadBitmap(avatarUri);
                    ImageSaver.saveBitmap(file, bitmap);
                } else {
                    Logger.info(TAG, "通讯录头像来自本地");
                    FileInputStream fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }
            }

        } catch (Exception e) {
            Logger.error(TAG, "bitmap 头像异常 e=" + e.getLocalizedMessage());

        }

        // The photo is optional: its result is logged and does not change the return value.
        if (bitmap != null) {
            boolean insertPhoto = ContactsUtil.insertPhoto(context, bitmap, newId);
            Logger.info(TAG, "插入头像 isOk=" + insertPhoto);
        }

        //插入电话姓名
        boolean insertName = ContactsUtil.insertName(context, bizName, newId);
        // From here on a failure returns false after the raw contact already exists, and the
        // bean's id stays unset.
        if (!insertName) {
            Logger.error(TAG, "insertName false =");
            return false;
        }

        //------------电话号码---------
        boolean insertPhones = ContactsUtil.insertPhones(context, phones, newId);
        if (!insertPhones) {
            Logger.error(TAG, "insertPhoneNumer false =");
            return false;
        }

        //保存当前数据
        bean.setRawContactsId(newId);

        // Reached only when the name and all phones are written.
        return true;
    }


    /**
     * Finds the contact by bizName rather than by id, passing the name to
     * ContactsUtil.deleteContactByName.
     */
    public static boolean deleteContacts(Context context, BrandContacts bean) {

        try {
            if (context == null) {
                return false;
            }
            if (bean == null) {
                return false;
            }
            if (!bean.isValid()) {
                return false;
            }

            String bizName = bean.getBizName();

            if (TextUtils.isEmpty(bizName)) {
                Logger.debug(TAG, "name=" + bizName);
                return false;
            }

            return ContactsUtil.deleteContactByName(context, bizName);

        } catch (Exception e) {
            Logger.error(TAG, "删除通讯录失败");
        }

        return false;
    }


    /**
     * Uses the same guards as deleteContacts and also deletes by bizName.
     */
    public static boolean deleteByName(Context context, int id, BrandContacts bean) {
        try {
            if (context == null) {
                return false;
            }
            if (bean == null) {
                return false;
            }
            if (!bean.isValid()) {
                return false;
            }

            String bizName = bean.getBizName();

            if (TextUtils.isEmpty(bizName)) {
                Logger.debug(TAG, "name=" + bizName);
                return false;
            }

            return ContactsUtil.deleteContactByName(context, bizName);

        } catch (Exception e) {
            Logger.error(TAG, "删除通讯录失败");
        }

        return false;
    }

    // 删除上次插入的联系人
    public static boolean deleteLastInserted(Context context) {
        // Rebuilds the bean from the JSON saved by insertBrand or updateContacts. If that JSON is
        // empty or invalid, nothing is deleted and false is returned.
        boolean isOk = false;
        try {
            String brandRawContacts = UserSession.getBrandContacts(context);
            BrandContacts oldBean = BrandContacts.parse(brandRawContacts);
            Logger.info(TAG, "上次插入的 oldBean=" + oldBean);
            //数据有效时删除老数据
            if (oldBean != null && oldBean.isValid()) {
                isOk = BrandContacts.deleteContacts(context, oldBean);
                Logger.info(TAG, "删除上次插入通讯录的数据 = " + isOk);
            }
            return isOk;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * 根据联系人姓名查询其id,只打印日志,始终返回false
     */
    public static boolean queryContactId(Context context, BrandContacts bean) {

        // Looks up a contact by its display name and logs the id of the first matching row.
        if (context == null || bean == null) {
            Logger.info(TAG, "上下文或者bean = null");
            return false;
        }

        Cursor cursor = null;
        int id = -1;
        try {
            String newUri = "content://com.android.contacts/raw_contacts";
            Uri uri = Uri.parse(newUri);

            String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, //
                    ContactsContract.Data.DISPLAY_NAME, ContactsContract.RawContacts.VERSION, //
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

            //查询条件
            String selection = ContactsContract.Data.DISPLAY_NAME + "=?";

            String bizName = bean.getBizName();

            String[] selectionArgs = new String[] {bizName};

            cursor =
                    context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                            selection, selectionArgs, null);

            if (cursor == null) {
                return false;
            }

            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
                Logger.info(TAG, "id=" + id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }


    public static boolean deleteRawContact(Context context, long id) {
        // Deletes by raw contact id, unlike deleteContacts, which deletes by name.
        return ContactsUtil.deleteRawContact(context, id);
    }


    /**
     * 插入号码
     */
    public static boolean insertPhones(Context context, BrandContacts bean, long id) {
        // Any exception, for example from a null bean, is logged and turns into false.
        try {

            List<String> phones = bean.getPhones();

            boolean insertPhones = ContactsUtil.insertPhones(context, phones, id);

            return insertPhones;
        } catch (Exception e) {
            Logger.info(TAG, "异常 = " + e.getLocalizedMessage());
        }
        return false;
    }

    // 更新名称
    public static boolean updateName(Context context, BrandContacts bean, long id) {

        try {

            // Sets the display name of the given raw contact to the bean's bizName.
            ContactsUtil.updateContactName(context, bean.getBizName(), id);

        } catch (Exception e) {
            Logger.info(TAG, "异常 = " + e.getLocalizedMessage());
        }

        return false;
    }


    /**
     * 增量删除和添加号码,以便实现去重
     */
    public static boolean syncPhones(Context context, BrandContacts bean, long id) {

        // Starts as true, so a contact whose numbers already match returns true without writing
        // anything.
        boolean isOk = true;

        try {
            // Works on a copy so the removals below do not change the bean's own list.
            List<String> phones = new ArrayList<String>();

            phones.addAll(bean.getPhones());

            List<String> deletePhones = new ArrayList<String>();

            // Reads only the phone rows that belong to this raw contact.
            Cursor cursor =
                    context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=?", new String[] {id + ""}, null);

            String number = null;
            String phoneType = null;

            while (cursor.moveToNext()) {
                //1. 号码
                number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Builds the difference. With wanted ["a","b"] and stored ["b","c"], "b" is
                // crossed off, "c" is queued for deletion and "a" is left to insert. A stored
                // duplicate "b" would be queued for deletion on its second row, which removes
                // duplicates.
                if (phones.contains(number)) {
                    phones.remove(number);
                } else {
                    deletePhones.add(number);
                }

                //2. 号码类型
                phoneType =
                        cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                Logger.info(TAG, LOG_PREFIX + " num= " + number + "   numType=" + phoneType);

            }
            cursor.close();

            Logger.info(TAG, LOG_PREFIX + "要删除的数量 deletePhones.size()= " + deletePhones.size());

            if (deletePhones.size() > 0) {
                // Removes stored numbers that are not in the wanted list.
                isOk = ContactsUtil.deletePhones(context, deletePhones, id);
            }

            Logger.info(TAG, LOG_PREFIX + "要插入的数量 phones.size()= " + phones.size());

            if (phones.size() > 0) {
                // When both steps run, the result is the insert's.
                isOk = ContactsUtil.insertPhones(context, phones, id);
            }

            return isOk;
        } catch (Exception e) {
            Logger.info(TAG, "异常 = " + e.getLocalizedMessage());
        }

        return false;
    }


    /**
     * 插入头像
     */
    public static boolean insertAvatar(Context context, BrandContacts bean, long id) {
        boolean isOk = false;
        // Comes from the local cache or the network; null when there is no URI or loading failed.
        Bitmap bitmap = loadAvatarBitmap(context, bean);

        if (bitmap == null) {
            Logger.info(TAG, LOG_PREFIX + "插入头像 bitmap=" + bitmap);
            return false;
        }

        // Writes the bitmap as the photo of the given raw contact.
        ContactsUtil.updateHeadImg(context, bitmap, id);

        return isOk;

    }

    public static boolean syncAvatar(Context context, BrandContacts bean, long id) {

        // Syncing the avatar means replacing it outright.
        return insertAvatar(context, bean, id);

    }

    /**
     * Uses the same cache-or-download steps as insertContacts, keyed by the MD5 of the URI, but
     * with the sync log prefix.
     */
    private static Bitmap loadAvatarBitmap(Context context, BrandContacts bean) {


        Bitmap bitmap = null;
        try {
            String avatarUri = bean.getAvatarUri();
            Logger.info(TAG, LOG_PREFIX + "通讯录头像地址=" + avatarUri);
            if (!TextUtils.isEmpty(avatarUri)) {
                String contactsDir = bean.getContactsDir();
                File file = new File(contactsDir, CryptoUtils.md5(avatarUri));
                if (!file.exists()) {
                    Logger.info(TAG, LOG_PREFIX + "通讯录头像来自网络");
                    bitmap = NetUtils.downloadBitmap(avatarUri);
                    // The first download is written to the cache file so later loads read it from
                    // local storage.
                    ImageSaver.saveBitmap(file, bitmap);
                } else {
                    Logger.info(TAG, LOG_PREFIX + "通讯录头像来自本地");
                    FileInputStream fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }

            }

        } catch (Exception e) {
            Logger.error(TAG, LOG_PREFIX + "bitmap 头像异常 e=" + e.getLocalizedMessage());

        }

        return bitmap;
    }



    public static int getDefaultVersion(Context context, String searchKeys) {
        return 0;
    }

    public static void saveVersion(Context context, int version) {
        PrefsManager.save(context, TAG_BIZ_KEY, VERSION_KEY, version);
    }

    public static int loadVersion(Context context) {
        // -1 is returned when no version has been saved.
        return (int) PrefsManager.load(context, TAG_BIZ_KEY, VERSION_KEY, -1);
    }

    // 保存id
    public static void saveRawContactsId(Context context, long rawContactsId) {
        PrefsManager.save(context, TAG_BIZ_KEY, RAWCONTACTS_ID_KEY, rawContactsId);
    }

    // 查询id
    public static long loadRawContactsId(Context context) {
        // 0 is returned when no id has been saved.
        return (long) PrefsManager.load(context, TAG_BIZ_KEY, RAWCONTACTS_ID_KEY, 0L);
    }


    /**
     * 更新联系人
     */
    public static boolean updateContacts(Context context, long updataId, String json, BrandContacts bean) {


        // The order is avatar, then phones, then name, and the version is read last so it reflects
        // every write. Only the phone sync result decides whether the state is saved.
        try {
            BrandContacts.syncAvatar(context, bean, updataId);
            boolean isOk = BrandContacts.syncPhones(context, bean, updataId);
            BrandContacts.updateName(context, bean, updataId);

            int version = ContactsUtil.getVersion(context, updataId);
            Logger.info(TAG, "BrandC updataId=" + updataId + "  isOK=" + isOk + " version=" + version);

            if (isOk) {
                BrandContacts.saveVersion(context, version); //保存数据
                BrandContacts.saveRawContactsId(context, updataId);
                // Saving the reply JSON here keeps deleteLastInserted working with the updated
                // data.
                UserSession.setBrandContacts(context, json);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    /** 判断与另一个bean的数据是否相同 */
    public boolean isSameAs(BrandContacts bean) {

        boolean isSame = false;

        // The other bean must carry data. If this bean's own data is null, the call below throws,
        // the exception is caught and false is returned.
        if (bean == null || bean.getData() == null) {
            return isSame;
        }

        try {
            return this.data.isSameAs(bean.getData());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    public static boolean deleteSavedContact(Context context) {
        // Uses the id saved by insertBrand or updateContacts; 0 when none was saved.
        long rawContactsId = BrandContacts.loadRawContactsId(context);

        boolean isContactExist = ContactsUtil.isContactExist(context, rawContactsId);

        boolean isOk = false;

        if (isContactExist) {
            isOk = BrandContacts.deleteRawContact(context, rawContactsId);
            Logger.info(TAG, "BrandC 删除联系人BIZ isOK=" + isOk);

            // On success the saved JSON is cleared, so deleteLastInserted finds no valid bean
            // afterwards.
            if (isOk) {
                //清除本地
                UserSession.setBrandContacts(context, "");

            } else {
                // If the raw contact could not be deleted, its phone rows are removed instead.
                ContactsUtil.deleteAllPhones(context, rawContactsId);
            }
        }

        // False when the saved contact no longer exists in the provider.
        return isOk;
    }



}
