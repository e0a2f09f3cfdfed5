/*
 * Shows the user's orders as a paged list inside a scroll view and routes taps to the order,
 * finished-order or rating screens. The presenter comes from the injected provider and drives the
 * screen through the OrdersHistoryView callbacks. showOrders fills the adapter and swaps the
 * shimmer for the list; the other callbacks toggle the progress, empty and error layouts.
 * Scrolling past the end of the content asks the presenter for the next page, but only while the
 * presenter has turned the scroll listener on. The rating dialog returns an order id as a fragment
 * result, and that order is then opened.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import di.AppComponent
import gh.ColorPalette
import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
import extensions.hide
import extensions.show
import javax.inject.Inject
import javax.inject.Provider
import view.OrdersHistoryView
import mh.OrdersAdapter
import mh.RatingEvent
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.obterel.android.AppScreens
import model.Order
import dev.chrisbanes.insetter.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.OrdersHistoryPresenter
import navigation.Router
import base.BaseFragment
import base.viewBinding
import vh.DividerDrawable
import vh.SpacingDecoration
import ru.obterel.android.databinding.FragmentOrdersHistoryBinding

class OrdersHistoryFragment : BaseFragment(), OrdersHistoryView {

    private val binding by viewBinding(FragmentOrdersHistoryBinding::bind)

    @Inject
    lateinit var colorPalette: ColorPalette

    @Inject
    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: OrdersHistoryPresenter

    @Inject
    lateinit var presenterProvider: Provider<OrdersHistoryPresenter>

    @Suppress("MemberVisibilityCanBePrivate")
    @ProvidePresenter
    fun providePresenter(): OrdersHistoryPresenter {
        // Moxy uses the instance returned here instead of building the presenter itself, so the
        // presenter is whatever the injected Provider supplies.
        return presenterProvider.get()
    }

    /**
     * The adapter is lazy, so it is built on first access in setupRecyclerView, after onCreate has
     * injected colorPalette; building it when the field is set up would read that lateinit too
     * early and throw.
     */
    private val adapter by lazy {
        OrdersAdapter(
            { event ->
                when (event) {
                    is RatingEvent.Rate -> {
                        AnalyticsTracker.track(javaClass.simpleName, AnalyticsEvent.RATE_ORDER)
                        // The dialog is a child fragment, so its result reaches the listener
                        // registered on childFragmentManager in onCreate.
                        RatingOrderRedesignFragment
                            .newInstance(event.orderId)
                            .show(childFragmentManager, "RatingOrderRedesign")
                    }

                    is RatingEvent.Open -> {
                        // The same id opens the active-order screen for a current order and the
                        // finished-order screen otherwise.
                        if (event.isCurrent) {
                            router.navigateTo(AppScreens.orderScreen(event.orderId))
                        } else {
                            router.navigateTo(AppScreens.finishedOrderScreen(event.orderId))
                        }
                    }
                }
            },
            colorPalette,
        )
    }

    override fun applyInsets() {
        super.applyInsets()
        // The positional flags pick a different inset type for the list and for the toolbar, and
        // each is applied as padding.
        binding.scrollView.applyInsetter {
            type(false, true) {
                padding()
            }
        }
        binding.toolbarTitle.applyInsetter {
            type(false, false, true) {
                padding()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to run before super.onCreate: providePresenter uses the injected provider,
        // and reading a lateinit before it is set throws.
        getComponent(AppComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
        // This key has to equal the one the rating dialog uses when it sets its result. Passing
        // this as the lifecycle owner drops the listener when the fragment is destroyed.
        childFragmentManager.setFragmentResultListener("RatingOrderRedesign_request_key", this) { requestKey, bundle ->
            onRatingResult(requestKey, bundle)
        }
    }

    private fun onRatingResult(requestKey: String, bundle: Bundle) {
        // Bundle.getInt returns 0 when the key is missing, so a result without an id would
        // navigate to order 0.
        val orderId = bundle.getInt("RatingOrderRedesign_result_key")
        router.navigateTo(AppScreens.orderScreen(orderId))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbarTitle.setOnClickListener { onToolbarClick(it) }
        setupRecyclerView()
        // The sentinel marks "no orderId passed", since newInstance omits the key for null; a real
        // id equal to the sentinel is treated as absent. The id is opened once: it is dropped from
        // the arguments, so a view made again on coming back does not open the order again.
        if (requireArguments()
                .getInt("orderId", DEFAULT_ORDER_ID) != DEFAULT_ORDER_ID
        ) {
            router.navigateTo(AppScreens.orderScreen(
                requireArguments().getInt(
                    "orderId",
                    Int.MIN_VALUE
                ))
            )
            requireArguments().remove("orderId")
        }
        binding.layoutError.buttonRetry.setOnClickListener { onRetryClick(it) }
    }

    private fun onToolbarClick(view: View) {
        router.exit()
    }

    private fun onRetryClick(view: View) {
        retry()
    }

    override fun onResume() {
        super.onResume()
        // The shimmer restarts on every resume, and only showOrders stops it and brings up the
        // scroll view.
        setShimmerVisible(true)
    }

    private fun setupRecyclerView() = with(binding.recyclerView) {
        // The outer NestedScrollView does the scrolling, and its listener is what drives paging.
        setNestedScrollingEnabled(false)
        layoutManager = LinearLayoutManager(requireContext())
        adapter = this@OrdersHistoryFragment.adapter
        addItemDecoration(
            SpacingDecoration(
                SpacingDecoration.Predicate { it > 0 },
                DividerDrawable(requireContext()),
            )
        )
    }

    override fun showOrders(orders: List<Order>) {
        adapter.submitList(orders)
        // This ends the loading placeholder as soon as the first list arrives, even if that list
        // is empty.
        setShimmerVisible(false)
    }

    override fun setLoaderVisible(isVisible: Boolean) {
        binding.layoutError.root.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun setEmptyStateVisible(isVisible: Boolean) {
        binding.layoutEmpty.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun setShimmerVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.layoutShimmer.layoutShimmer.startShimmer()
        } else {
            binding.layoutShimmer.layoutShimmer.stopShimmer()
            binding.layoutShimmer.layoutShimmer.hide()
            binding.scrollView.show()
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_orders_history

    override fun showPageLoading(isVisible: Boolean) {
        binding.pageProgress.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun retry() {
        // The list always reloads from the first page, and the error layout's retry button calls
        // this method.
        presenter.loadFirstPage()
    }

    override fun setScrollListenerEnabled(isEnabled: Boolean) {
        if (isEnabled) {
            // Each call replaces any earlier listener. The null is cast so that the
            // NestedScrollView overload is chosen and not the one inherited from View.
            binding.scrollView.setOnScrollChangeListener(
                NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
                    onScrollChanged(v)
                }
            )
        } else {
            binding.scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        }
    }

    // Requests the next page once the content has been scrolled past its end
    private fun onScrollChanged(v: NestedScrollView?) {
        if (v == null) return
        // For example, with the last child's bottom at 2000, a height of 800 and scrollY 1250, the
        // result is -50 and a page is requested; at scrollY 1200 it is 0 and nothing happens. The
        // check runs on every scroll event while the value stays negative, so loadNextPage can be
        // called repeatedly.
        val endThreshold = v.getChildAt(v.childCount - 1).bottom - (v.height + v.scrollY)
        if (endThreshold < 0) {
            presenter.loadNextPage()
        }
    }

    companion object Factory {

        private val TAG = "mTAG ${OrdersHistoryFragment::class.java.simpleName}"

        private const val DEFAULT_ORDER_ID = -208410239

        /**
         * A null id leaves the key out, so onViewCreated reads the sentinel. The arguments Bundle
         * is always set, which keeps requireArguments from throwing for fragments made here.
         */
        fun newInstance(orderId: Int?): OrdersHistoryFragment {

            val fragment = OrdersHistoryFragment()

            val args = Bundle()
            if (orderId != null) {
                args.putInt("orderId", orderId)
            }
            fragment.arguments = args

            return fragment
        }
    }

}
