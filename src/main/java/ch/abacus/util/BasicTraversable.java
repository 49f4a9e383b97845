/*
 * Keeps a registry of the cursors over a container and resets them when the content changes.
 * createCursor gets a cursor from the subclass's newCursor, registers it, then invalidates it so
 * it starts with no state derived from the content. invalidateCursors, which subclasses call after
 * each change, walks a copied snapshot rather than the live set.
 */
package ch.abacus.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A container walked by cursors. Cursors are registered with their container, which invalidates
 * them on every change; they are held weakly, so a cursor nobody releases does not stay registered
 * once it is no longer used.
 *
 * @param <C> the cursor type
 */
public abstract class BasicTraversable<C extends BasicCursor>
{
   /**
    * The set backed by a WeakHashMap has no locking of its own, so every access here locks on it.
    * An entry drops out once nothing else holds its cursor.
    */
   private final Set<C> cursors = Collections.newSetFromMap(new WeakHashMap<C, Boolean>());

   /**
    * @return a new cursor over this container, not yet registered
    */
   protected abstract C newCursor();

   /**
    * @return the number of elements
    */
   public abstract int size();

   /**
    * Creates a registered cursor; release it with {@link #releaseCursor(BasicCursor)} when done.
    */
   public C createCursor()
   {
      C cursor = newCursor();
      registerCursor(cursor);
      cursor.invalidate();
      return cursor;
   }

   protected void registerCursor(C cursor)
   {
      synchronized (cursors)
      {
         cursors.add(cursor);
      }
   }

   public void releaseCursor(C cursor)
   {
      synchronized (cursors)
      {
         cursors.remove(cursor);
      }
   }

   /**
    * Invalidates every registered cursor; called after each change of the content.
    */
   protected void invalidateCursors()
   {
      for (C cursor : getCursors())
      {
         cursor.invalidate();
      }
   }

   /**
    * @return a snapshot of the registered cursors
    */
   public Collection<C> getCursors()
   {
      synchronized (cursors)
      {
         // The copy is taken under the lock, so invalidateCursors can loop without holding it
         // while other threads register or release cursors.
         return new ArrayList<C>(cursors);
      }
   }
}
