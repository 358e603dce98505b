/*
 * SQLite key/value table that stores byte-array values under Base64-encoded keys in one named
 * table. Callers open the database with openForRead or openForWrite, run put, get, remove or
 * dropTable, then close it; every operation uses the handle from the latest open call. put creates
 * the table on first use and either inserts or updates. remove overwrites a value with 0xFF bytes
 * before it deletes the row.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.spongycastle.util.encoders.Base64;

public final class KeyValueTable extends TableStorageBase
{

   public KeyValueTable(String table, String db)
   {
      super(table, db);
   }

   public final void openForRead()
   {
      openReadable();
   }

   public final void openForWrite()
   {
      openWritable();
   }

   /**
    * Keys and values must be non-empty, or FrameException is thrown. A key of bytes {1,2,3} is
    * stored as the Base64 text "AQID", and that text is what later lookups match.
    */
   public final void put(byte[] key, byte[] value) throws FrameException
   {
      if (key == null || key.length == 0 || value == null || value.length == 0)
      {
         throw new FrameException("Either one of your parameters is empty or null");
      }
      
      // The table is created on demand, so put also works on a fresh database.
      if (!tableExists())
      {
         createTable(getDatabase());
      }

      // The existence check and the insert or update run under one lock, so two puts of the same
      // key on this object can't both insert.
      synchronized (this)
      {
         // A new row gets the encoded key and the value; an update rewrites only the value of the
         // row whose encoded key matches.
         if (!rowExists(key))
         {
            ContentValues values = new ContentValues();
            values.put("RmllbGQx", new String(Base64.encode(key)));
            values.put("VmFsdWU", value);

            getDatabase().insert(getTableName(), null, values);
         } else
         {
            ContentValues values = new ContentValues();
            values.put("VmFsdWU", value);

            String encoded = new String(Base64.encode(key));
            getDatabase().update(getTableName(), values, "RmllbGQx=?", 
                  new String[] {encoded});
         }
      }
   }

   /**
    * Looks up at most one row with the encoded key and compares the stored text with it. Any
    * exception while reading the row, or an SQLiteException on the count, gives false, and the
    * cursor is closed on every path.
    */
   private boolean rowExists(byte[] key) throws FrameException
   {
      String col = new String(Base64.encode(key));
      Cursor cursor = getDatabase().query(getTableName(), new String[] {"RmllbGQx"},
            "RmllbGQx=?", new String[] {col}, null, null, null, "1");

      if (cursor != null)
      {
         try
         {
            if (cursor.getCount() > 0)
            {
               // By default, the cursor is positioned above the first row.
               try
               {
                  cursor.moveToPosition(0);

                  // Compare the stored key with the requested one.
                  int index = cursor.getColumnIndex("RmllbGQx");
                  String name = cursor.getString(index);

                  boolean rowExists = name.equals(col);
                  cursor.close();
                  return rowExists;
               } catch (Exception e)
               {
                  if (!cursor.isClosed()) cursor.close();
               }
            }
         } catch (SQLiteException e)
         {
            if (!cursor.isClosed()) cursor.close();
         } finally
         {
            if (cursor != null && !cursor.isClosed())
            {
               cursor.close();
            }
         }
      }
      return false;
   }

   public final void dropTable() throws FrameException
   {
      synchronized (this)
      {
         if (tableExists())
         {
            // PRAGMA secure_delete=[true];
            StringBuilder sb = new StringBuilder();

            sb.append('P').append('R').append('A').append('G').append('M')
                  .append('A');
            sb.append(' ');
            sb.append('s').append('e')
                  .append('c').append('u').append('r').append('e');
            sb.append('_');
            sb.append('d').append('e').append('l').append('e').append('t')
                  .append('e');
            sb.append('=').append('[').append('t').append('r').append('u')
                  .append('e').append(']').append(';');

            Cursor pragma = getDatabase().rawQuery(sb.toString(), null);
            try
            {
               pragma.moveToFirst();
            } finally
            {
               pragma.close();
            }
            getDatabase().execSQL("DROP TABLE IF EXISTS " + getTableName() + ";");
         }
      }
   }

   /**
    * Returns null for a null or empty key, a missing table, no matching row, or an
    * SQLiteException. Otherwise it returns the blob in the value column of the first match.
    */
   public final byte[] get(byte[] key)
   {
      byte[] value = null;
      if (key == null || key.length == 0 || !tableExists())
      {
         return value;
      }

      String col = new String(Base64.encode(key));
      Cursor cursor = getDatabase().query(true, getTableName(), new String[] {"VmFsdWU"},
            "RmllbGQx=?", new String[] {col}, null, null, null, "1");

      if (cursor != null)
      {
         try
         {
            if (cursor.getCount() > 0)
            {
               cursor.moveToFirst();
               byte[] data = cursor.getBlob(0);

               value = data;
               cursor.close();
            }
         } catch (SQLiteException e)
         {
            if (!cursor.isClosed()) cursor.close();
         } finally
         {
            /* Very important! Close the cursor. */
            if (cursor != null && !cursor.isClosed())
            {
               cursor.close();
            }
         }
      }
      return value;
   }

   /**
    * Looks the name up in sqlite_master; any exception, a null cursor or no match gives false.
    */
   private boolean tableExists()
   {
      Cursor cursor = null;
      try
      {

         String[] args = new String[1];
         args[0] = getTableName();
         String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";

         cursor = getDatabase().rawQuery(sql, args);
         if (cursor != null)
         {
            for (int i = 0; i < cursor.getCount(); i++)
            {
               cursor.moveToPosition(i);
               String tableName = cursor.getString(0);

               if (tableName != null && tableName.equals(getTableName()))
               {
                  return true;
               }
            }
         } else
         {
            return false;
         }
      } catch (Exception e)
      {
         return false;
      } finally
      {
         /* Very important! Close the cursor. */
         if (cursor != null && !cursor.isClosed())
         {
            cursor.close();
         }
      }
      return false;
   }

   /**
    * A null key or a missing table does nothing, and an absent or empty value leaves the row in
    * place.
    */
   public final void remove(byte[] k) throws FrameException
   {
      // SQLite errors are swallowed here and not propagated.
      try
      {
         if (k != null)
         {
            if (!tableExists()) return;

            synchronized (this)
            {
               // get and put run inside this object's lock; put takes the same monitor again,
               // which Java allows because monitors are reentrant.
               byte[] oldValue = get(k);

               if (oldValue != null && oldValue.length > 0)
               {
                  byte[] fillValue = new byte[oldValue.length];
                  for (int i = 0; i < fillValue.length; i++)
                  {
                     // A stored value of 5 bytes is first overwritten with 5 bytes of 0xFF, and
                     // then its row is deleted.
                     fillValue[i] = (byte) 0xFF;
                  }

                  // Overwrite the stored value first
                  put(k, fillValue);

                  // Then remove the row.
                  String col = new String(Base64.encode(k));
                  getDatabase().delete(getTableName(), "RmllbGQx=?", new String[] {col});
               }
            }
         }

      } catch (SQLiteException e)
      {
      }
   }

   /**
    * Checks whether the database file exists and, if so, opens it for reading
    * to check that the table exists. The database is closed again afterwards.
    * 
    * @param context
    * @return true when the database and its table exist
    */
   public final boolean openIfDatabaseExists(final Context context)
   {
      // databaseExists is checked first because opening through SQLiteOpenHelper would create the
      // file if it didn't exist.
      boolean open = false;
      if (databaseExists(context))
      {
         openReadable();
         open = tableExists();
         super.close();
      }
      return open;
   }

}
