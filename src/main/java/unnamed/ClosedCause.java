/*
 * Failed result that wraps a cause. It is equal to another ClosedCause only when the causes are
 * equal, and it hashes by the cause.
 */
package unnamed;

public final class ClosedCause extends FailedResult {
  public final Throwable cause;

  public ClosedCause(Throwable cause_) {
    this.cause = cause_;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof ClosedCause) {
      ClosedCause closed = (ClosedCause) obj;
      return this.cause.equals(closed.cause);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return this.cause.hashCode();
  }

  @Override
  public final String toString() {
    // Prints as "Closed(" followed by the cause's text and ")".
    return "Closed(" + this.cause + ")";
  }
}
