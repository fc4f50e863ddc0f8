package common.base.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Launches [block] on the main thread in this scope. */
fun CoroutineScope.launchUI(block: suspend CoroutineScope.() -> Unit) = launch(Dispatchers.Main, block = block)
