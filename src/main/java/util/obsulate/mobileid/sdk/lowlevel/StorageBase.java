/*
 * Shared logic for a storage backed by one KeyValueTable. store, process and reset check that the
 * storage is open, validate the key, pass it through encryptKey, and then open the table, act and
 * close it under a single lock. Subclasses supply the key and value transforms, the suffix, the
 * size limit and the cipher cleanup. lock wipes the cipher and drops the table, while unlock only
 * closes the storage.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;

abstract class StorageBase implements CryptoEngine
{
   private String name;

   protected KeyValueTable table;
   /**
    * Guards table access and the opened flag; CipherStorage also locks on it in initialize.
    */
   protected final Object lock = new Object();
   protected boolean opened;

   StorageBase(String name)
   {
      this.name = name;
      // The table is named by the suffix alone and lives in the database name + "_StorageDb".
      // getTableSuffix runs during this constructor, before subclass fields are set, so it must
      // not depend on them.
      this.table = new KeyValueTable(getTableSuffix(), name);
   }

   @Override
   public final boolean isReady()
   {
      return opened;
   }

   /**
    * Storage name joined with the table suffix.
    */
   protected final String getTableName()
   {
      // Name "vault" with suffix "X" gives "vault_X". CipherStorage uses this string for its
      // PasscodeVault; the SQLite table is named by the suffix alone.
      return name + "_" + getTableSuffix();
   }

   @Override
   public final void store(byte[] key, byte[] value) throws FrameException
   {
      if (!opened)
      {
         throw new FrameException(
               "Storage is currently close.Please call the open method");
      }
      
      if ((key == null || key.length == 0) || 
          (value == null || value.length == 0))
      {
         throw new FrameException (
               "Either one of your parameters is empty or null");
      }

      // The 64-byte limit applies to the plain key, before encryptKey runs.
      if (key.length > 64)
      {
         throw new FrameException("Key length exceeds the maximum length of 64 bytes!");
      }

      int maxLength = getMaxValueLength();
      
      if (value.length > maxLength)
      {
         throw new FrameException("Value length exceeds the maximum length of 512KB bytes!");
      }
      
      // Both transforms run before the lock is taken, so cipher work happens outside it.
      key = encryptKey(key);
      value = encryptValue(value);  

      synchronized (lock)
      {
         // The table is opened and closed around each call, so no database handle stays open
         // between operations.
         table.openForWrite();
         try
         {
            table.put(key, value);
         }
         finally
         {
            table.close();
         }
      }
   }

   @Override
   public final byte[] process(byte[] key) throws FrameException
   {
      if (!opened)
      {
         throw new FrameException(
               "Storage is currently close.Please call the open method");
      }
    
      if (key == null || key.length == 0)
      {
         throw new FrameException (
               "Either one of your parameters is empty or null");
      }
      
      if (key.length > 64)
      {
         throw new FrameException("Key length exceeds the maximum length of 64 bytes!");
      }

      key = encryptKey(key);
     
      synchronized (lock)
      {
         table.openForRead();
         try
         {
            // When no row matches, get returns null, and that null is what decryptValue receives.
            byte[] value = table.get(key);
            return decryptValue(value);
         } finally
         {
            table.close();
         }
      }
   }

   @Override
   public final void reset(byte[] key) throws FrameException
   {
      if (!opened)
      {
         throw new FrameException(
               "Storage is currently close.Please call the open method");
      }
      
      if (key == null || key.length == 0)
      {
         throw new FrameException (
               "Either one of your parameters is empty or null");
      }
      
      if (key.length > 64)
      {
         throw new FrameException("Key length exceeds the maximum length of 64 bytes!");
      }

      key = encryptKey(key);
      
      synchronized (lock)
      {
         table.openForWrite();
         
         try
         {
            table.remove(key);
         } 
         finally
         {
            table.close();
         }
      }
   }

   /**
    * The cipher is reset first, then the table is dropped inside try/finally so the database
    * closes even on failure, and only after that is the storage marked closed and its keys
    * cleared. If dropTable throws, opened stays true.
    */
   @Override
   public final void lock() throws FrameException
   {
      synchronized (lock)
      {
         resetCipher();

         table.openForWrite();

         try
         {
            table.dropTable();
         } 
         finally
         {
            table.close();
         }
         
         synchronized (lock)
         {
            opened = false;
            closeCipher();
         }
      }
   }
   
   /**
    * Marks the storage closed and clears the cipher keys, leaving stored data in place.
    */
   @Override
   public final void unlock() throws FrameException
   {
      synchronized (lock)
      {
         opened = false;
         closeCipher();
      }
   }

   /**
    * Stores only the first counter bytes of value. With a 10-byte value, counter 4 stores bytes 0
    * to 3, while counter 11 or -1 throws. Counter 0 leaves an empty array, which store rejects. A
    * null value is dereferenced before the null check, so it throws NullPointerException.
    */
   @Override
   public final void storeWithCounter(byte[] key, byte[] value, int counter) throws FrameException
   {
      if (counter + 0 > value.length || counter < 0)
      {
         throw new FrameException ("Array index out of bound exception");
      }
      
      if ((key == null || key.length == 0) || 
          (value == null || value.length == 0))
      {
         throw new FrameException (
               "Either one of your parameters is empty or null");
      }
      
      byte[] copiedvalue = new byte[counter];
      
      System.arraycopy(value, 0, copiedvalue, 0, counter);
      store (key, copiedvalue);
   }

   /**
    * True when the database file exists and contains the table; the storage doesn't need to be
    * open.
    */
   @Override
   public final boolean isLocked()
   {
      AppContextHolder.getInstance();
      Context context = AppContextHolder.getAppContext();
      return table.openIfDatabaseExists(context);
   }

   protected abstract byte[] encryptKey(byte[] data) throws FrameException;
   protected abstract byte[] encryptValue(byte[] data) throws FrameException;
   protected abstract void resetCipher();
   protected abstract void closeCipher();
   protected abstract String getTableSuffix();
   protected abstract int getMaxValueLength();
   protected abstract byte[] decryptValue(byte[] data) throws FrameException;
}
