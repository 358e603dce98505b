package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Base class that keeps the shared StateContext for subclasses.
 */
public class ContextHolder {
    protected StateContext context;

    protected ContextHolder(StateContext stateContext) {
        this.context = stateContext;
    }
}
