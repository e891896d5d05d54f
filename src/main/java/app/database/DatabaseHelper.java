/*
 * Stores AudioItem rows in a SQLite database named rtdata, at version 1. onCreate makes four
 * tables, and the methods here read and write two of them, likeaudio and allaudio. Those two share
 * one nine-column layout: id, thumbnail, title, author, linkaudio, type, liked, content,
 * readstatus. The read methods map columns by position into AudioItem setters, so the table's
 * column order and the setter order must stay in step. Inserts add rows without checking for
 * duplicates, the count methods report how many rows match an id and type pair, and
 * deleteLikedAudio removes all such rows.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.AudioItem;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public List<AudioItem> getLikedAudios() {
        List<AudioItem> likeAudios = new ArrayList<>();
        // Columns are read by index, so 0 is id and 8 is readstatus, as laid out in onCreate. An
        // empty table makes moveToFirst return false, and an empty list is returned.
        Cursor cursor = getWritableDatabase().rawQuery("SELECT  * FROM likeaudio", null);
        if (cursor.moveToFirst()) {
            do {
                AudioItem audio = new AudioItem();
                audio.setId(cursor.getString(0));
                audio.setThumbnail(cursor.getString(1));
                audio.setTitle(cursor.getString(2));
                audio.setAuthor(cursor.getString(3));
                audio.setLinkAudio(cursor.getString(4));
                audio.setType(cursor.getString(5));
                audio.setLiked(cursor.getString(6));
                audio.setContent(cursor.getString(7));
                audio.setReadStatus(cursor.getString(8));
                likeAudios.add(audio);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return likeAudios;
    }

    public List<AudioItem> getAllAudios() {
        List<AudioItem> allAudios = new ArrayList<>();
        // Uses the same positional column mapping as getLikedAudios, applied to the allaudio
        // table.
        Cursor cursor = getWritableDatabase().rawQuery("SELECT  * FROM allaudio", null);
        if (cursor.moveToFirst()) {
            do {
                AudioItem audio = new AudioItem();
                audio.setId(cursor.getString(0));
                audio.setThumbnail(cursor.getString(1));
                audio.setTitle(cursor.getString(2));
                audio.setAuthor(cursor.getString(3));
                audio.setLinkAudio(cursor.getString(4));
                audio.setType(cursor.getString(5));
                audio.setLiked(cursor.getString(6));
                audio.setContent(cursor.getString(7));
                audio.setReadStatus(cursor.getString(8));
                allAudios.add(audio);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return allAudios;
    }

    public void insertLikedAudio(AudioItem likeAudio) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Keys must match the column names in onCreate; the column is spelled linkaudio even
        // though the getter is getLinkAudio.
        values.put("id", likeAudio.getId());
        values.put("thumbnail", likeAudio.getThumbnail());
        values.put("title", likeAudio.getTitle());
        values.put("author", likeAudio.getAuthor());
        values.put("linkaudio", likeAudio.getLinkAudio());
        values.put("type", likeAudio.getType());
        values.put("liked", likeAudio.getLiked());
        values.put("content", likeAudio.getContent());
        values.put("readstatus", likeAudio.getReadStatus());
        db.insert("likeaudio", null, values);
        // Closing here closes the helper's cached connection, so the next getWritableDatabase call
        // opens a new one.
        db.close();
    }

    public void insertAllAudio(AudioItem allAudio) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", allAudio.getId());
        values.put("thumbnail", allAudio.getThumbnail());
        values.put("title", allAudio.getTitle());
        values.put("author", allAudio.getAuthor());
        values.put("linkaudio", allAudio.getLinkAudio());
        values.put("type", allAudio.getType());
        values.put("liked", allAudio.getLiked());
        values.put("content", allAudio.getContent());
        values.put("readstatus", allAudio.getReadStatus());
        db.insert("allaudio", null, values);
        db.close();
    }

    public void deleteLikedAudio(String id, String type) {
        SQLiteDatabase db = getWritableDatabase();
        // String.valueOf on a null String gives the text null, so a null id or type matches only
        // rows that store that text. Every row with this id and type pair is removed, duplicates
        // included.
        db.delete("likeaudio", "id = ? and type = ?", new String[]{String.valueOf(id), String.valueOf(type)});
        db.close();
    }

    /**
     * Returns a row count, not a yes or no: since inserts allow duplicates, the same id and type
     * inserted twice counts 2.
     */
    public int getLikedAudioCount(String id, String type) {
        String query = "SELECT * FROM likeaudio WHERE id = ? AND type = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id), String.valueOf(type)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getAllAudioCount(String id, String type) {
        String query = "SELECT * FROM allaudio WHERE id = ? AND type = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id), String.valueOf(type)});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public DatabaseHelper(Context context) {
        super(context, "rtdata", null, 1);
    }

    /**
     * Closes the db field if one was set, then lets SQLiteOpenHelper close its own cached
     * connection.
     */
    public synchronized void close() {
        if (this.db != null) {
            this.db.close();
        }
        super.close();
    }

    public void onCreate(SQLiteDatabase db) {
        // fav has its own seven-column layout, and downloadaudio uses the same nine columns as
        // likeaudio and allaudio.
        db.execSQL("CREATE TABLE fav(tabview TEXT,bgtype TEXT,id TEXT,thumbnail TEXT,imgview TEXT,type TEXT,liked TEXT)");
        db.execSQL("CREATE TABLE likeaudio(id TEXT,thumbnail TEXT,title TEXT,author TEXT,linkaudio TEXT,type TEXT,liked TEXT,content TEXT,readstatus TEXT)");
        db.execSQL("CREATE TABLE downloadaudio(id TEXT,thumbnail TEXT,title TEXT,author TEXT,linkaudio TEXT,type TEXT,liked TEXT,content TEXT,readstatus TEXT)");
        db.execSQL("CREATE TABLE allaudio(id TEXT,thumbnail TEXT,title TEXT,author TEXT,linkaudio TEXT,type TEXT,liked TEXT,content TEXT,readstatus TEXT)");
    }

    /**
     * Runs when the version passed to the constructor is raised above the stored one. It drops all
     * four tables and recreates them, so every saved row is lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS fav");
        db.execSQL("DROP TABLE IF EXISTS likeaudio");
        db.execSQL("DROP TABLE IF EXISTS downloadaudio");
        db.execSQL("DROP TABLE IF EXISTS allaudio");
        onCreate(db);
    }
}
