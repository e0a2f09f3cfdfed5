/*
 * Finds one category by fetching the full category list and picking the matching id.
 */
package gg

import io.reactivex.Single
import javax.inject.Inject
import model.Category
import ru.obterel.android.data.net.ApiMethods
import usecase.UseCase

/** A menu category by its id. */
class GetCategoryByIdUseCase @Inject constructor(private val api: ApiMethods) : UseCase<Category, GetCategoryByIdUseCase.Params>() {

    data class Params(val categoryId: Int)

    /**
     * An id absent from the list fails with NoSuchElementException.
     */
    override fun buildUseCase(params: Params?): Single<Category> =
        api.getCategories(null).map { categories ->
            categories.firstOrNull { it.id == params?.categoryId } ?: throw NoSuchElementException("no category ${params?.categoryId}")
        }
}
