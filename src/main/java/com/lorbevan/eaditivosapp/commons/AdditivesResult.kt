package com.lorbevan.eaditivosapp.commons

/**
 * A list of additives and where it came from: the API or the local store.
 */
class AdditivesResult(val source: Int, val additives: List<Additive>) {

    companion object {
        const val SOURCE_API = 0
        const val SOURCE_STORE = 1
    }
}
