/*
 * Wraps LocationDao so that writes run on AsyncTask background threads and reads pass straight
 * through as LiveData. Deleting by id first loads the row through LiveData on the main thread,
 * then deletes the loaded entity in the background. Writes are fire-and-forget, so no completion
 * or inserted row id reaches the caller.
 */
package ch.abacus.docscan.room.gps

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import ch.abacus.docscan.gps.LocationEntity

class LocationRepository(val locationDao: LocationDao) {

    fun insertLocation(locationEntity: LocationEntity?) {
        BackgroundTask {
            locationDao.insertLocation(locationEntity)
        }.execute()
    }

    fun updateLocation(locationEntity: LocationEntity?) {
        BackgroundTask {
            locationDao.updateLocation(locationEntity)
        }.execute()
    }

    /**
     * The LiveData returned by getLocation is observed once on the main thread, and the first
     * loaded value is then deleted in the background.
     */
    fun deleteLocation(id: Int) {
        val locationEntity = getLocation(id)
        if (locationEntity != null) {
            // observeForever must be called on the main thread, so the observer is registered
            // through a post to the main looper.
            Handler(Looper.getMainLooper()).post {
                locationEntity.observeForever(object : Observer<LocationEntity?> {
                    override fun onChanged(value: LocationEntity?) {
                        // The observer removes itself on the first emission, which makes this a
                        // one-shot read. If no row matches the id, the value is null and nothing
                        // is deleted.
                        locationEntity.removeObserver(this)
                        if (value != null) deleteLocation(value)
                    }
                })
            }
        }
    }

    fun deleteLocation(locationEntity: LocationEntity?) {
        BackgroundTask {
            locationDao.deleteLocation(locationEntity)
        }.execute()
    }

    fun getLocation(id: Int): LiveData<LocationEntity>? {
        return locationDao.getLocation(id)
    }

    fun getLocations(): LiveData<List<LocationEntity>> {
        return locationDao.fetchAllLocation()
    }

    /**
     * execute() queues tasks on AsyncTask's serial executor, so writes run one at a time in the
     * order they were issued.
     */
    private class BackgroundTask(val callback: () -> Unit): AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            callback()
            return null
        }
    }
}
