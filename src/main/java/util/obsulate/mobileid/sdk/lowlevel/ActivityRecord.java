/*
 * Immutable log entry for one activity, holding a completion status, a type, a millisecond
 * timestamp, and an optional transaction id and info text. Gson writes the fields under short JSON
 * names. Either constructor validates and stores the values; the getters only read them.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.activitylogs.ActivityItem;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ActivityType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActivityRecord implements ActivityItem
{
   @SerializedName("s")
   private final ActivityStatus status;
   @SerializedName("ts")
   private final long           timestamp;
   @SerializedName("t")
   private final ActivityType   type;
   @SerializedName("i")
   private final String           info;
   @SerializedName("tx")
   private final String        transactionId;

   /**
    * Status, date and type are required, and a null in any of them throws
    * IllegalArgumentException, while transactionId and info may be null. The date is kept as epoch
    * milliseconds, so later changes to the caller's Date object don't reach the record.
    */
   public ActivityRecord(ActivityStatus status, Date date, ActivityType type, String transactionId,
         String info)
   {
      if (status == null || type == null || date == null)
      {
         throw new IllegalArgumentException("Invalid or null parameter");
      }
      
      this.status = status;
      this.timestamp = date.getTime();
      this.type = type;
      this.info = info;
      this.transactionId = transactionId;
   }

   /**
    * Maps a ResultCode onto an ActivityStatus: SUCCESS becomes SUCCESS, ABORTED becomes REJECTED,
    * and any other code becomes FAIL. A null code is passed on as null, so the main constructor
    * throws.
    */
   public ActivityRecord(ResultCode status, Date date, ActivityType type, String transactionId,
         String info)
   {
      this(
            status == null ? null
                  : ResultCode.SUCCESS.equals(status) ? ActivityStatus.SUCCESS
                        : ResultCode.ABORTED.equals(status)
                              ? ActivityStatus.REJECTED : ActivityStatus.FAIL,
            date, type, transactionId, info);
   }

   @Override
   public ActivityStatus getCompletionStatus()
   {
      return status;
   }

   @Override
   public Date getDate()
   {
      // A new Date is built on each call, so callers can't alter the stored time through it.
      return new Date(timestamp);
   }

   @Override
   public ActivityType getType()
   {
      return type;
   }

   @Override
   public String getTransactionId()
   {
      return transactionId;
   }

   @Override
   public String getInfo()
   {
      return info;
   }
}
