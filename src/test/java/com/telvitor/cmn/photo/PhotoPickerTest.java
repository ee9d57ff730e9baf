/*
 * Runs the photo picker from the folder list to the returned paths. A test content provider
 * registered under MediaStore's authority serves an in-memory images table. addImage writes real
 * PNG files under DCIM/Camera and inserts matching rows. The test waits for the folder grid to
 * fill, opens the one folder and picks the older image, then hands PhotoActivity's result to
 * AlbumActivity by hand. Finally it checks that the album finishes with the chosen path as a JSON
 * array under "photos".
 */
package com.telvitor.cmn.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.telvitor.cmn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

	/**
	 * The device's MediaStore images table, which Robolectric does not provide.
	 */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// SQLiteDatabase.create(null) opens an in-memory database, so the table lasts only as
			// long as this provider.
			db = SQLiteDatabase.create(null);
			// The column names match the MediaStore constants that addImage fills: _data,
			// mime_type and date_modified.
			db.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_modified integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri is ignored, and every query reads the single images table using the caller's
			// projection, selection and sort order.
			return db.query("images", projection, selection, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the uri. If SQLite's insert fails, it returns -1, and
			// that is appended instead.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Rows are never removed here, and the method always reports 0 affected rows; update
			// below does the same.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private String addImage(File dir, String name, long date) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// An 8×8 PNG is written, so each row points at a real, decodable image file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// a.png gets date 1 and b.png gets date 2, so the two rows differ in modification time.
		values.put(MediaStore.Images.Media.DATE_MODIFIED, date);
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getAbsolutePath();
	}

	@Test
	public void picksPhotoFromAlbum() throws Exception {
		// The provider is registered under MediaStore.AUTHORITY, so EXTERNAL_CONTENT_URI resolves
		// to it for both addImage and the picker.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		String first = addImage(dir, "a.png", 1);
		addImage(dir, "b.png", 2);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
		intent.putExtra("max", 1);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
		GridView folders = (GridView) album.findViewById(R.id.album_gridView);
		// The folder list fills in the background. The loop polls up to 50 times, 50 ms apart,
		// about 2.5 seconds.
		for (int i = 0; i < 50 && folders.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Both files are in the same directory, so exactly one folder is listed.
		assertEquals(1, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);

		ShadowActivity.IntentForResult toPhotos = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(PhotoActivity.OK, toPhotos.requestCode);
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, toPhotos.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) photo.findViewById(R.id.photo_gridView);
		// Both images in the folder appear as grid children.
		assertEquals(2, grid.getChildCount());
		View picked = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View image = grid.getChildAt(i).findViewById(R.id.id_item_image);
			// Each image view's tag holds its file path, which is how a.png is picked out.
			if (first.equals(image.getTag())) {
				picked = image;
			}
		}
		// The album was opened with max 1, so one pick finishes PhotoActivity with result code
		// PhotoActivity.OK.
		picked.performClick();

		assertTrue(photo.isFinishing());
		assertEquals(PhotoActivity.OK, shadowOf(photo).getResultCode());
		shadowOf(album).receiveResult(toPhotos.intent, shadowOf(photo).getResultCode(),
				shadowOf(photo).getResultIntent());
		assertTrue(album.isFinishing());
		// The album finishes with result code 6666, the same code TweetTest passes back to
		// TweetAddActivity.
		assertEquals(6666, shadowOf(album).getResultCode());
		assertEquals(Arrays.asList(first),
				JSON.parseArray(shadowOf(album).getResultIntent().getStringExtra("photos"), String.class));
	}
}
