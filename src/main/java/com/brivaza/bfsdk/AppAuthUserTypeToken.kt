/*
 * Subclassing Gson's TypeToken captures AppAuthUser as a concrete type for deserialization.
 */
package com.brivaza.bfsdk

import com.brivaza.bfsdk.models.api.AppAuthUser
import com.google.gson.reflect.TypeToken

class AppAuthUserTypeToken: TypeToken<AppAuthUser>() {}
