/*
 * Reads and writes the Android contacts provider for one raw contact at a time. It creates the raw
 * contact, adds, updates and deletes its phone, structured-name and photo rows in the Data table,
 * and reads the aggregate contact's id, photo id and raw contact versions. Most methods take the
 * raw contact id that insertRawContact returns. getContactId maps that id to the aggregate contact
 * by matching name_raw_contact_id, and hasContact, queryVersion and updateContactName build on it.
 * updateHeadImg and updateName first query what exists, then choose between an update and an
 * insert, and most provider failures come back as false or -1 rather than as exceptions.
 */
package com.yx.ytx.call.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsUtil {
    /**
     * Shares the SDK client's log tag, so these messages group with the client's own.
     */
    private static final String TAG = USDKCallClient.TAG_USDK;

    public ContactsUtil() {
    }

    /**
     * Inserts a RawContacts row and returns its new _id, which the other methods take as
     * rawContactsId or contactId; the result is -1 when the insert throws or the returned URI
     * cannot be parsed for an id.
     */
    public static long insertRawContact(Context context) {
        try {
            ContentValues values = new ContentValues();
            // The ContentValues is empty, so the row is created with no values of its own.
            Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            return ContentUris.parseId(rawContactUri);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Rewrites every phone row of the raw contact with the given values, because the selection
     * matches only on raw contact and the phone mimetype; with two numbers stored, both receive
     * the same values. Returns true even when zero rows matched, and false only when an exception
     * is thrown.
     */
    public static boolean updatePhone(Context context, long rawContactsId, ContentValues phoneValue) {
        try {
            String where = "raw_contact_id=? AND mimetype=?";
            String[] selectionArgs = new String[]{String.valueOf(rawContactsId), "vnd.android.cursor.item/phone_v2"};
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = ContactsContract.Data.CONTENT_URI;
            int num = contentResolver.update(uri, phoneValue, where, selectionArgs);
            Logger.info(USDKCallClient.TAG_USDK, "BrandC 更新联系人 num=" + num);
            return true;
        } catch (Exception e) {
            Logger.info(USDKCallClient.TAG_USDK, "BrandC 更新联系人异常" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Adds one phone Data row, with the number in data1 under the phone mimetype and no number
     * type column set; true whenever the insert does not throw.
     */
    public static boolean insertPhone(Context context, String value, long contactId) {
        try {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("raw_contact_id", contactId);
            values.put("mimetype", "vnd.android.cursor.item/phone_v2");
            values.put("data1", value);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty list returns true at once, and numbers inserted before a failure stay stored.
     * Example: for [a, b, c] where b fails, a is kept, c is never tried, and the result is false.
     */
    public static boolean insertPhones(Context context, List<String> phones, long contactId) {
        try {
            Iterator iterator = phones.iterator();

            // stops at the first phone that fails to insert
            do {
                if (!iterator.hasNext()) {
                    return true;
                }
            } while (insertPhone(context, (String) iterator.next(), contactId));

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds a photo Data row holding the bitmap JPEG-encoded at quality 100 in data15, the blob
     * column for that mimetype. updateHeadImg calls this when no photo id exists yet; a null
     * bitmap throws inside the try and yields false.
     */
    public static boolean insertPhoto(Context context, Bitmap bitmap, long contactId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        boolean success;
        try {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("raw_contact_id", String.valueOf(contactId));
            values.put("mimetype", "vnd.android.cursor.item/photo");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            values.put("data15", baos.toByteArray());
            Uri uri = context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            Logger.info(USDKCallClient.TAG_USDK, "BrandC 插入头像 uri=" + uri);
            success = true;
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Returns photo_id of the aggregate contact whose name comes from this raw contact, read from
     * the last matching row; -1 when no row matches or the query throws. Column names are logged
     * for each row read.
     */
    public static long getPhotoId(Context context, long rawContactsId) {
        String[] projection = new String[]{"photo_id"};
        String selection = "name_raw_contact_id=?";
        long photo_id = -1L;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, selection, new String[]{String.valueOf(rawContactsId)}, null);
            String name;
            if (cursor != null) {
                // every matching row is read; the last one wins
                while (cursor.moveToNext()) {
                    int columnCount = cursor.getColumnCount();

                    for(int index = 0; index < columnCount; ++index) {
                        name = cursor.getColumnName(index);
                        Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "name=" + name);
                    }

                    photo_id = cursor.getLong(cursor.getColumnIndex("photo_id"));
                    Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "查找头像ID photo_id=" + photo_id + " rawContactsId=" + rawContactsId);
                }
            }
        } catch (Exception e) {
            Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "查找contactsID e=" + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return photo_id;
    }

    /**
     * Any id of 0 or below counts as no photo, so the -1 from getPhotoId means absent.
     */
    public static boolean hasHeadImg(Context context, long rawContactsId) {
        long id = getPhotoId(context, rawContactsId);
        return id > 0L;
    }

    /**
     * Replaces the JPEG blob of the raw contact's existing photo row and returns true only when at
     * least one row changed. The where clause has a single placeholder, for the raw contact id,
     * with the mimetype written inline.
     */
    private static boolean updatePhoto(Context context, Bitmap bitmap, long rawContactsId) {
        if (bitmap == null) {
            Logger.info(USDKCallClient.TAG_USDK, "BrandC do更新头像 photo=" + bitmap);
            return false;
        } else {
            String where = "raw_contact_id=? AND mimetype ='vnd.android.cursor.item/photo'";
            ContentResolver resolver = context.getContentResolver();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int result;
            try {
                ContentValues values = new ContentValues();
                values.clear();
                values.put("raw_contact_id", String.valueOf(rawContactsId));
                values.put("mimetype", "vnd.android.cursor.item/photo");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                values.put("data15", baos.toByteArray());
                result = resolver.update(ContactsContract.Data.CONTENT_URI, values, where, new String[]{String.valueOf(rawContactsId)});
                Logger.info(USDKCallClient.TAG_USDK, "BrandC do更新头像 result=" + result);
                if (result <= 0) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                Logger.error(USDKCallClient.TAG_USDK, "BrandC 查找contactsID e=" + e.getLocalizedMessage());
                result = 0;
            }

            // Reached only after an exception has set result to 0, so this returns false.
            return result != 0;
        }
    }

    /**
     * Chooses the write by whether the aggregate contact already has a photo id. Example: photo_id
     * 12 goes through updatePhoto, while a -1 from getPhotoId goes to insertPhoto, which adds a
     * new row.
     */
    public static boolean updateHeadImg(Context context, Bitmap bitmap, long rawContactsId) {
        boolean result = hasHeadImg(context, rawContactsId);
        Logger.info(USDKCallClient.TAG_USDK, "BrandC 更新头像 " + " hasHeadImg=" + result + " rawContactsId=" + rawContactsId);
        return result ? updatePhoto(context, bitmap, rawContactsId) : insertPhoto(context, bitmap, rawContactsId);
    }

    /**
     * Adds a structured-name row with the whole name in data1, the display-name column; true
     * whenever the insert does not throw.
     */
    public static boolean insertName(Context context, String value, long contactId) {
        try {
            ContentValues values = new ContentValues();
            values.clear();
            values.put("raw_contact_id", contactId);
            values.put("mimetype", "vnd.android.cursor.item/name");
            values.put("data1", value);
            Uri uri = context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            Logger.info(TAG, "BrandC 插入联系人 uri=" + uri);
            return true;
        } catch (Exception e) {
            Logger.info(TAG, "BrandC 插入联系人异常 e=" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The contactId here is a raw contact id: it is matched against raw_contact_id and written as
     * raw_contact_id.
     */
    public static boolean updateName(Context context, String name, long contactId) {
        // Reading the current name first lets an unchanged name return true with no write, and
        // lets a missing name row fall through to insertName.
        String displayName = getDisplayName(context, contactId);
        if (displayName != null) {
            if (displayName.equals(name)) {
                return true;
            } else {
                try {
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put("raw_contact_id", contactId);
                    values.put("mimetype", "vnd.android.cursor.item/name");
                    values.put("data1", name);
                    // Matching data1 against the name just read limits the update to that row; if
                    // the stored name changed in between, num is 0 and the result is false.
                    String whereClause = "raw_contact_id=? and mimetype =? and data1=?";
                    String[] whereArgs = new String[]{String.valueOf(contactId), "vnd.android.cursor.item/name", displayName};
                    int num = context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, whereClause, whereArgs);
                    Logger.info(TAG, "BrandC 更新联系人名称 num=" + num);
                    return num > 0;
                } catch (Exception e) {
                    Logger.info(TAG, "BrandC 插入联系人异常 e=" + e.getLocalizedMessage());
                    return false;
                }
            }
        } else {
            return insertName(context, name, contactId);
        }
    }

    /**
     * Returns data1 of the raw contact's name row, the last one when several exist; null when none
     * exists or the query throws, which updateName treats as a reason to insert.
     */
    private static String getDisplayName(Context context, long contactId) {
        Cursor cursor = null;
        String value = null;

        try {
            String whereClause = "raw_contact_id=? and mimetype =?";
            String[] selectionArgs = new String[]{String.valueOf(contactId), "vnd.android.cursor.item/name"};
            String[] projection = new String[]{"data1"};
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, whereClause, selectionArgs, null);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    value = cursor.getString(cursor.getColumnIndex("data1"));
                }
            }

            return value;
        } catch (Exception e) {
            Logger.info(TAG, "BrandC 插入联系人异常 e=" + e.getLocalizedMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Writes the name twice: once through updateName into the Data table, then into display_name
     * and display_name_alt of every raw contact under the same aggregate contact. The first
     * write's result is ignored, so the return value reports only the second update and is false
     * when no contact id is found.
     */
    public static boolean updateContactName(Context context, String name, long rawContactsId) {
        updateName(context, name, rawContactsId);
        long contactsID = -1L;

        try {
            contactsID = getContactId(context, rawContactsId);
            if (contactsID < 0L) {
                return false;
            }
            String where = "contact_id=?";
            String[] selectionArgs = new String[]{String.valueOf(contactsID)};
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.clear();
            values.put("display_name", name);
            values.put("display_name_alt", name);
            int num = contentResolver.update(ContactsContract.RawContacts.CONTENT_URI, values, where, selectionArgs);
            Logger.info(USDKCallClient.TAG_USDK, "BrandC 更新名称 num=" + num);
            return num > 0;
        } catch (Exception e) {
            Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "查找版本异常 e=" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Deletes by appending the id to the RawContacts URI; true only when the provider reports at
     * least one deleted row.
     */
    public static boolean deleteRawContact(Context context, long contactId) {
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);
            ContentResolver resolver = context.getContentResolver();
            int result = resolver.delete(uri, null, null);
            if (result > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logger.info(TAG, "BrandC 删除联系人异常 e=" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Deletes all raw contacts whose display_name equals name. Returns true even when nothing
     * matched, and false only on an exception, which includes a null cursor failing at
     * moveToFirst.
     */
    public static boolean deleteContactByName(Context context, String name) {
        try {
            Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, new String[]{"_id"}, "display_name=?", new String[]{name}, null);
            if (cursor.moveToFirst()) {
                // Only the first row's id is used, so data rows are removed for that one raw
                // contact and not for any other raw contact with the same name.
                int id = cursor.getInt(0);
                resolver.delete(uri, "display_name=?", new String[]{name});
                uri = Uri.parse("content://com.android.contacts/data");
                resolver.delete(uri, "raw_contact_id=?", new String[]{String.valueOf(id)});
            }
            cursor.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds contact_id once per matching phone row, so a contact with two numbers appears twice.
     * These are aggregate contact ids, not raw contact ids, and the list is empty when the query
     * returns null or throws.
     */
    public static List<Long> getContactIdsByName(Context context, String name) {
        List<Long> list = new ArrayList<>();
        Cursor cursor = null;
        long contactId = -1L;

        try {
            String[] projection = new String[]{"display_name", "data1", "photo_id", "contact_id", "lookup"};
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "display_name=?", new String[]{name}, null);
            String phoneNumber = null;
            if (cursor == null) {
                return list;
            }

            while(cursor.moveToNext()) {
                phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
                contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "id=" + contactId + "  phoneNumber=" + phoneNumber);
                list.add(contactId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return list;
    }

    /**
     * A null or empty list counts as success. Example: for [a, b] where a is removed and b is not
     * found, the result is false even though a was deleted.
     */
    public static boolean deletePhones(Context context, List<String> phoneList, long rawContactsId) {
        if (phoneList != null && phoneList.size() > 0) {
            boolean result = false;

            // only the result for the last phone is reported
            for (String phone : phoneList) {
                result = deletePhone(context, phone, rawContactsId);
            }

            return result;
        } else {
            return true;
        }
    }

    /**
     * Removes phone rows of this raw contact whose data1 equals value exactly, so a number stored
     * with different formatting does not match; true only when at least one row was deleted.
     */
    public static boolean deletePhone(Context context, String value, long rawContactsId) {
        try {
            String whereClause = "raw_contact_id=? and mimetype=? and data1=?";
            String[] selectionArgs = new String[]{String.valueOf(rawContactsId), "vnd.android.cursor.item/phone_v2", value};
            ContentResolver resolver = context.getContentResolver();
            int num = resolver.delete(ContactsContract.Data.CONTENT_URI, whereClause, selectionArgs);
            Logger.info(TAG, "BrandC 删除联系人电话 num=" + num);
            if (num > 0) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Logger.info(TAG, "BrandC 删除联系人电话异常 e=" + e.getLocalizedMessage());
            return false;
        }
    }

    public static int getVersion(Context context, long rawContactsId) {
        return queryVersion(context, rawContactsId);
    }

    /**
     * Maps the raw contact to its aggregate contact, then reads version from every raw contact in
     * that aggregate and returns the last one read. The result is -1 when no contact id is found,
     * no row matches, or the query throws before any row is read.
     */
    public static int queryVersion(Context context, long rawContactsId) {
        Cursor cursor = null;
        int version = -1;

        try {
            long contactsID = getContactId(context, rawContactsId);
            if (contactsID < 0L) {
                return -1;
            }

            String[] projection = new String[]{"version"};
            ContentResolver resolver = context.getContentResolver();
            String where = "contact_id=?";
            String[] selectionArgs = new String[]{String.valueOf(contactsID)};
            cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, projection, where, selectionArgs, null);
            Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "查找版本 cursor=" + cursor + " rawContactsId=" + rawContactsId);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    version = cursor.getInt(cursor.getColumnIndex("version"));
                    Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "version=" + version);
                }
            }

            return version;
        } catch (Exception e) {
            Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "查找版本异常 e=" + e.getLocalizedMessage());
            return version;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Returns _id of the first aggregate contact whose name_raw_contact_id equals the given id,
     * that is the contact taking its display name from this raw contact; -1 when none matches or
     * the query fails. A raw contact whose name is not the aggregate's chosen name gets no match
     * here.
     */
    private static long getContactId(Context context, long rawContactsId) {
        String[] projection = new String[]{"_id"};
        String selection = "name_raw_contact_id=?";
        long contactsID = -1L;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, selection, new String[]{String.valueOf(rawContactsId)}, null);
            if (cursor == null) {
                return -1L;
            }

            // Only the first match is used; on a fresh cursor moveToNext moves to the first row.
            if (cursor.moveToNext()) {
                int columnCount = cursor.getColumnCount();

                for(int index = 0; index < columnCount; ++index) {
                    String name = cursor.getColumnName(index);
                    Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "name=" + name);
                }

                contactsID = cursor.getLong(cursor.getColumnIndex("_id"));
                Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "查找contactsID contactId=" + contactsID + " rawContactsId=" + rawContactsId);
            }

            return contactsID;
        } catch (Exception e) {
            Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "查找contactsID e=" + e.getLocalizedMessage());
            return contactsID;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isContactExist(Context context, long rawContactsId) {
        return hasContact(context, rawContactsId);
    }

    /**
     * True only for a positive contact id, so both a missing match and a failed query give false.
     */
    public static boolean hasContact(Context context, long rawContactsId) {
        long contactsId = getContactId(context, rawContactsId);
        return !(contactsId <= 0L);
    }

    /**
     * Counts the phone rows of the raw contact; false when the cursor is null or holds no rows.
     */
    private static boolean hasPhoneNumbers(Context context, long rawContactsId) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "raw_contact_id=?", new String[]{String.valueOf(rawContactsId)}, null);
        if (cursor == null) {
            return false;
        } else {
            int count = cursor.getCount();
            Logger.info(USDKCallClient.TAG_USDK, "BrandC " + "id是否存在rawContactsId = " + rawContactsId + " count=" + count);
            return count > 0;
        }
    }

    /**
     * Collects the numbers first and deletes them one by one; false when there were none or the
     * last delete failed. A null cursor counts as no numbers.
     */
    public static boolean deleteAllPhones(Context context, long rawContactsId) {
        boolean result = false;
        List<String> deleteNumbers = new ArrayList<>();
        // Numbers are gathered and the cursor is closed before any delete runs, so no row is
        // removed while the query cursor is still open.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "raw_contact_id=?", new String[]{String.valueOf(rawContactsId)}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                deleteNumbers.add(cursor.getString(cursor.getColumnIndex("data1")));
            }
            cursor.close();
        }

        if (deleteNumbers.size() > 0) {
            result = deletePhones(context, deleteNumbers, rawContactsId);
        }

        return result;
    }
}
