/*
 * Manages one SQLite database file and the name of a table inside it, and gives subclasses a
 * handle opened for reading or writing. Each open call builds a new SQLiteOpenHelper from the
 * application context and replaces the previous handle. close ends any open transaction and closes
 * the handle.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;

abstract class TableStorageBase
{
   private String        tableName        = null;
   private String        dbName;
   private SQLiteDatabase database;
   private StorageHelper dbHelper;

   /**
    * The database version is fixed at 1; onCreate does nothing, and onUpgrade drops the table.
    */
   private final class StorageHelper extends SQLiteOpenHelper
   {
      StorageHelper(Context context)
      {
         super(context, dbName, null, 1);
      }

      @Override
      public final void onCreate(SQLiteDatabase db)
      {
         // nothing to do here, the table is created on demand by the subclasses.
      }

      @Override
      public final void onUpgrade(SQLiteDatabase db, int oldVersion,
                    int newVersion)
      {
         if (db != null)
         {
            db.execSQL("DROP TABLE IF EXISTS " + "'" + tableName + "'");
            onCreate(db);
         }
      }

      @Override
      public final void onOpen(SQLiteDatabase db)
      {

      }

   }

   /**
    * Both names must be non-empty. The file name gets "_StorageDb" appended, so db "vault" opens
    * "vault_StorageDb".
    */
   TableStorageBase(String tableName, String dbName)
   {
      if (tableName == null || tableName.length() == 0 || dbName == null
            || dbName.length() == 0)
      {
         throw new IllegalArgumentException(
               "Invalid table and db name parameters.");
      }
      
      this.dbName = dbName + "_StorageDb";
      this.tableName = tableName;
   }

   protected final void openWritable() throws SQLException
   {
      AppContextHolder.getInstance();
      Context appContext = AppContextHolder.getAppContext();

      dbHelper = new StorageHelper(appContext);
      database = dbHelper.getWritableDatabase();
   }

   protected final void openReadable() throws SQLException
   {
      AppContextHolder.getInstance();
      Context appContext = AppContextHolder.getAppContext();

      dbHelper = new StorageHelper(appContext);
      database = dbHelper.getReadableDatabase();
   }

   /**
    * An error while ending a transaction is ignored, and the finally block still closes an open
    * handle.
    */
   public void close()
   {
      if (database != null)
      {
         try
         {
            if (database.inTransaction())
            {
               database.endTransaction();
            }
         } catch (Exception e)
         {
            // too bad. don't bother
         } finally
         {
            if (database.isOpen()) database.close();
         }
      }
   }

   /***
    * Creates the key/value table in the database if it does not exist yet.
    */
   protected final void createTable(SQLiteDatabase database)
   {
      database.execSQL("PRAGMA foreign_keys=ON;");

      // IF NOT EXISTS makes a repeated call harmless; the table name is quoted, and both data
      // columns reject null.
      database.execSQL("CREATE TABLE IF NOT EXISTS " + "'" + tableName + "'"
            + " (_id integer primary key autoincrement, "
            + "RmllbGQx BLOB NOT NULL, VmFsdWU BLOB NOT NULL);");
   }

   protected final String getTableName()
   {
      return tableName;
   }

   protected final SQLiteDatabase getDatabase()
   {
      return database;
   }

   /**
    * Checks the app's list of database file names only, so it neither opens nor creates the file.
    */
   protected final boolean databaseExists(Context appContext)
   {
      return Arrays.asList(appContext.databaseList()).contains(dbName);
   }
}
