package com.brivaza.bfsdk.livedata

import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData for events that only observers in an active lifecycle state receive.
 */
open class ActiveMutableLiveData<T> : MutableLiveData<T>()
