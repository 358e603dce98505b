/*
 * Holds a fixed set of ProtectionType flags plus an optional seed, which DeviceFingerprint reads
 * to choose what device data to include; DEFAULT turns on both SERVICE and SOFT.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.util.EnumSet;

import org.spongycastle.util.Arrays;

	 public final class ProtectionSet {
	    public static final ProtectionSet DEFAULT = new ProtectionSet(ProtectionType.SERVICE, ProtectionType.SOFT);
	    private final byte[] seed = Arrays.clone((byte[]) null);
	    private final EnumSet<ProtectionType> flags = EnumSet.noneOf(ProtectionType.class);

	    public ProtectionSet(ProtectionType ... types) {
	       this(types, (byte) 0);
	    }

	    private ProtectionSet(ProtectionType[] types, byte unused) {
	        // At least one type is required: a null or empty array, or any null element, throws
	        // IllegalArgumentException, and repeated types collapse into one entry in the EnumSet.
	        if (types == null || types.length == 0) {
	            throw new IllegalArgumentException();
	        }
	        for (ProtectionType lProtectionType : types) {
	            if (lProtectionType == null) {
	                throw new IllegalArgumentException();
	            }
	            this.flags.add(lProtectionType);
	        }
	    }

	    public final boolean hasFlag(ProtectionType protectionType) {
	        return this.flags.contains(protectionType);
	    }

	    /**
	     * Returns a clone rather than the field, so callers cannot modify the stored seed.
	     */
	    public final byte[] getSeed() {
	        return Arrays.clone(this.seed);
	    }

	    public static enum ProtectionType {
	        SERVICE,
	        SOFT
	    }

	}
