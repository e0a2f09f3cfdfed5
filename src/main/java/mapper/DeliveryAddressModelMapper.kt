/*
 * Builds DeliveryAddress items from AddressPoint and Department values. fromAddressPoint types a
 * point ADDRESS when its id is above zero and MAP otherwise, and puts -1 where the city id is
 * missing. fromAddressPointCoordinates always types its result ADDRESS and sets no city name or
 * delivery info. The to… methods reuse the from… builders, changing at most the type.
 */
package mapper

import address.DeliveryAddress
import javax.inject.Inject
import model.Department
import model.AddressPoint

/**
 * Turns geocoded addresses, saved addresses, suggestions and restaurants into the address screens'
 * list items.
 */
class DeliveryAddressModelMapper @Inject constructor() {

    /** A geocoded address: a point on the map, or a saved address when it has an id. */
    fun fromAddressPoint(point: AddressPoint): DeliveryAddress = DeliveryAddress(
        id = point.id,
        type = if (point.id > 0) DeliveryAddress.Type.ADDRESS else DeliveryAddress.Type.MAP,
        cityId = point.cityId ?: -1,
        city = point.city,
        street = point.street,
        house = point.house,
        latitude = point.latitude,
        longitude = point.longitude,
        addressPoint = point
    ).apply { deliveryInfo = point.deliveryInfo }

    /** Only where a geocoded address lies, typed as an address to go back to. */
    fun fromAddressPointCoordinates(point: AddressPoint): DeliveryAddress = DeliveryAddress(
        id = point.id,
        type = DeliveryAddress.Type.ADDRESS,
        cityId = point.cityId ?: -1,
        street = point.street,
        house = point.house,
        latitude = point.latitude,
        longitude = point.longitude,
        addressPoint = point
    )

    /**
     * A restaurant becomes a list item. Both id and departmentId are the department id, and
     * isPickupPoint comes from isActive. Its address point holds only the street and coordinates,
     * and cityId is left at DeliveryAddress's default.
     */
    fun fromDepartment(department: Department, cityName: String?): DeliveryAddress = DeliveryAddress(
        id = department.id,
        type = DeliveryAddress.Type.DEPARTMENT,
        city = cityName,
        street = department.address,
        latitude = department.latitude,
        longitude = department.longitude,
        departmentId = department.id,
        sortOrder = department.sortOrder,
        isPickupPoint = department.isActive,
        workingHours = department.workingHours,
        addressPoint = AddressPoint(
            street = department.address, latitude = department.latitude, longitude = department.longitude
        )
    ).apply {
        // The restaurant's name goes into title, while its address fills both street and address.
        title = department.name
        address = department.address
    }

    fun toDepartmentItem(department: Department, cityName: String?): DeliveryAddress = fromDepartment(department, cityName)

    /**
     * Reuses fromAddressPoint and forces the type to ADDRESS, even when the point's id is not
     * above zero.
     */
    fun toUserAddressItem(point: AddressPoint): DeliveryAddress = fromAddressPoint(point).copy(type = DeliveryAddress.Type.ADDRESS)

    /**
     * Builds the item the same way as fromAddressPoint, with the type forced to SUGGESTION
     * whatever the id.
     */
    fun toSuggestionItem(point: AddressPoint): DeliveryAddress = fromAddressPoint(point).copy(type = DeliveryAddress.Type.SUGGESTION)
}
