/*
 * Shows one chat conversation as a Moxy view: the presenter pushes chat state, message lists,
 * loading and error states into the view callbacks, and the fragment turns user input into
 * presenter calls. Messages go into a reversed RecyclerView, so adapter position 0 sits at the
 * bottom and is the jump target whenever the list should stick to that end. Two scroll listeners
 * share savedScrollPosition: user scrolls record it and layout resizes restore it. Images from the
 * gallery or camera come back through onActivityResult, get read fully into a byte array and go to
 * presenter.sendFile. Injection must run before super.onCreate, and view-scoped Rx subscriptions
 * live in a CompositeDisposable that is rebuilt per view and disposed in onDestroyView.
 */
package ru.obterel.android.view.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import base.viewBinding
import dev.chrisbanes.insetter.applyInsetter
import entity.Chat
import entity.Message
import extensions.hide
import extensions.show
import bi.ImageDialogFragment
import gh.ImageLoader
import di.FragmentComponent
import io.reactivex.disposables.CompositeDisposable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Provider
import kh.MessagesView
import kotlin.math.abs
import mh.MessagesAdapter
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import ru.goulash.sytyikorol.R
import ru.obterel.android.presenter.MessagesPresenter
import navigation.Router
import th.MessageAction
import ru.obterel.android.databinding.FragmentMessagesBinding

/**
 * Implements MessagesView, so every override below is driven by MessagesPresenter, while the
 * private helpers serve click listeners and activity results.
 */
class MessagesFragment : BaseFragment(), MessagesView {

    /**
     * Filled by FragmentComponent injection in onCreate; the app bar click uses it to navigate
     * back.
     */
    @Inject
    lateinit var router: Router

    private val binding by viewBinding(FragmentMessagesBinding::bind)

    /**
     * Created anew in each onViewCreated, so view callbacks from the presenter must not arrive
     * before the view exists.
     */
    private lateinit var messagesAdapter: MessagesAdapter
    /**
     * Adapter position of the first visible item, written by onScrolled only while the tracked
     * scroll state is not idle and read by the layout change listener to restore the list after a
     * resize.
     */
    private var savedScrollPosition = 0
    /**
     * Holds view-scoped subscriptions; it is replaced in onViewCreated whenever it is null or
     * already disposed, because a disposed CompositeDisposable disposes anything added to it
     * later.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Set by dispatchTakePicture just before the camera starts and read back for
     * REQUEST_TAKE_PHOTO, so that result is only valid after a capture launched by this instance.
     */
    private lateinit var currentPhotoUri: Uri

    /**
     * Moxy obtains this instance through createPresenter rather than constructing it directly.
     */
    @InjectPresenter
    lateinit var presenter: MessagesPresenter

    /**
     * Lets createPresenter hand Moxy an injected presenter; it is only usable after the inject
     * call in onCreate.
     */
    @Inject
    lateinit var presenterProvider: Provider<MessagesPresenter>

    @ProvidePresenter
    fun createPresenter(): MessagesPresenter = presenterProvider.get()

    override val layoutId = R.layout.fragment_messages

    /**
     * A cleared chat empties the adapter even if it also has an error, an error shows the error
     * state, and otherwise stored items are shown. The header with name and avatar is visible
     * exactly when there is no error.
     */
    override fun showChat(chat: Chat) {
        if (chat.isCleared()) {
            messagesAdapter.clearItems()
        } else if (chat.hasError()) {
            messagesAdapter.setError(chat.error())
        } else {
            messagesAdapter.showItems()
        }
        if (!chat.hasError()) {
            binding.layoutChatHeader.visibility = View.VISIBLE
            binding.textName.text = chat.user().name()
            ImageLoader.loadImage(binding.avatar, chat.user().avatarUrl())
        } else {
            binding.layoutChatHeader.visibility = View.GONE
        }
    }

    /**
     * The root gets bottom padding for the navigation bar and the app bar gets a top margin for
     * the status bar, so content stays clear of both system bars.
     */
    override fun applyInsets() {
        super.applyInsets()

        binding
            .root
            .applyInsetter {
                type(navigationBars = true) {
                    padding()
                }
            }
        binding
            .appbar
            .applyInsetter {
                type(statusBars = true) {
                    margin()
                }
            }
    }

    override fun showEmpty() {
        binding.recycler.hide()
        binding.componentConnectionError.root.hide()
        binding.layoutEmptyMessage.emptyLayout.show()
    }

    /**
     * Removes system notifications for messages now on screen; only notifications posted under
     * this tag with an id equal to the message key's hashCode are matched.
     */
    override fun showUnread(unreadMessages: List<Message>) {
        unreadMessages
            .map {
                it.key().hashCode()
            }
            .forEach {
                NotificationManagerCompat
                    .from(requireContext())
                    .cancel("ru.obterel.android.push.TAG", it)
            }
    }

    /**
     * Error and empty views are hidden first, and the recycler shows only when there is at least
     * one message. The list sticks to position 0 when the caller asks for it or when position 0 is
     * already the first visible item, so a user reading older messages is not pulled away. The
     * list is copied into a new ArrayList before it goes to the adapter, and the scroll is delayed
     * 500 ms so it runs after the adapter has laid out the new items.
     */
    override fun showMessages(messages: List<Message>, jumpToEnd: Boolean) {

        binding.componentConnectionError.root.visibility = View.GONE
        binding.layoutEmptyMessage.emptyLayout.visibility = View.GONE
        binding.recycler.visibility = if (messages.isNotEmpty()) View.VISIBLE else View.GONE

        if (messages.isNotEmpty()) {
            val layoutManager = binding.recycler.layoutManager as LinearLayoutManager?
            val firstVisibleItem =
                layoutManager!!.findFirstVisibleItemPosition()

            val scrollToEnd = jumpToEnd || firstVisibleItem == 0

            val newMessages = ArrayList(messages)

            messagesAdapter.setMessages(newMessages)

            if (scrollToEnd) {
                // Weak reference so the delayed scroll does not keep the view binding alive
                val bindingRef = WeakReference(binding)
                binding.recycler.postDelayed({
                    bindingRef.get()?.recycler?.scrollToPosition(0)
                }, 500)
            }
        }
    }


    /**
     * Resets the composer after sending; clearing the text also fires the TextWatcher's empty
     * branch, which applies the same button visibility.
     */
    override fun clear() {
        binding.buttonAttach.visibility = View.VISIBLE
        binding.buttonSend.visibility = View.GONE
        binding.editMessage.setText("")
    }

    override fun showPageLoading(show: Boolean) {
        binding.progress.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The shimmer placeholder and the recycler are mutually exclusive; the shimmer animation is
     * started before it is shown and stopped when it is hidden.
     */
    override fun showProgress(isLoading: Boolean) {
        if (isLoading) {
            binding.layoutShimmer.layoutShimmer.startShimmer()
            binding.layoutShimmer.layoutShimmer.show()
            binding.recycler.hide()
        } else {
            binding.layoutShimmer.layoutShimmer.stopShimmer()
            binding.layoutShimmer.layoutShimmer.hide()
            binding.recycler.show()
        }
    }

    /**
     * Opens the dialer with the number prefilled instead of calling directly; any failure, such as
     * no dialer app, is reported through showError.
     */
    private fun dialPhone(phone: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phone")
            startActivity(intent)
        } catch (throwable: Throwable) {
            showError()
        }

    }

    /**
     * Each request code is checked separately, and every branch ends by passing the image bytes to
     * presenter.sendFile. Results that are cancelled or have other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // This branch reads the small bitmap that a capture intent without EXTRA_OUTPUT
            // returns in the "data" extra, and PNG is lossless, so the quality argument of 0 does
            // not degrade it.
            val bitmap = data?.extras?.get("data") as Bitmap?
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap!!.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream)

            val bitmapData = byteArrayOutputStream.toByteArray()
            presenter.sendFile(bitmapData, null)
        }
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // A result without a content URI ends the whole method here.
                val uri = data?.data ?: return
                val inputStream =
                    requireContext().contentResolver.openInputStream(uri)
                val byteArrayOutputStream = ByteArrayOutputStream()
                // The stream is copied in 16 KB chunks until read returns -1; for example, a
                // 40,000-byte image takes reads of 16,384, 16,384 and 7,232 bytes, then -1.
                val buffer = ByteArray(16384)
                var len = inputStream!!.read(buffer, 0, buffer.size)
                while (len != -1) {
                    byteArrayOutputStream.write(buffer, 0, len)
                    len = inputStream.read(buffer, 0, buffer.size)
                }

                val bitmapData = byteArrayOutputStream.toByteArray()
                presenter.sendFile(bitmapData, null)

            } catch (e: IOException) {
                e.printStackTrace()
                showError()
            }

        }
        // The full-size photo was written by the camera app to currentPhotoUri, so it is read back
        // from the content resolver rather than taken from the result intent.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            val inputStream =
                requireContext().contentResolver.openInputStream(currentPhotoUri)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(16384)
            var len = inputStream!!.read(buffer, 0, buffer.size)
            while (len != -1) {
                byteArrayOutputStream.write(buffer, 0, len)
                len = inputStream.read(buffer, 0, buffer.size)
            }

            val bitmapData = byteArrayOutputStream.toByteArray()
            presenter.sendFile(bitmapData, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // createPresenter uses the injected provider, so injection has to happen before
        // super.onCreate, where the presenter can be requested.
        getComponent(FragmentComponent::class.java).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Disposing here ends the adapter-action subscription together with the view it belongs to.
     */
    override fun onDestroyView() {
        val disposables = this.disposables
        if (disposables != null && !disposables.isDisposed) {
            disposables.dispose()
        }

        super.onDestroyView()
    }

    /**
     * The chat is reloaded on every start and the presenter's subscriptions are released on every
     * stop, so presenter work runs only while the fragment is visible.
     */
    override fun onStart() {
        super.onStart()
        presenter.reloadChat()
    }

    override fun onStop() {
        presenter.disposeSubscriptions()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reinitialize disposables
        if (disposables?.isDisposed != false) {
            disposables = CompositeDisposable()
        }

        binding.appbar.setTitleText(getString(R.string.profile_messages))
        binding.appbar.setOnClickListener { router.back() }
        val layoutManager = LinearLayoutManager(activity)
        // With reverseLayout, item 0 is drawn at the bottom and later positions stack upwards.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = false

        binding.recycler.layoutManager = layoutManager
        messagesAdapter =
            MessagesAdapter(emptyList(), object : MessagesAdapter.Listener {
                override fun onFinishChat(isFinishChat: Boolean) {
                    presenter.finishChat(isFinishChat)
                }

                override fun onUrlClick(url: String) {
                    // A tapped image URL opens in a dialog hosted by the child fragment manager.
                    val dialog = ImageDialogFragment()
                    dialog.arguments = ImageDialogFragment.createArguments(url)
                    dialog.show(childFragmentManager, "")
                }

                override fun onVote(messageId: Int) {
                    presenter.voteMessage(messageId)
                }
            })
        binding.recycler.adapter = messagesAdapter

        // The adapter emits pairs of action kind and text value; URL values are trimmed and opened
        // with ACTION_VIEW, phone values go to dialPhone, and the subscription is added to this
        // view's disposables.
        messagesAdapter.actions()
            .subscribe { action ->

                val type = action.first
                val value = action.second
                when (type) {
                    MessageAction.Kind.URL -> {
                        val uri =
                            Uri.parse(value!!.trim())
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }
                    MessageAction.Kind.PHONE -> dialPhone(value!!)
                }

            }
            .apply { disposables!!.add(this) }

        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Mirrors the recycler's scroll state through the legal transitions only: idle to
            // dragging, dragging to settling, and settling or dragging back to idle. A settle
            // started from idle, as in a fling by code, also counts as a scroll.
            private val scrollState = AtomicInteger(RecyclerView.SCROLL_STATE_IDLE)

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollState.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState)

                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (!scrollState.compareAndSet(RecyclerView.SCROLL_STATE_SETTLING, newState))
                            scrollState.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        scrollState.compareAndSet(
                            RecyclerView.SCROLL_STATE_DRAGGING,
                            newState
                        )
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        scrollState.compareAndSet(
                            RecyclerView.SCROLL_STATE_IDLE,
                            newState
                        )
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The threshold depends on list size. With 100 items, 100 / 20 = 5 and 50.0 / 5 =
                // 10, so onScrollEnd fires below 10% of the scroll distance. With fewer than 20
                // items the integer division gives 0, 50.0 / 0 is Infinity and toInt gives
                // Int.MAX_VALUE, so any finite percentage fires it.
                val offset = recyclerView.computeVerticalScrollOffset()
                val extent = recyclerView.computeVerticalScrollExtent()
                val range = recyclerView.computeVerticalScrollRange()

                val percentage = offset * 100.0 / (range - extent).toFloat()
                val itemCount = messagesAdapter.itemCount
                if (percentage.toInt() < (50.0 / (itemCount / 20)).toInt()) {
                    presenter.onScrollEnd()
                }

                // Positions are saved only during a tracked scroll, so scrollToPosition calls,
                // which leave the state idle, do not overwrite the position they restore.
                if (scrollState.get() != RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
                    savedScrollPosition = layoutManager!!.findFirstVisibleItemPosition()
                }
            }

        })

        // When the recycler's bottom edge moves, such as on a resize, the list jumps back to the
        // last position the user scrolled to.
        binding.recycler.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (abs(oldBottom - bottom) > 0) {
                binding.recycler.scrollToPosition(savedScrollPosition)
            }
        }

        // Toggles the attachment panel; choosing gallery or camera also hides it before leaving
        // the screen.
        binding.buttonAttach.setOnClickListener {
            if (binding.layoutAttach.visibility != View.VISIBLE) {
                binding.layoutAttach.visibility = View.VISIBLE
            } else {
                binding.layoutAttach.visibility = View.GONE
            }
        }

        binding.buttonGallery.setOnClickListener {
            val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
            galleryIntent.type = "image/*"
            binding.layoutAttach.visibility = View.GONE
            startActivityForResult(galleryIntent, REQUEST_PICK_IMAGE)
        }

        binding.buttonCamera.setOnClickListener {
            binding.layoutAttach.visibility = View.GONE
            dispatchTakePicture()
        }

        binding.buttonSend.setOnClickListener {
            presenter.sendMessage(binding.editMessage.text.toString())
        }

        binding.editMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Any text swaps the attach button for the send button and closes the attachment
            // panel; empty text swaps them back.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.isNotEmpty()) {
                    binding.buttonAttach.visibility = View.GONE
                    binding.buttonSend.visibility = View.VISIBLE
                    binding.layoutAttach.visibility = View.GONE
                } else {
                    binding.buttonAttach.visibility = View.VISIBLE
                    binding.buttonSend.visibility = View.GONE
                }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })

        binding
            .componentConnectionError
            .buttonRetry
            .setOnClickListener { presenter.refreshMessages() }

    }


    override fun showRetry() {
        binding.recycler.setVisibility(View.GONE)
        binding.componentConnectionError.root.setVisibility(View.VISIBLE)
    }

    /**
     * createTempFile adds a unique part between the timestamped JPEG_ prefix and the .jpg suffix,
     * inside the app-specific external Pictures directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!

        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir      /* directory */
        )
    }

    /**
     * Nothing happens when no activity can handle the capture intent. The URI authority, the
     * package name plus .fileprovider, has to match the declared FileProvider, and the output
     * extra makes the camera write the full image to that file instead of returning a thumbnail.
     */
    private fun dispatchTakePicture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(requireContext().packageManager) != null) {
            // Create the File where the photo should go
            val photoFile: File = try {
                createImageFile()
            } catch (ex: IOException) {
                showError()
                return
            }

            // Continue only if the File was successfully created
            val photoURI: Uri = FileProvider.getUriForFile(
                requireContext(),
                requireActivity().packageName + ".fileprovider",
                photoFile
            )
            currentPhotoUri = photoURI
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)
        }
    }

    /**
     * Request codes that onActivityResult uses to tell apart gallery picks, full photo captures
     * and thumbnail captures.
     */
    companion object {

        private const val REQUEST_IMAGE_CAPTURE = 0
        private const val REQUEST_PICK_IMAGE = 101
        private const val REQUEST_TAKE_PHOTO = 100
    }
}
