/*
 * Gson TypeToken capturing MutableMap<String, Any> so JSON objects deserialize into a generic
 * mutable map.
 */
package com.brivaza.bfsdk

import com.google.gson.reflect.TypeToken

class LoadGSONDataTypeToken: TypeToken<MutableMap<String, Any>>() {

}
