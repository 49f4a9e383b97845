/*
 * Serves locally stored tags, tag insert and delete, and a per-box tag fetch. fetchTagsToBox posts
 * an id pair, and switchMap turns each pair into a liveData block that emits loading and then
 * either success, once the fetched tags have been stored locally, or an error.
 */
package ch.abacus.android.deepscan.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.models.DeepBoxTag
import ch.abacus.android.deepscan.models.ListTagsResult
import ch.abacus.android.deepscan.network.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent

class DeepBoxTagViewModel(private val deepBoxRepository: DeepBoxRepository) : ViewModel(), KoinComponent {

    private val allTags: LiveData<List<DeepBoxTag>> = deepBoxRepository.allTags.asLiveData()

    suspend fun insertTag(tag: DeepBoxTag): Long {
        return withContext(Dispatchers.IO) {
            deepBoxRepository.insertTag(tag)
        }
    }

    fun getAllTags() = allTags
    fun deleteTag(tag: DeepBoxTag) = viewModelScope.launch { deepBoxRepository.deleteTag(tag) }

    private val boxTagsLiveData = MutableLiveData<Pair<String, String>>()
    /**
     * When a new pair arrives, switchMap stops observing the previous pair's LiveData, so
     * observers only get results for the latest request.
     */
    val boxTagsObservable: LiveData<Resource<ListTagsResult>> =
        boxTagsLiveData.switchMap { (deepboxId, boxId) ->
            fetchBoxTags(deepboxId, boxId)
        }

    fun fetchTagsToBox(deepboxId: String, boxId: String) {
        // postValue may be called off the main thread, but if several pairs are posted before the
        // main thread runs, only the last one is delivered.
        boxTagsLiveData.postValue(Pair(deepboxId, boxId))
    }

    private fun fetchBoxTags(
        deepboxId: String,
        boxId: String
    ): LiveData<Resource<ListTagsResult>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))

        try {
            val tags = deepBoxRepository.getTagsToBox(deepboxId, boxId)
            deepBoxRepository.insertOrUpdateSystemTag(tags, deepboxId, boxId)
            emit(Resource.success(tags))
        } catch (e: Exception) {
            e.printStackTrace()
            // A null exception message falls back to fixed text, so the error always has a
            // message.
            emit(Resource.error(data = null, message = e.message ?: "Error occurred"))
        }
    }
}
