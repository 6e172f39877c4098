/*
 * Static helpers over the Android contacts provider and the SMS intent. savePhone looks up a
 * number through the phone filter URI and inserts a contact only when no match reports a number.
 * It returns 1 after an insert, 2 when the number is already present and 0 when the raw contact
 * insert fails. insertPhone creates an empty raw contact, then adds a name row and one or more
 * mobile phone rows tied to its id. deleteContact and deleteContactAll find raw contacts whose
 * display name matches a LIKE pattern and delete them by name, along with their data rows by id.
 */
package zf.tools.toolslibrary.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.List;

import zf.tools.toolslibrary.iinterface.IProgressCallback;
import zf.tools.toolslibrary.log.FLog;

public class ContentUtils {

	/**
	 * 发短信
	 */
	public static int goSendSMS(final Context context, String phone, String content) {
		// The smsto URI addresses the number and sms_body prefills the text. The method returns 1
		// once the activity is started.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
		it.putExtra("sms_body", content);
		context.startActivity(it);
		return 1;
	}

	public static int savePhone(final Context context, String name, String phone) {

		// The phone string is appended to the filter path as given.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + phone);

		Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.HAS_PHONE_NUMBER }, null, null, null);

		int count = cursor.getCount();

		int iStat = 0;

		// No rows means insert. A first row whose has_phone_number is empty or "0" also means
		// insert, while "1" or any other value returns 2 without writing. Example: a number
		// already on a contact with "1" returns 2. If rows exist but moveToFirst fails, the result
		// stays 0.
		if (count > 0) {
			if (cursor.moveToFirst()) {
				String hasPhone = cursor.getString(0);
				FLog.i("hasPhone:" + hasPhone);
				if (TextUtils.isEmpty(hasPhone)) {
					iStat = insertPhone(context, name, phone);
				} else if ("0".equals(hasPhone)) {
					iStat = insertPhone(context, name, phone);
				} else if ("1".equals(hasPhone)) {
					iStat = 2;
				} else {
					iStat = 2;
				}
			}
		} else {
			iStat = insertPhone(context, name, phone);
		}

		cursor.close();

		return iStat;
	}

	/**
	 * Variant for several numbers: an empty name falls back to the first number, and each number
	 * becomes its own mobile row under the same raw contact.
	 */
	public static int insertPhone(final Context context, String nameStr, final String[] phoneArr) {
		if (TextUtils.isEmpty(nameStr)) {
			nameStr = phoneArr[0];
		}

		ContentValues values = new ContentValues();

		// Inserting empty values creates the raw contact whose id links the data rows. A null URI
		// returns 0 before anything else is written.
		Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);

		if (rawContactUri == null) {
			return 0;
		}

		// parseId reads the numeric id from the last segment of the returned URI.
		long rawContactId = ContentUris.parseId(rawContactUri);

		// 往data表入姓名数据
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		// The name is stored only as the given name.
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameStr);
		context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);

		for (String phone : phoneArr) {
			// 往data表入电话数据
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
		}

		// Returns 1 once the raw contact exists; the results of the data-row inserts are not
		// checked.
		return 1;
	}

	/**
	 * Single-number variant: an empty name falls back to the number itself, and exactly one mobile
	 * phone row is added.
	 */
	public static int insertPhone(final Context context, String nameStr, final String phoneStr) {
		FLog.i("insertPhone:" + nameStr + "," + phoneStr);
		if (TextUtils.isEmpty(nameStr)) {
			nameStr = phoneStr;
		}

		ContentValues values = new ContentValues();

		Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);

		if (rawContactUri == null) {
			return 0;
		}

		long rawContactId = ContentUris.parseId(rawContactUri);

		// 往data表入姓名数据
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameStr);
		context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);

		// 往data表入电话数据
		values.clear();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneStr);
		values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);

		return 1;
	}

	public static int deleteContact(final Context context, List<ContentBean> al, String name) {

		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri uriData = Uri.parse("content://com.android.contacts/data");

		ContentResolver resolver = context.getContentResolver();

		for (ContentBean en : al) {

			String columns[] = new String[] { "_id", "display_name" };

			String selection = "display_name like ?";
		
			// Each bean's name is used as a LIKE pattern, so % and _ in it act as wildcards.
			Cursor cursor = resolver.query(uri, columns, selection, new String[]{en.name}, null);

			while (cursor.moveToNext()) {
				// 获得联系人ID
				int id = cursor.getInt(0);
				String contactName = cursor.getString(1);

				FLog.i("deleteContact:id:" + id);

				// The first delete removes every raw contact whose display name equals this row's
				// name, not only this id. The second removes the data rows belonging to this id.
				resolver.delete(uri, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { contactName });
				resolver.delete(uriData, ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=?", new String[] { id + "" });
			}

			cursor.close();
		}

		return 1;
	}

	/**
	 * Returns an open cursor that the caller must close. The name is a LIKE pattern, so "Li%"
	 * matches every display name starting with "Li".
	 */
	public static Cursor getContactByLike(final Context context, String name) {

		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");

		String columns[] = new String[] { "_id", "display_name" };

		String where = "display_name like ?";

		return context.getContentResolver().query(uri, columns, where, new String[]{name}, null);
	}

	public static int deleteContactAll(final Context context, String contactName, IProgressCallback p) {
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		Uri dataUri = Uri.parse("content://com.android.contacts/data");

		ContentResolver resolver = context.getContentResolver();

		Cursor cursor = getContactByLike(context, contactName);

		// The match count is the progress total. For 3 matches the callback receives (1,3), (2,3)
		// and (3,3), one call after each match's deletes.
		int total = cursor.getCount();
		int progress = 0;

		while (cursor.moveToNext()) {
			// 获得联系人ID
			int contactId = cursor.getInt(0);

			resolver.delete(uri, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { cursor.getString(1) });
			resolver.delete(dataUri, ContactsContract.Contacts.Data.RAW_CONTACT_ID + "=?", new String[] { contactId + "" });

			progress++;

			if (p != null) {
				p.progress(progress, total);
			}
		}

		cursor.close();

		// Returns 1 whatever the number of matches, including none.
		return 1;
	}
}
