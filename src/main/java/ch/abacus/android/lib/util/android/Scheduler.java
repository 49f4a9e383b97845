package ch.abacus.android.lib.util.android;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs a runnable repeatedly on a looper's thread, with triggers aligned to a fixed grid of
 * interval steps from the start time rather than drifting by execution time.
 */
public class Scheduler
{
  private static final String TAG = Scheduler.class.getName();

  private final Object lock = new Object();

  private final Handler schedulerHandler;

  private final Runnable schedulerRunnable;

  private volatile Runnable runnable;

  /**
   * Start of the current interval grid in wall clock ms; -1 means stopped, so any value >= 0 marks
   * the scheduler as started.
   */
  private volatile long scheduleBaseTime;

  private volatile int interval;

  private volatile int minDelay;

  /**
   * Constructs a new scheduler.
   *
   * @param looper The looper used to access the context thread, may not be null
   * @param interval The scheduler interval (min 1ms)
   * @param minDelay The minimum delay for a scheduled event (min 1ms)
   */
  public Scheduler(final Looper looper, final int interval, int minDelay)
  {
    this.schedulerHandler = new Handler(looper);
    this.schedulerRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        cycle();
      }
    };

    reset(interval, minDelay);
  }

  /**
   * Resets the scheduler without changing the runnable currently attached.
   * Note that reset is called from the constructor, so a reset call is not
   * necessary after the initial instantiation until the schedule is really
   * altered.
   *
   * @param interval The scheduler interval (min 1ms)
   * @param minDelay The minimum delay for a scheduled event (min 1ms)
   */
  public void reset(final int interval, final int minDelay)
  {
    synchronized(this.lock)
    {
      // Resetting also stops the schedule state and removes a runnable already posted to the handler.
      this.schedulerHandler.removeCallbacks(this.schedulerRunnable);
      this.scheduleBaseTime = -1;
      this.interval = interval;
      this.minDelay = minDelay;
    }
  }

  /**
   * Gets the scheduler interval.
   *
   * @return The scheduler interval (may not be less than 1ms)
   */
  public int getInterval()
  {
    return interval;
  }

  /**
   * Sets the scheduler interval.
   *
   * @param interval The scheduler interval (min 1ms)
   */
  public void setInterval(int interval)
  {
    this.interval = interval;
  }

  /**
   * Gets the minimum delay.
   *
   * @return The minimum delay between two triggers (min 1ms)
   */
  public int getMinDelay()
  {
    return minDelay;
  }

  /**
   * Sets the minimum delay between two triggers.
   *
   * @param minDelay The minimum delay in ms (min 1ms)
   */
  public void setMinDelay(int minDelay)
  {
    this.minDelay = minDelay;
  }

  /**
   * Gets the runnable to execute in each schedule cycle.
   *
   * @return The runnable or null, if none
   */
  public Runnable getRunnable()
  {
    return runnable;
  }

  /**
   * Sets the runnable to execute in each schedule cycle. An exception on runnable
   * level will only hit the context of a single schedule cycle and not stop the
   * scheduler. The scheduler can return in the main thread with this runnable,
   * but is not forced to.
   *
   * @param runnable The runnable or null, if none
   */
  public void setRunnable(Runnable runnable)
  {
    this.runnable = runnable;
  }

  /**
   * Checks if the scheduler is currently active.
   *
   * @return True if active
   */
  public boolean isStarted()
  {
    return scheduleBaseTime >= 0;
  }

  /**
   * Starts the scheduler after an initial delay of the interval time, if not already
   * started.
   */
  public void start()
  {
    final long now = System.currentTimeMillis();
    synchronized(this.lock)
    {
      if(this.scheduleBaseTime < 0)
      {
        this.scheduleBaseTime = now;
        // The first trigger waits at least minDelay even when the interval is shorter.
        this.schedulerHandler.postDelayed(this.schedulerRunnable, Math.max(this.minDelay, this.interval));
      }
    }
  }

  /**
   * Invokes the scheduler cycle now.
   *
   * @param postpone A flag, if invocation timer should be posponed to now
   */
  public void invokeNow(boolean postpone)
  {
    final long now = System.currentTimeMillis();
    // Callbacks are removed before running so the pending timed trigger does not fire in addition
    // to this one.
    this.schedulerHandler.removeCallbacks(this.schedulerRunnable);
    synchronized(this.lock)
    {
      // Postponing shifts the grid so the next timed trigger is a full interval after now.
      if(this.scheduleBaseTime >= 0 && postpone)
      {
        this.scheduleBaseTime = now;
      }
    }

    // On the looper thread the cycle runs synchronously; from other threads it is posted so the
    // runnable always runs on the looper thread.
    if(this.schedulerHandler.getLooper().getThread() == Thread.currentThread())
    {
      this.schedulerRunnable.run();
    }
    else
    {
      this.schedulerHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          schedulerHandler.removeCallbacks(schedulerRunnable);
          schedulerRunnable.run();
        }
      });
    }
  }

  /**
   * Stops the scheduler.
   */
  public void stop()
  {
    synchronized(this.lock)
    {
      if(this.scheduleBaseTime >= 0)
      {
        this.schedulerHandler.removeCallbacks(this.schedulerRunnable);
        this.scheduleBaseTime = -1;
      }
    }
  }

  /**
   * Performs the actual invocation of the runnable in the scheduler thread.
   * Attention: only internal use!
   */
  private void cycle()
  {
    final Runnable runnable;
    synchronized(this.lock)
    {
      // The runnable is read under the lock but run outside it, so a long runnable does not block
      // start, stop or reset.
      runnable = this.runnable;
    }

    if(runnable != null)
    {
      // Any Throwable is caught so one failing cycle does not end the schedule.
      try
      {
        runnable.run();
      }
      catch(Throwable cause)
      {
        Log.e(TAG, "Invocation target error", cause);
      }
    }

    final long now = System.currentTimeMillis();
    synchronized(this.lock)
    {
      // Stop may have been called while the runnable ran; then no new trigger is posted.
      if(this.scheduleBaseTime >= 0)
      {
        // Intervals are at least 1 ms; anything less stops the schedule.
        if(this.interval > 0)
        {
          final long baseTime = this.scheduleBaseTime;
          final long timeDelta = Math.max(0, now - baseTime);
          // Advances the base to the next grid point after now, at least one step. Example:
          // interval 100, delta 250 gives 2 + 1 = 3 steps, so base moves 300 ms and the next
          // trigger is 50 ms away.
          long intervalMultiply = Math.max(1, timeDelta / this.interval + Math.min(1, timeDelta % this.interval));
          this.scheduleBaseTime = baseTime + intervalMultiply * this.interval;

          // New timer delay already should count for the time spent executing
          // the last interval's invocation
          final long newDelay = Math.max(this.minDelay, this.scheduleBaseTime - now);
          this.schedulerHandler.postDelayed(this.schedulerRunnable, newDelay);
        }
        else
        {
          // The lock is reentrant, so calling stop while holding it is allowed.
          stop();
        }
      }
    }
  }
}
