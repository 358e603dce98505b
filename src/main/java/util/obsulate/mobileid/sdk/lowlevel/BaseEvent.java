package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>This class implements the base Event interface.</p>
 */
public class BaseEvent implements Event {

    private final Flow flow;
    private final Flow.Step step;

    /**
     * Created on first set; until then every lookup returns null.
     */
    private Map<String, Object> userData;

    public BaseEvent(final Flow flow, final Flow.Step step) {
        this.flow = flow;
        this.step = step;
    }

    /**
     * <p>Returns the Flow of the Event.</p>
     * @return Flow of the Event.
     */
    @Override
    public Flow getFlow() {
        return this.flow;
    }

    /**
     * <p>Returns the Step of the Event.</p>
     * @return Step of the Event.
     */
    @Override
    public Flow.Step getStep() {
        return this.step;
    }

    /**
     * <p>Sets the user data object.</p>
     * @param key Key to create the pair.
     * @param value Value to set the pair.
     */
    @Override
    public synchronized void setUserData(String key, Object value) {
        if (this.userData == null) {
            // Sharing this lazily created map relies on this method and the one-argument getter
            // being synchronized.
            this.userData = new HashMap<>();
        }

        this.userData.put(key, value);
    }

    /**
     * <p>Returns the user data object.</p>
     * @param key User data key.
     * @return User data.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getUserData(String key) {
        // The cast is unchecked; a wrong T shows up as ClassCastException where the caller uses
        // the value.
        return (this.userData == null) ? null : (T) this.userData.get(key);
    }

    /**
     * <p>Returns the user data stored under the key, or the given value if there is none.</p>
     * @param key User data key.
     * @param defaultValue Value to return if no user data is stored under the key.
     * @return User data, or defaultValue if none is stored under the key.
     */
    @Override
    public <T> T getUserData(String key, T defaultValue) {
        // Looks the key up through the synchronized one-argument getter.
        T value = getUserData(key);
        return (value == null) ? defaultValue : value;
    }
}
