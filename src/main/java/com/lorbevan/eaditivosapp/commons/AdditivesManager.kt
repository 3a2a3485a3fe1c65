/*
 * Supplies the additive list as a stream that first emits any cached copy read from a JSON file in
 * the cache directory, then fetches the list over HTTP, keeps entries with an id, sorts, caches
 * and emits it. Both sources are cold, so each subscription rereads the file and recalls the API.
 */
package com.lorbevan.eaditivosapp.commons

import android.content.Context
import android.support.v7.preference.PreferenceManager
import android.util.Log
import au.com.gridstone.rxstore.ListStore
import au.com.gridstone.rxstore.RxStore
import au.com.gridstone.rxstore.converters.MoshiConverter
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.File

class AdditivesManager(context: Context) {

  /**
   * Built on first subscription; the base URL is read from the "api_url" preference at that
   * moment.
   */
  private val additivesApi: EAditivosApi by lazy {
    Retrofit.Builder()
        .baseUrl(PreferenceManager.getDefaultSharedPreferences(context)
            .getString("api_url", "https://api-host.example"))
        .addConverterFactory(MoshiConverterFactory.create())
        .build()
        .create(EAditivosApi::class.java)
  }
  private val store: ListStore<Additive> by lazy {
    RxStore.list(File(context.cacheDir, "all.json"), MoshiConverter(), Additive::class.java)
  }

  private val fromApi: Observable<AdditivesResult> =
      Observable.create<AdditivesResult> { subscriber ->
        val apiCall = additivesApi.getAll()
        // This is a blocking call, run on the io scheduler chosen in additives; Observable.create
        // routes a thrown exception to onError.
        val response: Response<List<Additive>> = apiCall.execute()
        if (response.isSuccessful) {
          Log.i(TAG, response.body().toString())
          val additives = response.body() as List<Additive>
          // Sorting follows Additive's natural order.
          val approvedAdditives = additives.filter { it.hasId() }
          (approvedAdditives as MutableList<Additive>).sort()
          subscriber.onNext(AdditivesResult(AdditivesResult.SOURCE_API, approvedAdditives))
          subscriber.onComplete()
        } else {
          subscriber.onError(Throwable(response.message()))
        }
      }

  private val fromStore: Observable<AdditivesResult> =
      Observable.create<AdditivesResult> { subscriber ->
        val additives = store.blockingGet()
        // An empty cache emits nothing, so subscribers then see only the API result.
        if (!additives.isEmpty()) {
          val result = AdditivesResult(AdditivesResult.SOURCE_STORE, additives)
          subscriber.onNext(result)
        }
        subscriber.onComplete()
      }

  // Every result fetched from the API is also written to the local store
  private val storeUpdates: Observable<AdditivesResult> =
      fromApi.doOnNext { store.put(it.additives) }

  /**
   * concat starts the API fetch only after the cache read completes, so cached data always arrives
   * first.
   */
  val additives: Observable<AdditivesResult> =
      Observable.concat(
        fromStore
            .subscribeOn(Schedulers.io()),
        storeUpdates
            .subscribeOn(Schedulers.io())
      )

  companion object {
    private const val TAG = "AdditivesManager"
  }

}
