/*
 * Retrofit interface fetching the whole additives list with one GET.
 */
package com.lorbevan.eaditivosapp.commons

import retrofit2.Call
import retrofit2.http.GET

interface EAditivosApi {

    @GET("additives")
    fun getAll(): Call<List<Additive>>
}
