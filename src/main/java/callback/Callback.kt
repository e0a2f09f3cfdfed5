package callback

import io.reactivex.observers.DisposableSingleObserver

/**
 * The result of one use case run: onSuccess with its value, or onError.
 */
abstract class Callback<T> : DisposableSingleObserver<T>()
