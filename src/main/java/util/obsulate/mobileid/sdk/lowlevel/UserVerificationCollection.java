/*
 * Wraps a list of user verifications behind the UserVerifications interface, answering count,
 * index, method-name and status queries. Each search walks the elements in list order through the
 * collection's own iterator and stops at the first match, so when several qualify the earliest one
 * wins. Searches return null or false when nothing matches, including on an empty list.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerifications;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generic collection of UserVerification objects
 */
public final class UserVerificationCollection implements UserVerifications {

  private final List<UserVerification> users;

  public UserVerificationCollection(final ArrayList<UserVerification> users) {
    // Keeps the caller's list itself rather than a copy, so later changes to that list show up
    // here.
    this.users = users;
  }

  @Override
  public int getCount() {
    return users.size();
  }

  @Override
  public String getMethod(final int index) {
    return users.get(index).getMethod();
  }

  @Override
  public <T extends UserVerification> T locateUserVerification(final String method) {
    // Matches by calling equals on each element's method name. A null argument therefore matches
    // nothing, as long as every element reports a non-null method.
    T verification = null;

    // Search the method
    for (final UserVerification userVerification : this) {
      if (userVerification.getMethod().equals(method)) {
        verification = (T) userVerification;
        break;
      }
    }

    return verification;
  }

  @Override
  public <T extends UserVerification> T getUserVerification(final int index) {
    // The unchecked cast to T is not verified here. A type the element does not have fails with
    // ClassCastException at the caller's assignment.
    return (T) users.get(index);
  }

  @Override
  public boolean hasAnyToUseRequest() {
    boolean result = false;

    // The four request and status queries differ only in the value compared. Each returns true at
    // the first element that matches.
    for (final UserVerification user : this) {
      if (UserVerificationRequestedStatus.TO_USE == user.getRequestedStatus()) {
        result = true;

        break;
      }
    }

    return result;
  }

  @Override
  public boolean hasAnyToChangeRequest() {
    boolean result = false;

    for (final UserVerification user : this) {
      if (UserVerificationRequestedStatus.TO_CHANGE == user.getRequestedStatus()) {
        result = true;

        break;
      }
    }

    return result;
  }

  @Override
  public boolean isAnyInUsedStatus() {
    boolean result = false;
    for (final UserVerification user : this) {
      if (UserVerificationStatus.USED == user.getStatus()) {
        result = true;
        break;
      }
    }
    return result;
  }

  @Override
  public boolean isAnyInVerifiedStatus() {
    boolean result = false;
    for (final UserVerification user : this) {
      if (UserVerificationStatus.VERIFIED == user.getStatus()) {
        result = true;
        break;
      }
    }
    return result;
  }

  @Override
  public boolean hasAnyToUnuseRequest() {
    boolean result = false;
    for (final UserVerification user : this) {
      if (UserVerificationRequestedStatus.TO_UNUSE == user.getRequestedStatus()) {
        result = true;
        break;
      }
    }
    return result;
  }

  @Override
  public <T extends UserVerification> T getFirstUserVerificationMethodInUsedState() {
    T userMethod = null;

    for (final UserVerification user : this) {
      // Skips elements with a null status and relies on isUsed rather than equality with USED, so
      // every status for which isUsed is true qualifies.
      if (user.getStatus() != null && user.getStatus().isUsed()) {
        userMethod = (T) user;
        break;
      }
    }

    return userMethod;
  }

  @Override
  public Iterator<UserVerification> iterator() {
    // Each call creates a fresh iterator starting at index 0, so nested or repeated loops do not
    // interfere.
    return new UserVerificationIterator(this);
  }

  private static final class UserVerificationIterator implements Iterator<UserVerification> {

    private final UserVerifications collection;
    private int index;

    public UserVerificationIterator(final UserVerificationCollection collection) {
      this.collection = collection;
      index = 0;
    }

    @Override
    public boolean hasNext() {
      // Compares against getCount on every call, so growth or shrinking of the list during
      // iteration is picked up. With 2 elements, indexes 0 and 1 are returned, then this gives
      // false.
      return index >= 0 && index < collection.getCount();
    }

    @Override
    public UserVerification next() {
      // The index is advanced in finally, so it moves on even when getUserVerification throws, for
      // example past the end of the list.
      try {
        return collection.getUserVerification(index);
      } finally {
        index++;
      }
    }

    @Override
    public void remove() {
      // Removal is not supported; the elements can only be read through this iterator.
      throw new UnsupportedOperationException();
    }
  }
}
