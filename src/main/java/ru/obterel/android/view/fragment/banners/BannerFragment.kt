/*
 * Shows a page of story-style banners: the presenter drives the view through its callbacks, while
 * the fragment preloads each banner image with Glide, reports every load status back to the
 * presenter, and renders whichever banner it is bound to. A progress view times the stories.
 * Touching pauses it, a short tap on either half of the screen pages forward or back, and
 * completion or closing is forwarded to a parent fragment that implements BannerHost. The
 * presenter reads its page id from the fragment arguments that create stores. binding exists only
 * between onViewCreated and onDestroyView, so every binding!! call needs the view to be alive.
 */
package ru.obterel.android.view.fragment.banners

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import di.ViewComponent
import ah.BannerModel
import ah.BannerStatus.Status
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kh.BannerView
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import dev.chrisbanes.insetter.applyInsetter
import ru.goulash.sytyikorol.R
import ru.obterel.android.AppScreens
import ru.obterel.android.MainActivity
import ru.obterel.android.presenter.banners.BannerNewPresenter
import ru.obterel.android.view.component.stories.StoriesProgressView
import navigation.Router
import base.BaseFragment
import ru.obterel.android.databinding.FragmentBannerBinding
import java.util.Date
import javax.inject.Inject
import javax.inject.Provider

class BannerFragment : BaseFragment(), BannerView {
    companion object BannerFragmentFactory {
        /**
         * The page id goes into the arguments so it survives fragment recreation and can be read
         * back in providePresenter.
         */
        fun create(pageId: Int): BannerFragment {
            val fragment = BannerFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_PAGE_ID, pageId)
            }

            return fragment
        }

        private const val ARG_PAGE_ID = "arg_page_id"
    }

    /**
     * Implemented by the parent fragment; if the parent does not implement it, parentListener is
     * null and the forwarded calls do nothing.
     */
    interface BannerHost {
        fun onStoriesStarted()
        fun onStoriesFinished()
        fun dismiss()
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView; any binding!! outside that window throws.
     */
    private var binding: FragmentBannerBinding? = null
    private var parentListener: BannerHost? = null

    @Inject
    lateinit var appRouter: Router


    /**
     * Decides whether x is in the forward half of the screen, using the display width rather than
     * the view width; on a 1080 px display, x = 600 counts as past center in LTR but not in RTL.
     */
    private fun isPastCenter(x: Float): Boolean {
        return if (binding!!.root.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            x < resources.displayMetrics.widthPixels / 2
        } else x > resources.displayMetrics.widthPixels / 2
    }

    @Inject
    lateinit var presenterProvider: Provider<BannerNewPresenter>

    @InjectPresenter
    lateinit var presenter: BannerNewPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the injected fields are set when the base class
        // runs its own setup.
        getComponent(ViewComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)

        parentListener = parentFragment as? BannerHost
    }

    override val layoutId: Int = R.layout.fragment_banner

    override fun applyInsets() {
        // Returns quietly when the view does not exist yet.
        val binding = binding ?: return

        binding.storiesProgressLayout.applyInsetter {
            type(statusBars = true) {
                margin(top = true)
            }
        }

        binding.btnAbout.applyInsetter {
            type(navigationBars = true) {
                margin(bottom = true)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        binding!!.image.setOnTouchListener(object : View.OnTouchListener {
            // The tolerances: a tap must move less than 50 px on each axis and last under 1000 ms.
            private val slop = 50
            private var downX = -1F
            private var downY = -1F
            private var downTime: Long? = null
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downTime = Date().time
                        downX = event.x
                        downY = event.y
                        // Pressing down freezes the story, so holding a finger keeps the current
                        // banner on screen.
                        binding!!.storiesProgress.pause()
                    }
                    MotionEvent.ACTION_UP -> {
                        // The inequalities are strict. For example, a down at (100, 200) and an up
                        // at (130, 240) after 900 ms is a click, while an up at (160, 200) is not
                        // and only resumes the progress.
                        val isClick = downX + slop > event.x && downX - slop < event.x &&
                                downY + slop > event.y && downY - slop < event.y &&
                                Date().time - (downTime ?: 0L) < 1000
                        if (!isClick) {
                            binding!!.storiesProgress.resume()
                        } else {
                            // The side is taken from the down position, not the up position.
                            if (isPastCenter(downX)) {
                                presenter.onNextClicked()
                            } else {
                                presenter.onPreviousClicked()
                            }
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        binding!!.storiesProgress.pause()
                        // Move events are left unconsumed; every other action reports true.
                        return false
                    }
                }
                return true
            }
        })
    }

    override fun setStories(position: Int, bannerModels: List<BannerModel>) {
        // The position argument is unused here; only the story count and a fixed 10-second
        // duration per story are set.
        binding!!.storiesProgress.setStoriesCount(bannerModels.size)
        // animation duration
        binding!!.storiesProgress.setStoryDuration(10000L)
    }

    override fun setLoading(isLoading: Boolean) {
        binding!!.loadingView.root.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun showBanners(bannerModels: List<BannerModel>) {
        // Each banner with an image is marked LOADING, then preloaded at the image view's current
        // size. The listener reports FAILED or SUCCESS, and returning false leaves Glide's normal
        // handling in place. Banners without an imageUrl get no status.
        bannerModels.forEach { banner ->
            if (banner.imageUrl != null) {
                presenter.updateBannerStatus(banner.id, Status.LOADING)

                Glide.with(requireContext())
                    .load(banner.imageUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            presenter.updateBannerStatus(banner.id, Status.FAILED)
                            return false
                        }

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            presenter.updateBannerStatus(banner.id, Status.SUCCESS)
                            return false
                        }
                    })
                    .preload(binding!!.image.width, binding!!.image.height)
            }
        }
    }

    override fun bindBanner(model: BannerModel, position: Int, status: Status) {
        if (model.backgroundColor != null) {
            // Drops the first character and parses the rest as hex, then subtracts 0x1000000 to
            // make an opaque ARGB int. For example, "#FF0000" gives 0xFF0000 = 16711680, and
            // 16711680 - 16777216 = -65536, which is 0xFFFF0000, opaque red.
            val colorStr = model.backgroundColor!!.substring(1)
            val backgroundColor = colorStr.toInt(16) - 0x1000000
            binding!!.image.setBackgroundColor(backgroundColor)
        }

        binding!!.btnAbout.setEndIconViewDrawable(
            if (model.type == BannerModel.Type.PAGE) {
                ContextCompat.getDrawable(requireContext(), R.drawable.ic_banner_about)
            } else {
                null
            }
        )

        binding!!.btnAbout.setOnClickListener {
            presenter.showCurrentBanner()
        }

        // Both states are reset first so a previous banner's state does not carry over.
        setLoading(false)
        setFailed(false)

        // FAILED and LOADING hold the progress. Only SUCCESS advances the progress to position and
        // draws the image.
        when (status) {
            Status.FAILED -> {
                setFailed(true)
                binding!!.storiesProgress.pause()
            }
            Status.LOADING -> {
                setLoading(true)
                binding!!.storiesProgress.pause()
            }
            Status.SUCCESS -> {
                binding!!.storiesProgress.setCurrentIndex(position)

                if (model.imageUrl != null) {
                    val req = Glide
                        .with(binding!!.image)
                        .load(model.imageUrl)

                    // Any scaleType other than "contain", including null, gives centerCrop.
                    val request = if (model.scaleType == "contain") {
                        req.centerInside()
                    } else {
                        req.centerCrop()
                    }

                    request.into(binding!!.image)
                }
            }
        }

        binding!!.btnAbout.visibility = if (model.type != BannerModel.Type.UNDEFINED) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Left empty, so the setFailed calls in bindBanner have no visible effect.
     */
    override fun setFailed(isFailed: Boolean) {
        // No separate error state is shown.
    }

    override fun onStoriesFinished() {
        parentListener?.onStoriesFinished()
    }

    override fun close() {
        parentListener?.dismiss()
    }

    override fun onStoriesStarted() {
        parentListener?.onStoriesStarted()
    }

    fun selectFirstBanner() {
        // Lets outside code restart the presenter at the first banner.
        presenter.setCurrentIndex(0)
    }

    override fun onBannerClick(model: BannerModel) {
        if (model.type == BannerModel.Type.UNDEFINED) {
            return
        }

        // CATEGORY and PRODUCT navigate in-app using targetId. PAGE opens model.url externally.
        when (model.type) {
            BannerModel.Type.CATEGORY -> {
                appRouter.navigateTo(
                    AppScreens.navigationScreen(
                        MainActivity.NavigationAction.SHOW_CATEGORY,
                        categoryId = model.targetId
                    )
                )
            }
            BannerModel.Type.PRODUCT -> {
                appRouter.navigateTo(
                    AppScreens.navigationScreen(
                        MainActivity.NavigationAction.SHOW_PRODUCT,
                        productId = model.targetId
                    )
                )
            }
            BannerModel.Type.PAGE -> {
                val url = model.url
                // A missing or blank url makes the click do nothing.
                if (url == null || url.isBlank()) {
                    return
                }

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // NO_HISTORY keeps the opened activity out of history once it is left.
                // MULTIPLE_TASK together with NEW_DOCUMENT opens it as its own document task.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY
                            or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                )

                requireContext().startActivity(intent)
            }
            else -> return
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view binding must be set before the listeners, touch setup and insets below, all of
        // which use it.
        binding = FragmentBannerBinding.bind(view)

        binding!!.closeButton.setOnClickListener {
            presenter.closeBanners()
        }

        // A swipe past the last page and the end of all stories are reported to the presenter;
        // individual story changes are ignored.
        binding!!.storiesProgress.setStoriesListener(object :
            StoriesProgressView.Listener {
            override fun onNextPageSwiped() {
                presenter.onNextPageSwiped()
            }

            override fun onStoryChanged() {

            }

            override fun onComplete() {
                presenter.onBannersFinished()
            }
        })

        setupTouchListener()
        applyInsets()
    }

    override fun onDestroyView() {
        // The progress view is released while binding still refers to it, and only then is binding
        // cleared.
        binding!!.storiesProgress.release()
        binding = null
        super.onDestroyView()
    }

    /**
     * A missing argument yields Int.MIN_VALUE.
     */
    @ProvidePresenter
    fun providePresenter(): BannerNewPresenter {
        // A fresh presenter comes from the provider and receives the page id before it is
        // returned.
        val presenter = presenterProvider.get()
        val pageId = requireArguments().getInt(ARG_PAGE_ID, Int.MIN_VALUE)
        presenter.initPageId(pageId)

        return presenter
    }


    /**
     * Lets outside code such as the host pause or resume the timer; it needs the view to exist.
     */
    fun pauseStories() {
        binding!!.storiesProgress.pause()
    }

    fun resumeStories() {
        binding!!.storiesProgress.resume()
    }
}
