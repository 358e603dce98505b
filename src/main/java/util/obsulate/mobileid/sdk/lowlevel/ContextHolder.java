package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Base class that keeps the shared LowLevelServiceImpl for subclasses.
 */
public class ContextHolder {
    protected LowLevelServiceImpl context;

    protected ContextHolder(LowLevelServiceImpl stateContext) {
        this.context = stateContext;
    }
}
