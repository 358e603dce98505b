/*
 * Wraps a UUID as a notification identifier, either freshly random or parsed from its string form,
 * with equality, hashing and toString all delegated to that UUID.
 */
package com.welrotec.mobileid.sdk.notifications.internal.utils;

import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * Id of a received Notification.
 */
public class NotificationId {

    @NonNull
    private final UUID mUuid;

    public NotificationId() {
        super();
        mUuid = UUID.randomUUID();
    }

    public NotificationId(final @NonNull String notificationIdString) {
        super();
        // UUID.fromString throws IllegalArgumentException for text that is not in UUID form.
        mUuid = UUID.fromString(notificationIdString);
    }

    @Override
    public boolean equals(final Object other) {
        return other != null && getClass() == other.getClass() && mUuid.equals(((NotificationId) other).mUuid);
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }

    @Override
    public String toString() {
        return mUuid.toString();
    }

    public int getIntPart() {
        // The cast keeps only the low 32 bits of the least significant half, so distinct ids can
        // share the same int part.
        return (int) mUuid.getLeastSignificantBits();
    }
}
