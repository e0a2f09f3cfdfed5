/*
 * Shows a dialog where the user rates an order: an overall star score, per-criterion scores,
 * per-dish scores, written feedback and an anonymity switch. The Moxy presenter holds the rating
 * state. Each widget listener and both adapters forward input to it, and the presenter calls back
 * through the view methods to show the order, refresh the criteria and dish lists, and report a
 * finished submission. Dependencies are injected in onCreate, and the presenter is then built from
 * the injected provider. The order id travels in the arguments set by newInstance. When a
 * submission succeeds, the order id goes back to the caller as a fragment result before the dialog
 * closes.
 */
package ru.obterel.android.view.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.RatingBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.AnalyticsTracker
import analytics.AnalyticsEvent
import kh.RatingOrderRedesignView
import ru.obterel.android.view.adapter.DishAdapter
import ru.obterel.android.view.adapter.OrderScoreAdapter
import ru.obterel.android.view.adapter.Dish
import model.Order
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.RatingOrderRedesignPresenter
import di.AppComponent
import extensions.show
import navigation.Router
import base.BaseDialogFragment
import javax.inject.Inject
import javax.inject.Provider
import base.viewBinding
import kotlin.math.roundToInt

class RatingOrderRedesignFragment : BaseDialogFragment(), RatingOrderRedesignView {

    lateinit var router: Router

    @InjectPresenter
    lateinit var presenter: RatingOrderRedesignPresenter

    @Inject
    lateinit var presenterProvider: Provider<RatingOrderRedesignPresenter>

    /**
     * Builds the presenter from the injected provider and starts loading the order here. Without
     * arguments no load is requested, and a bundle lacking ORDER_ID yields id 0 from getInt.
     */
    @ProvidePresenter
    fun createPresenter(): RatingOrderRedesignPresenter {
        val presenter = presenterProvider.get()

        arguments?.let { args ->

            val orderId = args.getInt(ORDER_ID)
            presenter.loadOrder(orderId)
        }
        return presenter
    }

    override val layoutId = R.layout.fragment_order_rating_redesign

    /**
     * Both adapters are created on first access, which happens in setupViews, and route their
     * callbacks to the presenter through the function wrappers.
     */
    private val dishAdapter: DishAdapter by lazy { DishAdapter(DishScoreFunction(presenter)) }
    private val orderScoreAdapter: OrderScoreAdapter by lazy {
        OrderScoreAdapter(OrderScoreFunction(presenter))
    }

    private val binding by viewBinding(ViewBinder)

    private fun setupViews() {

        with(binding) {

            this.orderScoresRecycler.apply {
                layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                adapter = orderScoreAdapter
            }

            this.dishRatingItemsList.apply {
                layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                adapter = dishAdapter
            }

            closeButton.setOnClickListener(this@RatingOrderRedesignFragment::onCloseClicked)
            // Each completed edit sends the whole current text to the presenter, not just the
            // change.
            feedbackInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    presenter.setFeedback(text.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            feedbackAnonymitySwitch.setOnCheckedChangeListener(this@RatingOrderRedesignFragment::onRecommendToggled)
            submitButton.setOnClickListener(this@RatingOrderRedesignFragment::onSubmitClicked)
            // Programmatic rating changes also reach onRatingChanged, since fromUser is not
            // checked there.
            scoreBar.onRatingBarChangeListener  = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                onRatingChanged(ratingBar, rating, fromUser)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * Stores the anonymity choice in the presenter and sets the label colour to mono_900 when the
     * switch is on and mono_400 when it is off.
     */
    private fun onRecommendToggled(buttonView: CompoundButton, isChecked: Boolean) {
        with(binding) {

            presenter.setAnonymous(isChecked)
            if (isChecked) {
                recommendSwitchText.setTextColor(ContextCompat.getColor(requireContext(), R.color.mono_900))
            } else {
                recommendSwitchText.setTextColor(ContextCompat.getColor(requireContext(), R.color.mono_400))
            }
        }
    }

    private fun onSubmitClicked(view: View) {
        // The analytics event is logged for every tap before submitRating runs, whatever the
        // presenter's outcome.
        AnalyticsTracker.track(javaClass.simpleName, AnalyticsEvent.SEND_ORDER_RATE)
        presenter.submitRating()
    }

    private fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        with(binding) {

            // The float rating is rounded to the nearest whole score, with halves rounding up: 4.5
            // becomes 5 and takes the positive branch, while 4.4 becomes 4.
            val score = rating.roundToInt()
            presenter.setScore(score)

            // Any rating makes the dialog submittable.
            submitButton.isEnabled = true
            // Scores under 5 show the negative title and restore the saved criteria, and a 5 shows
            // the positive title and the default criteria. Both branches reveal the criteria list.
            if (score < 5) {
                titleOrderScore.text = getText(R.string.fragment_order_title_order_score_negative)
                titleOrderScore.show()
                orderScoresRecycler.show()
                presenter.applySavedCriteria()
            } else {
                titleOrderScore.show()
                orderScoresRecycler.show()
                titleOrderScore.text = getText(R.string.fragment_order_title_order_score_positive)
                presenter.applyDefaultCriteria()
            }
        }
    }

    private fun injectDependencies() {
        getComponent(AppComponent::class.java).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        injectDependencies()
        // Injection precedes super.onCreate so presenterProvider is already set if the base class
        // requests the presenter during its creation.
        super.onCreate(savedInstanceState)
    }

    /**
     * The result is set before dismiss so the listener under REQUEST_KEY_RATING_SUCCESS receives
     * the rated order's id.
     */
    override fun onRatingSubmitted(orderId: Int) {
        setFragmentResult(
            REQUEST_KEY_RATING_SUCCESS,
            bundleOf(RESULT_KEY_RATING_SUCCESS to orderId)
        )

        Toast.makeText(requireContext(), R.string.fragment_finished_confirm_dialog, Toast.LENGTH_SHORT).show()
        dismiss()
    }

    override fun showOrder(order: Order) {
        with(binding) {
            // The order's GUID fills the title's format argument.
            titleText.text = getString(R.string.fragment_order_rating_title, order.orderGuid)
        }

    }

    override fun updateCriteria(criteria: List<Order.Criterion>, position: Int?) {
        // toList() passes the adapter a separate snapshot, so later changes to criteria don't
        // alter what was submitted.
        orderScoreAdapter.submitList(criteria.toList())
    }

    override fun updateRatingItems(dishes: List<Dish>, index: Int?) {
        dishAdapter.submitList(dishes)
        // A null index leaves the adapter's checked state as it was.
        if (index != null) {
            dishAdapter.setChecked(index)
        }

    }

    companion object {

        /**
         * Arguments key written by newInstance and read in createPresenter.
         */
        const val ORDER_ID = "androidx.multidex.rating.order.id"

        /**
         * Callers listen for this request key and read the rated order id under the result key.
         */
        const val REQUEST_KEY_RATING_SUCCESS = "RatingOrderRedesign_request_key"
        const val RESULT_KEY_RATING_SUCCESS = "RatingOrderRedesign_result_key"

        fun newInstance(orderId: Int): RatingOrderRedesignFragment {
            val fragment = RatingOrderRedesignFragment()
            val args = Bundle()
            args.putInt(ORDER_ID, orderId)
            fragment.arguments = args
            return fragment
        }
    }
}
