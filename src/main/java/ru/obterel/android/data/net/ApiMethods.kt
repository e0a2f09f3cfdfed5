/*
 * Declares the backend's HTTP API as a Retrofit interface: each method maps one endpoint and
 * returns an RxJava Single that emits one converted reply or an error. The Single is cold, so no
 * request goes out until it is subscribed, and each subscription sends the request again. Paths
 * are resolved against the Retrofit base URL, and most cart calls also pass the caller's cart
 * token in a Shared-Cart header. Methods typed Single<Response<...>> emit non-2xx replies as
 * values that carry the status and error body, while the rest fail with an error on them.
 */
package ru.obterel.android.data.net

import cart.RepeatOrderRequest

import io.reactivex.Single

import message.CartCommentRequest
import message.ChatFinishRequest
import message.ChatMessageRequest
import message.ChatVoteRequest

import model.Address
import model.Banners
import model.BonusProgram
import model.Cart
import model.Catalog
import model.CatalogItem
import model.Category
import model.CreatedOrder
import model.Gift
import model.InfoPage
import model.Order
import model.UserInfo
import model.Settings

import okhttp3.MultipartBody
import okhttp3.RequestBody

import request.AddProductRequest
import request.AddProductsRequest
import request.AdditionalProductsRequest
import request.AutoDiscountRequest
import request.BonusCardRequest
import request.CancelOrderRequest
import request.CardRequest
import request.CartUserInfoRequest
import request.CompensationsRequest
import request.CurrentOrderMessageRequest
import request.DeleteAddressRequest
import request.DeliveryRequest
import request.DeliveryTimeRequest
import request.EcoOptionsRequest
import request.FeedbackRequest
import request.GeoAddressRequest
import request.GeoCoordinatesRequest
import request.IngredientChangeApprovalRequest
import request.KitchenCommentsRequest
import request.OrderScoreRequest
import request.PayByBonusRequest
import request.PaymentRequest
import request.PersonsCountRequest
import request.ProfileRequest
import request.PromoEventsRequest
import request.PromocodeRequest
import request.PushReceivedRequest
import request.PushTokenRequest
import request.RegisterCheckRequest
import request.RemoveSearchQueryRequest
import request.SelectCityRequest
import request.SendCartRequest
import request.SmsCodeRequest
import request.SuggestRequest
import request.TipsRequest
import request.TogglePromoEventRequest

import response.AddressesResponse
import response.AuthResponse
import response.BaseResponse
import response.CancelOrderResponse
import response.CardsResponse
import response.CartResponse
import response.ChatResponse
import response.CitiesResponse
import response.CoordinatesResponse
import response.CourierRouteResponse
import response.DeliveryResponse
import response.DepartmentsResponse
import response.MessagesResponse
import response.OrderScoreResponse
import response.OrdersResponse
import response.OsmRouteResponse
import response.PriceTimeResponse
import response.RecommendedProductsResponse
import response.RegisterTypesResponse
import response.ScoreOrderInfoResponse
import response.SearchHistoryResponse
import response.SmsCodeResponse
import response.SocketAuthResponse
import response.SuggestionsResponse
import response.UploadImageResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import tips.TipsReceipt
import tips.TipsResult

@Suppress("unused")
interface ApiMethods {

    @GET("info/banners")
    fun getBanners(
        @Query("screen_width") screenWidth: Int?,
        @Query("screen_height") screenHeight: Int?
    ): Single<Banners>

    @GET("info/promoPage/{id}")
    fun getPromoPage(@Path("id") id: Int): Single<Banners>

    @GET("info/pages")
    fun infoPages(): Single<List<InfoPage>>

    @GET("info/page/{id}")
    fun infoPage(@Path("id") id: Int, @Query("type") type: String): Single<InfoPage>

    @POST("info/feedback")
    fun sendFeedback(@Body request: FeedbackRequest): Single<BaseResponse>

    /**
     * The caller builds the MultipartBody.Part, so its form field name and file name come from
     * there rather than from this annotation.
     */
    @Multipart
    @POST("info/feedbackUpload")
    fun uploadImage(@Part photo: MultipartBody.Part): Single<UploadImageResponse>

    @GET("info/bonusProgram")
    fun bonusProgram(): Single<BonusProgram>

    @GET("info/settings")
    fun getSettings(): Single<Settings>

    /**
     * displayWorkTime=true is part of the path literal, so it is sent on every call and callers
     * cannot change it.
     */
    @GET("cities/list?displayWorkTime=true")
    fun cities(): Single<CitiesResponse>

    @GET("cities/departments")
    fun getDepartments(@Query("city_id") cityId: Int?): Single<DepartmentsResponse>

    @GET("menu/categories")
    fun getCategories(@Query("city_id") cityId: Int?): Single<List<Category>>

    /**
     * Typed Single<Any>, so the interface fixes no response shape; callers get whatever object the
     * converter builds and must inspect it themselves, as with the other Any-typed methods.
     */
    @GET("menu/productsExt")
    fun getMenuItems(@Query("category_id") categoryId: Int, @Query("screen_width") screenWidth: Int): Single<Any>

    @GET("menu/recommendedProducts")
    fun additionalSales(): Single<RecommendedProductsResponse>

    /**
     * Callers that leave out the last two arguments send display_mode=jm_app and
     * flatten_categories=1 through the Kotlin default values; a null cityId drops city_id from the
     * query.
     */
    @GET("menu/catalog")
    fun getCatalog(
        @Query("city_id") cityId: Int?,
        @Query("screen_width") screenWidth: Int,
        @Query("display_mode") displayMode: String = "jm_app",
        @Query("flatten_categories") flatten: String = "1"
    ): Single<Catalog>

    /**
     * limit is optional and dropped when null; query and screen_width are always sent.
     */
    @GET("menu/search")
    fun searchCatalogItems(
        @Query("query") query: String,
        @Query("limit") limit: Int?,
        @Query("screen_width") screenWidth: Int
    ): Single<Catalog>

    @GET("menu/popularSearchRequests")
    fun getSearchHistory(): Single<SearchHistoryResponse>

    @POST("menu/removeSearchRequest")
    fun removeUserHistory(@Body request: RemoveSearchQueryRequest): Single<BaseResponse>

    @GET("menu/loadPreferableProducts")
    fun getUserProducts(): Single<Any>

    @GET("menu/product/{id}")
    fun getCatalogItem(
        @Path("id") id: Int, @Query("city_id") cityId: Int, @Query("screen_width") screenWidth: Int
    ): Single<CatalogItem>

    @GET("menu/getRemainingProduct")
    fun getRemainingItem(@Query("product_id") productId: Int): Single<Any>

    @GET("menu/scoreProductComplaint")
    fun getScoreOrderComplaints(): Single<Any>

    /**
     * The cart token travels in the Shared-Cart header rather than in the URL; a null needUpdate
     * leaves need_update out.
     */
    @GET("cart")
    fun getCartEntity(
        @Header("Shared-Cart") cartToken: String,
        @Query("need_update") needUpdate: Boolean?
    ): Single<Cart>

    /**
     * Shares the cart/delivery path with sendCartComment but sends a DeliveryRequest, adds
     * screen_width to the query and reads the reply as DeliveryResponse instead of CartResponse.
     */
    @POST("cart/delivery")
    fun setOrderType(
        @Header("Shared-Cart") cartToken: String,
        @Query("screen_width") screenWidth: Int,
        @Body request: DeliveryRequest
    ): Single<DeliveryResponse>

    @POST("cart/product")
    fun addItemToCart(@Header("Shared-Cart") cartToken: String, @Body request: AddProductRequest): Single<CartResponse>

    @POST("cart/products")
    fun addItemsMultiple(@Header("Shared-Cart") cartToken: String, @Body request: AddProductsRequest): Single<CartResponse>

    @POST("cart/additionalProducts")
    fun addAdditionalItemsMultiple(@Header("Shared-Cart") cartToken: String, @Body request: AdditionalProductsRequest): Single<CartResponse>

    /**
     * Same path as setOrderType; only the body type, CartCommentRequest, and the CartResponse
     * reply differ.
     */
    @POST("cart/delivery")
    fun sendCartComment(@Header("Shared-Cart") cartToken: String, @Body request: CartCommentRequest): Single<CartResponse>

    /**
     * The Response wrapper lets the caller read isSuccessful, the status code and errorBody
     * itself; an HTTP error status does not end the Single with onError here.
     */
    @POST("cart/city")
    fun selectCity(@Header("Shared-Cart") cartToken: String, @Body request: SelectCityRequest): Single<Response<CartResponse>>

    /**
     * Posts the Cart.Flags model itself as the body and sends no Shared-Cart header.
     */
    @POST("cart/orderFlags")
    fun setCartFlags(@Body request: Cart.Flags): Single<CartResponse>

    @POST("cart/deliveryTime")
    fun setCartTime(@Header("Shared-Cart") cartToken: String, @Body request: DeliveryTimeRequest): Single<Response<CartResponse>>

    /**
     * The body is the Address.DeliveryInfo model, and no Shared-Cart header is sent.
     */
    @POST("cart/deliveryInfo")
    fun updateDeliveryInfo(@Body request: Address.DeliveryInfo): Single<CartResponse>

    @POST("cart/paidByBonus")
    fun payByBonuses(@Header("Shared-Cart") cartToken: String, @Body request: PayByBonusRequest): Single<Response<CartResponse>>

    @POST("cart/userInfo")
    fun addPhoneToCart(@Body request: CartUserInfoRequest): Single<Response<CartResponse>>

    @POST("cart/promocode")
    fun addPromocode(
        @Header("Shared-Cart") cartToken: String,
        @Body request: PromocodeRequest
    ): Single<Response<CartResponse>>

    /**
     * Both flags are required and go out as the strings true or false; this DELETE still returns
     * the cart reply wrapped in Response.
     */
    @DELETE("cart")
    fun deleteCart(
        @Header("Shared-Cart") cartToken: String,
        @Query("save_delivery") saveDelivery: Boolean,
        @Query("save_promo") savePromo: Boolean
    ): Single<Response<CartResponse>>

    @POST("cart/compensations")
    fun applyCompensations(
        @Header("Shared-Cart") cartToken: String,
        @Body request: CompensationsRequest
    ): Single<Response<CartResponse>>

    @POST("cart/promoevents")
    fun addPromoEvents(
        @Header("Shared-Cart") cartToken: String,
        @Body request: PromoEventsRequest
    ): Single<Response<CartResponse>>

    /**
     * A POST to cart/togglePromoevent with no Shared-Cart header that carries a
     * TogglePromoEventRequest.
     */
    @POST("cart/togglePromoevent")
    fun deletePromoEvents(@Body request: TogglePromoEventRequest): Single<Response<CartResponse>>

    /**
     * The gift list is the whole request body, so the converter serializes it on its own rather
     * than wrapped in a request object.
     */
    @POST("cart/giftsAll")
    fun selectGifts(
        @Header("Shared-Cart") cartToken: String,
        @Body gifts: List<Gift>
    ): Single<Response<CartResponse>>

    @POST("cart/payment")
    fun setPaymentType(
        @Header("Shared-Cart") cartToken: String,
        @Body request: PaymentRequest
    ): Single<CartResponse>

    @POST("cart/ingredientChangeApproval")
    fun setIngredientChangeApproval(
        @Header("Shared-Cart") cartToken: String,
        @Body request: IngredientChangeApprovalRequest
    ): Single<Response<CartResponse>>

    @POST("cart/personsCount")
    fun setPersonsCount(
        @Header("Shared-Cart") cartToken: String,
        @Body request: PersonsCountRequest
    ): Single<CartResponse>

    @POST("cart/eco")
    fun setEcoOptions(
        @Body request: EcoOptionsRequest
    ): Single<CartResponse>

    @GET("cart/ecoAvailable")
    fun getEcoOptions(): Single<Any>

    /**
     * Unlike the Response-wrapped cart calls, an HTTP error status here fails the Single, so
     * order-creation errors reach the subscriber's error path.
     */
    @POST("cart/send")
    fun createOrder(
        @Header("Shared-Cart") cartToken: String,
        @Body request: SendCartRequest
    ): Single<CreatedOrder>

    @POST("cart/repeatLastOrder")
    fun repeatLastOrder(@Header("Shared-Cart") cartToken: String,
                         @Body request: RepeatOrderRequest): Single<CartResponse>

    @GET("geo/priceTime")
    fun getPriceTime(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<PriceTimeResponse>

    @POST("geo/suggest")
    fun getSuggestions(@Body request: SuggestRequest): Single<SuggestionsResponse>

    @POST("geo/coordinates")
    fun getCoordinates(@Body request: GeoCoordinatesRequest): Single<CoordinatesResponse>

    @POST("geo/address")
    fun getAddressByCoordinates(@Body request: GeoAddressRequest): Single<Address>

    /**
     * A null lastUpdate omits from_time, so the request then carries only courier_id.
     */
    @GET("geo/courierRoute")
    fun getCourierRoute(
        @Query("from_time") lastUpdate: Long?,
        @Query("courier_id") courierId: String
    ): Single<CourierRouteResponse>

    @GET
    fun getOsmRoute(@Url url: String): Single<OsmRouteResponse>

    @GET("user/profile")
    fun getProfile(): Single<UserInfo>

    @POST("user/profile")
    fun updateProfile(@Body request: ProfileRequest): Single<AuthResponse>

    @GET("user/status")
    fun getUserStatus(@Query("phone") phone: String): Single<Any>

    /**
     * Response<Void> discards any body, so the caller learns only the HTTP status and headers;
     * sendReceivedPushNotification works the same way.
     */
    @POST("user/push")
    fun sendPushToken(@Body request: PushTokenRequest): Single<Response<Void>>

    @POST("user/pushReceived")
    fun sendReceivedPushNotification(@Body request: PushReceivedRequest): Single<Response<Void>>

    @POST("user/deleteCardToken")
    fun deleteCard(@Body request: CardRequest): Single<CardsResponse>

    @POST("user/setDefaultCardId")
    fun setDefaultCard(@Body request: CardRequest): Single<CardsResponse>

    @GET("wallet/personalCard")
    fun getWalletCardToken(@Query("token") token: String): Single<Any>

    @GET("user/bingo")
    fun bingoTickets(): Single<Any>

    @GET("user/getAvailableRegisterTypes")
    fun getAvailableLoginTypes(): Single<RegisterTypesResponse>

    /**
     * The phone goes in the query string and the POST has no body.
     */
    @POST("user/clientAuthSocket")
    fun registerSocket(@Query("phone") phone: String): Single<SocketAuthResponse>

    /**
     * Takes a prebuilt RequestBody, which Retrofit sends as is, so the caller sets the content
     * type and encoding of the login payload.
     */
    @POST("user/login")
    fun login(@Body body: RequestBody): Single<AuthResponse>

    /**
     * sendSmsCode and createBonusCard both post to user/register; they differ only in the request
     * type and in the reply type they parse.
     */
    @POST("user/register")
    fun sendSmsCode(@Body request: SmsCodeRequest): Single<SmsCodeResponse>

    @POST("user/register")
    fun createBonusCard(@Body request: BonusCardRequest): Single<BaseResponse>

    @POST("user/registerCheck")
    fun checkSmsCode(@Body request: RegisterCheckRequest): Single<AuthResponse>

    @POST("user/addBonusCard")
    fun addBonusCard(@Body request: BonusCardRequest): Single<BaseResponse>

    /**
     * A null maxRecords or offset drops that paging parameter, while with_cancelled is always sent
     * as true or false.
     */
    @GET("orders/list")
    fun getOrders(
        @Query("max_records") maxRecords: Int?,
        @Query("offset") offset: Int?,
        @Query("with_cancelled") withCancelled: Boolean
    ): Single<OrdersResponse>

    /**
     * orderId fills the {id} path segment; a null showComponents leaves show_components out.
     */
    @GET("orders/details/{id}")
    fun getOrderById(
        @Path("id") orderId: Int,
        @Query("show_components") showComponents: Boolean?
    ): Single<Order>

    @POST("orders/autoDiscount")
    fun getDiscountOrderById(@Body request: AutoDiscountRequest): Single<Any>

    @GET("orders/current")
    fun getCurrentOrder(): Single<Order>

    @GET("orders/scoreOrderInfo")
    fun getScoreOrderInfo(): Single<ScoreOrderInfoResponse>

    @POST("orders/score")
    fun sendOrdersScore(@Body request: OrderScoreRequest): Single<OrderScoreResponse>

    /**
     * Here the order id is a String query value, while getOrderById puts an Int in the path; the
     * list comes back mutable.
     */
    @GET("orders/statuses")
    fun getStatuses(@Query("order_id") orderId: String): Single<MutableList<Order.Status>>

    @POST("orders/currentOrderMessage")
    fun sendSelfCarArrived(@Body request: CurrentOrderMessageRequest): Single<BaseResponse>

    @POST("orders/cancel")
    fun cancelOrder(@Body request: CancelOrderRequest): Single<CancelOrderResponse>

    @GET("orders/getTipsCheck")
    fun getTipsReceipt(@Query("order_id") orderId: Int): Single<TipsReceipt>

    @POST("orders/tips")
    fun sendTips(@Body request: TipsRequest): Single<TipsResult>

    /**
     * Both city_id and limit are dropped from the URL when null.
     */
    @GET("address")
    fun getUserAddresses(@Query("city_id") cityId: Int?, @Query("limit") limit: Int?): Single<AddressesResponse>

    /**
     * The full Address model is the request body, so every field the converter serializes is sent.
     */
    @POST("address/edit")
    fun updateUserAddress(@Body request: Address): Single<BaseResponse>

    @POST("address/delete")
    fun removeAddressById(@Body request: DeleteAddressRequest): Single<BaseResponse>

    /**
     * Paged like getOrders: a null maxRecords or offset is left out of the query.
     */
    @GET("user/getMessages")
    fun getMessages(@Query("max_records") maxRecords: Int?, @Query("offset") offset: Int?): Single<MessagesResponse>

    @POST("chat/start")
    fun chatStart(): Single<ChatResponse>

    @POST("chat/finish")
    fun chatFinish(@Body request: ChatFinishRequest): Single<BaseResponse>

    @POST("chat/vote")
    fun chatVote(@Body request: ChatVoteRequest): Single<BaseResponse>

    @POST("chat/sendMessage")
    fun chatSendMessage(@Body request: ChatMessageRequest): Single<BaseResponse>

    /**
     * Sends two parts: chat_info, named by the annotation, and a file part that carries its own
     * name and headers from MultipartBody.Part.
     */
    @Multipart
    @POST("chat/sendFile")
    fun chatSendFile(
        @Part("chat_info") chatInfo: RequestBody,
        @Part file: MultipartBody.Part
    ): Single<BaseResponse>

    @GET("chat/getOpenedChat")
    fun getOpenedChat(): Single<ChatResponse>

    /**
     * The share-related calls below, except sendKitchenComments, carry no Shared-Cart header;
     * webSocketInfo and cartShare return untyped Any.
     */
    @GET("cart/sharedWebsocket")
    fun webSocketInfo(): Single<Any>

    @POST("cart/share")
    fun cartShare(): Single<Any>

    @POST("cart/unlockOnline")
    fun unlockCartShare(): Single<BaseResponse>

    @POST("cart/shareRevoke")
    fun revokeCartShare(): Single<BaseResponse>

    /**
     * Posts kitchen comments for the cart named by the Shared-Cart header and reads back a
     * CartResponse.
     */
    @POST("cart/sendKitchenComments")
    fun sendKitchenComments(
        @Header("Shared-Cart") cartToken: String,
        @Body request: KitchenCommentsRequest): Single<CartResponse>
}
