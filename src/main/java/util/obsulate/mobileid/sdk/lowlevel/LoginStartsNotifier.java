package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.events.Event;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginStarts;
import com.welrotec.mobileid.sdk.lowlevel.login.LoginCallback;

public final class LoginStartsNotifier implements LoginEventSource
{
   private final EventLoginStarts event;
   
   public LoginStartsNotifier(LoginStartsEvent loginStarts)
   {
      event = loginStarts;
   }

   @Override
   public final void setLoginCallback(LoginCallback callback)
   {
      callback.onLoginStarts(event);
   }

   @Override
   public final Event getEvent()
   {
      return event;
   }
}
