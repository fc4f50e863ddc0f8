/*
 * Tracks every created activity in ActivityManager and hooks each FragmentActivity's fragments, so
 * that IMvmActivity and IMvmFragment screens need no base class to be set up. For an activity, all
 * setup happens in onActivityCreated. For a fragment, it is split over three callbacks in
 * lifecycle order: the layout id before attach, the view models after create, and the init steps
 * after its view exists. bindViewModels is the one path both kinds take to get view models.
 */
package common.base.mvvm

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import common.base.annotation.BindViewModel
import common.base.bean.SharedType
import common.base.common.ActivityManager

/**
 * Runs the screens' lifecycle: injects every @BindViewModel field from the screen's own store,
 * forwards the view models' toasts and loading to the screen, keeps ActivityManager's list, and
 * calls the init steps of IMvmActivity and IMvmFragment.
 */
internal object ScreenLifecycle : Application.ActivityLifecycleCallbacks {

    /**
     * Looked up once, on the first IMvmFragment. Fragment's own onCreateView inflates this layout
     * when it is non-zero, so an IMvmFragment needs no onCreateView of its own.
     */
    private val contentLayoutId by lazy {
        Fragment::class.java.getDeclaredField("mContentLayoutId").apply { isAccessible = true }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityManager.add(activity)
        if (activity is FragmentActivity) {
            // The true also covers child fragments nested at any depth.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(Fragments, true)
        }
        // Other activities are only tracked.
        if (activity !is IMvmActivity) return
        // View models are bound first, so the init steps below can already use the injected
        // fields.
        bindViewModels(activity as FragmentActivity, activity, { activity.showToast(it) },
            { activity.showLoading() }, { activity.showLoading(it) }, { activity.hideLoading() })
        // This runs before setContentView because window features must be requested before the
        // content is set.
        activity.initWidows()
        activity.setContentView(activity.getLayoutId())
        activity.initBefore()
        activity.initView()
        activity.initListener()
        activity.initData()
        activity.dataObserver()
    }

    override fun onActivityDestroyed(activity: Activity) = ActivityManager.remove(activity)

    private object Fragments : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: android.content.Context) {
            // Set before attach, so the layout id is in place before onCreateView runs; a fragment
            // that overrides onCreateView ignores it.
            if (f is IMvmFragment) contentLayoutId.setInt(f, f.getLayoutId())
        }

        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            // This runs after the fragment's own onCreate, so the injected fields are still unset
            // there. The fragment's own store is used, so these view models are not shared with
            // its activity.
            if (f is IMvmFragment) bindViewModels(f, f, { f.showToast(it) }, { f.showLoading() }, { f.showLoading(it) }, { f.hideLoading() })
        }

        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            // This fires on every view creation, so a fragment whose view is rebuilt, for example
            // when it returns from the back stack, runs these steps again.
            if (f !is IMvmFragment) return
            f.initBefore()
            f.initView()
            f.initListener()
            f.initData()
            f.dataObserver()
        }
    }

    private fun <S> bindViewModels(
        screen: S,
        store: ViewModelStoreOwner,
        toast: (String) -> Unit,
        loading: () -> Unit,
        loadingTip: (String) -> Unit,
        hide: () -> Unit
    ) where S : Any, S : LifecycleOwner {
        val application = (screen as? Activity)?.application ?: (screen as Fragment).requireActivity().application
        // The same store hands back the same instance, so a recreated screen gets its earlier view
        // model. This factory builds both plain and Application-taking view models.
        val provider = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
        // Class.fields gives only public fields, including inherited ones.
        screen.javaClass.fields.filter { it.isAnnotationPresent(BindViewModel::class.java) }.forEach { field ->
            @Suppress("UNCHECKED_CAST")
            val viewModel = provider.get(field.type as Class<ViewModel>)
            field.set(screen, viewModel)
            (viewModel as? BaseViewModel<*>)?.sharedData?.observe(screen) {
                when (it.type) {
                    SharedType.TOAST -> toast(it.msg)
                    // An empty message means the plain loading; "Saving" goes to
                    // showLoading("Saving").
                    SharedType.SHOW_LOADING -> if (it.msg.isEmpty()) loading() else loadingTip(it.msg)
                    SharedType.HIDE_LOADING -> hide()
                    else -> Unit
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
