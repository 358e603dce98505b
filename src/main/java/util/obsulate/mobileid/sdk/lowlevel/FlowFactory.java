/*
 * Builds flow objects around a shared LowLevelServiceImpl: a settings start step, and a
 * user-verification manager loaded with four verification methods.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class FlowFactory
{
   private final LowLevelServiceImpl flowContext;
   
   public FlowFactory(LowLevelServiceImpl context)
   {
      flowContext = context;
   }
   
   public final SettingsManagerImpl2 createStartStep()
   {
      return new SettingsManagerImpl2(flowContext);
   }
   
   /**
    * Methods are added in a fixed order (PIN, pattern, fingerprint, then code confirmation), and
    * each is built with the factory's context, while the manager itself gets the program argument.
    */
   public final UserVerificationManagerImpl buildChain(LowLevelServiceImpl program)
   {
      UserVerificationManagerImpl userVerification = new UserVerificationManagerImpl(program);
      
      userVerification.addMethod(new PinUserVerification(this.flowContext));
      
      PatternUserVerification pattern = new PatternUserVerification(this.flowContext);
      userVerification.addMethod(pattern);
      
      StorageFingerprintVerification fingerprint = new StorageFingerprintVerification(this.flowContext);
      userVerification.addMethod(fingerprint);
      
      CodeStorageConfirmation other = new CodeStorageConfirmation(flowContext);
      userVerification.addMethod(other);

      return userVerification;
   }
}
