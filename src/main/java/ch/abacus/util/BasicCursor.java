package ch.abacus.util;

/**
 * A position within a {@link BasicTraversable}. The container invalidates its registered cursors
 * whenever its content changes, so a cursor never keeps a stale position.
 */
public abstract class BasicCursor
{
   /**
    * Current position, or a negative value when the cursor has none.
    */
   protected int position = -1;

   /**
    * Moves the cursor to the given position.
    *
    * @param position the position to move to
    * @return true if the position exists and the cursor stands on it
    */
   public abstract boolean moveToPosition(int position);

   /**
    * Resets any state derived from the container's content.
    */
   protected abstract void invalidate();

   /**
    * @return the first position of the range this cursor walks
    */
   public abstract int getStart();

   /**
    * @return the position after the last one of the range this cursor walks
    */
   public abstract int getEnd();
}
