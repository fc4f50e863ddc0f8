package com.bravavan.farmer100k.common.base.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A value that is acted on once: the first observer that receives it clears it, so a screen
 * created later (a MainActivity after the next login) does not act on it again.
 */
class OneShotLiveData<T : Any> : MutableLiveData<T?>() {
    override fun observe(owner: LifecycleOwner, observer: Observer<in T?>) {
        super.observe(owner) { if (it != null) { value = null; observer.onChanged(it) } }
    }
}
