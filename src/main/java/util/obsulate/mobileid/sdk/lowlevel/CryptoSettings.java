/*
 * Immutable bundle of crypto parameters (a salt, an iteration count and named extras) built
 * through a one-shot Builder. The Builder collects values, and build copies them into a
 * CryptoSettings and then clears its own state, so any later builder call throws
 * IllegalStateException. Construction and getSalt both refuse to run while a debugger is attached.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.os.Debug;

import java.util.HashMap;
import java.util.Map;

public final class CryptoSettings extends MessageFactory
{
   private final byte[] salt;
   private final int iterations;
   private final Map<String, Object> extras;
   
   /**
    * Single-use: the built flag guards every mutator and build itself.
    */
   public static final class Builder implements MessageFactory.Builder
   {
      private final byte[] salt;
      private int iterations;
      private boolean built = false;
      private Map<String, Object> extras = null;

      /**
       * Zero is ignored and the earlier value stays. Starting from the constructor default,
       * withInt(0) keeps SelectionMode.TWO and withInt(1000) replaces it with 1000.
       */
      @Override
      public final Builder withInt(int iterations)
      {
         if (built)
         {
            throw new IllegalStateException(
                  "This method cannot be called once build() is called");
         }
         if (iterations != 0)
         {
            this.iterations = iterations;
         }

         return this;
      }

      /**
       * A repeated key replaces the earlier value in the builder's map.
       */
      @Override
      public final Builder withField(String key, Object value)
      {
         if (built)
         {
            throw new IllegalStateException(
                  "This method cannot be called once build() is called");
         } else
         {
            extras.put(key, value);
         }
         return this;
      }

      public Builder(byte[] salt)
      {
         this.salt = salt;
         iterations = SelectionMode.TWO;
         extras = new HashMap<String, Object>();
      }

      @Override
      public final CryptoSettings build()
      {
         if (built)
         {
            throw new IllegalStateException(
                  "This method cannot be called once build() is called");
         }

         // create the settings
         CryptoSettings settings = new CryptoSettings(this);
         // built is set only after the constructor returns, so if construction throws, the builder
         // keeps its state and can still be used.
         built = true;

         // clear
         iterations = 0;

         // clear the values
         for (Object key : extras.keySet())
         {
            extras.put((String)key, null);
         }

         extras = null;

         return settings;
      }
   }
   
   private CryptoSettings(Builder builder)
   {
      // hide the crypto settings from a debugger
      if (Debug.isDebuggerConnected())
      {
         // Construction fails whenever a debugger is attached, so build throws in debug sessions.
         throw new IllegalArgumentException("Please remove the debugger");
      }
      
      this.salt = builder.salt;
      this.iterations = builder.iterations;
      // The map is copied entry by entry, so later changes to the builder's map don't reach the
      // settings.
      this.extras = new HashMap<String, Object>(builder.extras.size());
      
      // copy the entries
      for (Map.Entry<String, Object> entry: builder.extras.entrySet())
      {
         this.extras.put(entry.getKey(), entry.getValue());
      }
   }
   
   /**
    * Returns the same array the builder was given, not a copy, so the caller and the settings
    * share it.
    */
   public final byte[] getSalt()
   {
      if (Debug.isDebuggerConnected())
      {
         throw new IllegalArgumentException("Please remove the debugger");
      }
      return this.salt;
   }
   
   public final int getIterations()
   {
      return this.iterations;
   }
   
   /**
    * Returns null for an unknown key and for a key stored with a null value.
    */
   public final Object getExtra(String key)
   {
      return extras.get(key);
   }
}
